/*
 * Serves as the JAXB context and factory for the BridaRo binding: the create methods hand out
 * fresh implementation objects for four content interfaces, and the static map ties each interface
 * name to its implementation class name for lookup by name. The nested grammar tells the runtime
 * which single root element it accepts, MatchExpression in the BridaRo namespace, and supplies
 * that element's unmarshaller. Constructing an instance passes a new grammar to the base context,
 * while newInstance and the property methods only defer to the base.
 */
package BridaRo;

import BridaRo.impl.XmlClauseTypeImpl;
import BridaRo.impl.XmlMatchExpressionImpl;
import BridaRo.impl.XmlMatchTypeImpl;
import BridaRo.impl.XmlTermTypeImpl;

import XmlSchema.generated.impl.runtime.AbstractGrammarInfoImpl;
import XmlSchema.generated.impl.runtime.DefaultJAXBContextImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;

public class ObjectFactory extends DefaultJAXBContextImpl {
    
    /**
     * Static and shared by every instance; it is declared above the static block, so the map
     * already exists when that block fills it.
     */
    private static HashMap defaultImplementations = new HashMap();
    public ObjectFactory() {
        super(new GrammarInfoImpl());
    }
    
    public java.lang.Object newInstance(java.lang.Class javaContentInterface)
        throws JAXBException
    {
        return super.newInstance(javaContentInterface);
    }
    
    public java.lang.Object getProperty(java.lang.String name)
        throws PropertyException
    {
        return super.getProperty(name);
    }
    
    public void setProperty(java.lang.String name, java.lang.Object value)
        throws PropertyException
    {
        super.setProperty(name, value);
    }
    
    /**
     * Each create method builds a new object per call, so callers never share an instance.
     */
    public XmlMatchExpression createXmlMatchExpression()
        throws JAXBException
    {
        return ((XmlMatchExpression) new XmlMatchExpressionImpl());
    }
    
    public XmlMatchType createXmlMatchType()
        throws JAXBException
    {
        return ((XmlMatchType) new XmlMatchTypeImpl());
    }
    
    public XmlTermType createXmlTermType()
        throws JAXBException
    {
        return ((XmlTermType) new XmlTermTypeImpl());
    }
    
    public XmlClauseType createXmlClauseType()
        throws JAXBException
    {
        return ((XmlClauseType) new XmlClauseTypeImpl());
    }
    public final static Class version = BridaRo.impl.JAXBVersion.class;
    
    
    static {
        defaultImplementations.put("BridaRo.XmlMatchExpression", "BridaRo.impl.XmlMatchExpressionImpl");
        defaultImplementations.put("BridaRo.XmlMatchType", "BridaRo.impl.XmlMatchTypeImpl");
        defaultImplementations.put("BridaRo.XmlTermType", "BridaRo.impl.XmlTermTypeImpl");
        defaultImplementations.put("BridaRo.XmlClauseType", "BridaRo.impl.XmlClauseTypeImpl");
    }
    
    private static class GrammarInfoImpl
        extends AbstractGrammarInfoImpl
    {
        
        public Class getDefaultImplementation(java.lang.Class interfaceType) {
            // stays null when no implementation is registered or it cannot be loaded
            Class defaultClass = null;
            try {
                // For an unregistered interface the map lookup gives null, Class.forName then
                // throws, and the catch leaves null. For BridaRo.XmlTermType it loads
                // BridaRo.impl.XmlTermTypeImpl.
                defaultClass = Class.forName(((String) defaultImplementations.get(interfaceType.getName())));
            } catch (Exception e) {
                ;
            }
            return defaultClass;
        }
        
        public UnmarshallingEventHandler createUnmarshaller(java.lang.String uri, java.lang.String local, UnmarshallingContext context) {
            // The == tests match only when the runtime passes the very String instances of these
            // literals, such as interned names; any other element gets no handler here.
            if (("MatchExpression" == local)&&("http://www.vendor.example/PACS/XmlSchema/BridaRo" == uri)) {
                return (new XmlMatchExpressionImpl().createUnmarshaller(context));
            }
            return null;
        }
        
        public Class getRootElement(java.lang.String uri, java.lang.String local) {
            if (("MatchExpression" == local)&&("http://www.vendor.example/PACS/XmlSchema/BridaRo" == uri)) {
                return (XmlMatchExpressionImpl.class);
            }
            return null;
        }
        
        public boolean recognize(java.lang.String uri, java.lang.String local) {
            if (("MatchExpression" == local)&&("http://www.vendor.example/PACS/XmlSchema/BridaRo" == uri)) {
                return true;
            }
            return false;
        }
        
        /**
         * Namespace URI first, then local name, of the one root element the grammar recognizes.
         */
        public String[] getProbePoints() {
            return new String[] {
            "http://www.vendor.example/PACS/XmlSchema/BridaRo",
            "MatchExpression",
            };
        }
        
    }
    
}
