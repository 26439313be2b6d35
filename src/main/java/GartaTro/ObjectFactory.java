/*
 * A JAXB context for the GartaTro types is built on DefaultJAXBContextImpl with a private grammar
 * description. A static table maps each content interface name to its implementation class name,
 * and GrammarInfoImpl resolves it by reflection. The same grammar hands unmarshalling of a
 * ReportViewer element to ReportViewerRootImpl. Class initialization loads
 * GartaTro.impl.JAXBVersion through loadClass, so a missing class makes the factory unusable.
 */
package GartaTro;

import GartaTro.impl.OrderHeaderImpl;
import GartaTro.impl.OrderHeaderListImpl;
import GartaTro.impl.OrderImpl;
import GartaTro.impl.OrderListImpl;
import GartaTro.impl.PatientImpl;
import GartaTro.impl.ReportViewerHeaderImpl;
import GartaTro.impl.ReportViewerImpl;
import GartaTro.impl.ReportViewerRootImpl;
import GartaTro.impl.StatusImpl;

import XmlSchema.generated.impl.runtime.AbstractGrammarInfoImpl;
import XmlSchema.generated.impl.runtime.DefaultJAXBContextImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;

/**
 * JAXB context for the GartaTro package. It maps each content interface to its Impl class
 * and recognises only the unqualified ReportViewer root element.
 */
public class ObjectFactory extends DefaultJAXBContextImpl {
    /**
     * Keys and values are fully qualified class names as strings, filled only by the static block.
     */
    private static HashMap defaultImplementations = new HashMap();
    public final static Class version;
    /**
     * The two Class fields below are caches that are filled on first use.
     */
    static Class jaxbVersionClass;
    static Class reportViewerRootImplClass;

    public ObjectFactory() {
        super(new GrammarInfoImpl());
    }

    public Object newInstance(Class javaContentInterface)
        throws JAXBException
    {
        return super.newInstance(javaContentInterface);
    }

    public Object getProperty(String name)
        throws PropertyException
    {
        return super.getProperty(name);
    }

    public void setProperty(String name, Object value)
        throws PropertyException
    {
        super.setProperty(name, value);
    }

    public ReportViewerHeader createReportViewerHeader()
        throws JAXBException
    {
        // Each create method instantiates its Impl class directly, without consulting
        // defaultImplementations.
        return new ReportViewerHeaderImpl();
    }

    public OrderHeaderList createOrderHeaderList()
        throws JAXBException
    {
        return new OrderHeaderListImpl();
    }

    public ReportViewerRoot createReportViewerRoot()
        throws JAXBException
    {
        return new ReportViewerRootImpl();
    }

    public Order createOrder()
        throws JAXBException
    {
        return new OrderImpl();
    }

    public OrderList createOrderList()
        throws JAXBException
    {
        return new OrderListImpl();
    }

    public ReportViewer createReportViewer()
        throws JAXBException
    {
        return new ReportViewerImpl();
    }

    public Status createStatus()
        throws JAXBException
    {
        return new StatusImpl();
    }

    public Patient createPatient()
        throws JAXBException
    {
        return new PatientImpl();
    }

    public OrderHeader createOrderHeader()
        throws JAXBException
    {
        return new OrderHeaderImpl();
    }

    static {
        defaultImplementations.put("GartaTro.ReportViewerHeader", "GartaTro.impl.ReportViewerHeaderImpl");
        defaultImplementations.put("GartaTro.OrderHeaderList", "GartaTro.impl.OrderHeaderListImpl");
        defaultImplementations.put("GartaTro.ReportViewerRoot", "GartaTro.impl.ReportViewerRootImpl");
        defaultImplementations.put("GartaTro.Order", "GartaTro.impl.OrderImpl");
        defaultImplementations.put("GartaTro.OrderList", "GartaTro.impl.OrderListImpl");
        defaultImplementations.put("GartaTro.ReportViewer", "GartaTro.impl.ReportViewerImpl");
        defaultImplementations.put("GartaTro.Status", "GartaTro.impl.StatusImpl");
        defaultImplementations.put("GartaTro.Patient", "GartaTro.impl.PatientImpl");
        defaultImplementations.put("GartaTro.OrderHeader", "GartaTro.impl.OrderHeaderImpl");
        // If JAXBVersion cannot be found, loadClass throws NoClassDefFoundError and class
        // initialization of ObjectFactory fails.
        version = ((((jaxbVersionClass) == null)?(jaxbVersionClass = loadClass("GartaTro.impl.JAXBVersion")):jaxbVersionClass));
    }

    private static class GrammarInfoImpl
        extends AbstractGrammarInfoImpl
    {

        public Class getDefaultImplementation(Class interfaceClass) {
            try {
                // An interface missing from the table gives Class.forName(null). That exception,
                // like any load failure, is swallowed and yields null.
                return Class.forName(((String) defaultImplementations.get(interfaceClass.getName())));
            } catch (Exception e) {
            }
            return null;
        }

        public UnmarshallingEventHandler createUnmarshaller(String uri, String localName, UnmarshallingContext context) {
            // These are reference comparisons, so they only match when the caller passes the
            // interned strings "ReportViewer" and "".
            if (((localName == "ReportViewer")&&(""== uri))) {
                return new ReportViewerRootImpl().createUnmarshaller(context);
            }
            return null;
        }

        public Class getRootElement(String uri, String localName) {
            if (((localName == "ReportViewer")&&(""== uri))) {
                return ((((reportViewerRootImplClass) == null)?(reportViewerRootImplClass = loadClass("GartaTro.impl.ReportViewerRootImpl")):reportViewerRootImplClass));
            }
            return null;
        }

        public boolean recognize(String uri, String localName) {
            if (((localName == "ReportViewer")&&(""== uri))) {
                return true;
            }
            return false;
        }

        /**
         * The probe is the pair of namespace "" and local name "ReportViewer".
         */
        public String[] getProbePoints() {
            return new String[] {
                ""  ,
                "ReportViewer"
            };
        }

    }

    /**
     * A ClassNotFoundException is turned into a NoClassDefFoundError, and throwIt rethrows it
     * unchecked. The final return null is never reached on failure.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e1) {
                throw new NoClassDefFoundError().initCause(e1);
            }
        } catch (Throwable undeclared) {
            throwIt((undeclared));
        }
        return null;
    }

    private static<T extends Throwable> RuntimeException throwIt(Throwable t)
        throws T
    {
        // The unchecked generic cast lets a checked Throwable escape without being declared.
        throw ((T) t);
    }

}
