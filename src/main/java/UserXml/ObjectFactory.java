/*
 * Serves as the JAXB context and object factory for the UserXml binding types. A static table maps
 * each UserXml interface name to its implementation class name. The nested grammar class loads
 * classes from that table and tells the unmarshalling runtime which top-level element it handles.
 * The create methods construct each implementation directly, while newInstance, getProperty and
 * setProperty only delegate to the inherited context.
 */
package UserXml;

import UserXml.impl.ErrorDetailsImpl;
import UserXml.impl.JAXBVersion;
import UserXml.impl.RootImpl;
import UserXml.impl.StatusImpl;
import UserXml.impl.XmlAccessibleSitesImpl;
import UserXml.impl.XmlAccessibleStudiesImpl;
import UserXml.impl.XmlGroupsImpl;
import UserXml.impl.XmlPreferencesImpl;
import UserXml.impl.XmlPrivilegesImpl;
import UserXml.impl.XmlSessionIdImpl;
import UserXml.impl.XmlUserImpl;
import UserXml.impl.XmlUserRootImpl;

import XmlSchema.generated.impl.runtime.AbstractGrammarInfoImpl;
import XmlSchema.generated.impl.runtime.DefaultJAXBContextImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;

public class ObjectFactory
    extends DefaultJAXBContextImpl
{

    /**
     * Keys are interface names and values are implementation names, both as strings;
     * getDefaultImplementation resolves them with Class.forName, so a renamed class must be
     * updated here too.
     */
    private static HashMap defaultImplementations = new HashMap();
    public final static Class version = (JAXBVersion.class);

    static {
        defaultImplementations.put("UserXml.XmlPrivileges", "UserXml.impl.XmlPrivilegesImpl");
        defaultImplementations.put("UserXml.ErrorDetails", "UserXml.impl.ErrorDetailsImpl");
        defaultImplementations.put("UserXml.XmlUser", "UserXml.impl.XmlUserImpl");
        defaultImplementations.put("UserXml.XmlPreferences", "UserXml.impl.XmlPreferencesImpl");
        defaultImplementations.put("UserXml.XmlAccessibleSites", "UserXml.impl.XmlAccessibleSitesImpl");
        defaultImplementations.put("UserXml.XmlAccessibleStudies", "UserXml.impl.XmlAccessibleStudiesImpl");
        defaultImplementations.put("UserXml.XmlSessionId", "UserXml.impl.XmlSessionIdImpl");
        defaultImplementations.put("UserXml.XmlGroups", "UserXml.impl.XmlGroupsImpl");
        defaultImplementations.put("UserXml.Root", "UserXml.impl.RootImpl");
        defaultImplementations.put("UserXml.XmlUserRoot", "UserXml.impl.XmlUserRootImpl");
        defaultImplementations.put("UserXml.Status", "UserXml.impl.StatusImpl");
    }

    public ObjectFactory() {
        // Each context gets its own GrammarInfoImpl, which holds the implementation lookup and
        // root-element logic below.
        super(new ObjectFactory.GrammarInfoImpl());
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

    /**
     * Each create method builds its impl directly without consulting defaultImplementations, so
     * the two must be kept in step by hand.
     */
    public XmlPrivileges createXmlPrivileges()
        throws JAXBException
    {
        return new XmlPrivilegesImpl();
    }

    public ErrorDetails createErrorDetails()
        throws JAXBException
    {
        return new ErrorDetailsImpl();
    }

    public XmlUser createXmlUser()
        throws JAXBException
    {
        return new XmlUserImpl();
    }

    public XmlPreferences createXmlPreferences()
        throws JAXBException
    {
        return new XmlPreferencesImpl();
    }

    public XmlAccessibleSites createXmlAccessibleSites()
        throws JAXBException
    {
        return new XmlAccessibleSitesImpl();
    }

    public XmlAccessibleStudies createXmlAccessibleStudies()
        throws JAXBException
    {
        return new XmlAccessibleStudiesImpl();
    }

    public XmlSessionId createXmlSessionId()
        throws JAXBException
    {
        return new XmlSessionIdImpl();
    }

    public XmlGroups createXmlGroups()
        throws JAXBException
    {
        return new XmlGroupsImpl();
    }

    public Root createRoot()
        throws JAXBException
    {
        return new RootImpl();
    }

    public XmlUserRoot createXmlUserRoot()
        throws JAXBException
    {
        return new XmlUserRootImpl();
    }

    public Status createStatus()
        throws JAXBException
    {
        return new StatusImpl();
    }

    private static class GrammarInfoImpl
        extends AbstractGrammarInfoImpl
    {

        /**
         * Returns null for any interface not in the table: get gives null, Class.forName(null)
         * throws NullPointerException, and the catch turns that, or a ClassNotFoundException, into
         * null. UserXml.XmlUser, for example, yields the XmlUserImpl class.
         */
        public Class getDefaultImplementation(Class interfaceClass) {
            Object implClass;
            try {
                implClass = Class.forName(((String) ObjectFactory.defaultImplementations.get(interfaceClass.getName())));
            } catch (Exception e) {
                implClass = null;
            }
            return ((Class) implClass);
        }

        public UnmarshallingEventHandler createUnmarshaller(String uri, String localName, UnmarshallingContext context) {
            // Only the element named root with an empty namespace is handled, unmarshalled by a
            // fresh RootImpl; every other element gets null. The strings are compared with ==, by
            // reference, here and in the two methods below.
            if (("root" == localName)&&(("" == uri)))
                {
                    return new RootImpl().createUnmarshaller(context);
                } else {
                return null;
            }
        }

        /**
         * Maps the same root element to RootImpl.class; any other name gives null.
         */
        public Class getRootElement(String uri, String localName) {
            if (("root" == localName)&&(("" == uri)))
                {
                    return (RootImpl.class);
                } else {
                return null;
            }
        }

        public boolean recognize(String uri, String localName) {
            if (("root" == localName)&&(("" == uri)))
                {
                    return (true);
                } else {
                return (false);
            }
        }

        /**
         * Lists the same namespace and local name that recognize accepts.
         */
        public String[] getProbePoints() {
            return new String[] {
                "", "root"};
        }

    }

}
