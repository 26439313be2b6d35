/*
 * Builds the JAXB context for the layout protocol types and creates their implementation objects.
 * A static table maps each content interface name to its implementation class name, and the nested
 * GrammarInfoImpl reads that table by reflection. The constructor passes a GrammarInfoImpl to the
 * superclass. That grammar accepts exactly one root element: LayoutProtocol with an empty
 * namespace, backed by XmlLayoutProtocolImpl. Loading the class also loads
 * QuameNia.impl.JAXBVersion into the public version field, and class initialization fails with
 * NoClassDefFoundError if that class is absent.
 */
package QuameNia;

import XmlSchema.generated.impl.runtime.AbstractGrammarInfoImpl;
import XmlSchema.generated.impl.runtime.DefaultJAXBContextImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;

/**
 * JAXB object factory for the layout protocol content interfaces.
 */
public class ObjectFactory extends DefaultJAXBContextImpl
{
	/**
	 * Maps each content interface's fully qualified name to its implementation class name. The
	 * static block below fills it during class loading, so it is complete before any constructor
	 * or grammar lookup runs.
	 */
	private static java.util.HashMap defaultImplementations = new java.util.HashMap();
	
	static{
		defaultImplementations.put("QuameNia.XmlSeriesViewDescriptionType", "QuameNia.impl.XmlSeriesViewDescriptionTypeImpl");
		defaultImplementations.put("QuameNia.XmlWindowLevelPresetType", "QuameNia.impl.XmlWindowLevelPresetTypeImpl");
		defaultImplementations.put("QuameNia.XmlSeriesGridEntryType", "QuameNia.impl.XmlSeriesGridEntryTypeImpl");
		defaultImplementations.put("QuameNia.XmlLayoutProtocolType", "QuameNia.impl.XmlLayoutProtocolTypeImpl");
		defaultImplementations.put("QuameNia.XmlWindowLevelType", "QuameNia.impl.XmlWindowLevelTypeImpl");
		defaultImplementations.put("QuameNia.XmlLayoutProtocol", "QuameNia.impl.XmlLayoutProtocolImpl");
		defaultImplementations.put("QuameNia.XmlGridLayoutType", "QuameNia.impl.XmlGridLayoutTypeImpl");
	}
	
	public ObjectFactory() {
		// The grammar object given to the base context is how that context resolves interfaces and
		// root elements for this package.
		super(new GrammarInfoImpl());
	}

	public Object newInstance(java.lang.Class javaContentInterface)
		throws javax.xml.bind.JAXBException
	{
		return super.newInstance(javaContentInterface);
	}
	
	public Object getProperty(java.lang.String name)
		throws javax.xml.bind.PropertyException
	{
		return super.getProperty(name);
	}
	
	public void setProperty(java.lang.String name, java.lang.Object value)
		throws javax.xml.bind.PropertyException
	{
		super.setProperty(name, value);
	}
	
    public XmlSeriesViewDescriptionType createXmlSeriesViewDescriptionType()
        throws javax.xml.bind.JAXBException
    {
        return new QuameNia.impl.XmlSeriesViewDescriptionTypeImpl();
    }

    public XmlWindowLevelPresetType createXmlWindowLevelPresetType()
        throws javax.xml.bind.JAXBException
    {
        return new QuameNia.impl.XmlWindowLevelPresetTypeImpl();
    }

    public XmlSeriesGridEntryType createXmlSeriesGridEntryType()
        throws javax.xml.bind.JAXBException
    {
        return new QuameNia.impl.XmlSeriesGridEntryTypeImpl();
    }

    public XmlLayoutProtocolType createXmlLayoutProtocolType()
        throws javax.xml.bind.JAXBException
    {
        return new QuameNia.impl.XmlLayoutProtocolTypeImpl();
    }

    public XmlWindowLevelType createXmlWindowLevelType()
        throws javax.xml.bind.JAXBException
    {
        return new QuameNia.impl.XmlWindowLevelTypeImpl();
    }

    public XmlLayoutProtocol createXmlLayoutProtocol()
        throws javax.xml.bind.JAXBException
    {
        return new QuameNia.impl.XmlLayoutProtocolImpl();
    }

    public XmlGridLayoutType createXmlGridLayoutType()
        throws javax.xml.bind.JAXBException
    {
        return new QuameNia.impl.XmlGridLayoutTypeImpl();
    }
    
    /**
     * Declared before the static block that assigns it, so its null initializer runs first. If it
     * were declared after that block, the initializer would overwrite the loaded class with null.
     */
    private static java.lang.Class jaxbVersionClass = null;
    /**
     * A lazily filled cache of the root element's implementation class, set by the first matching
     * getRootElement call.
     */
    private static java.lang.Class xmlLayoutProtocolImplClass = null;
    
    private static class GrammarInfoImpl
    	extends AbstractGrammarInfoImpl
    {
    	/**
    	 * Looks up the interface's name in defaultImplementations and loads the named class. For
    	 * example, QuameNia.XmlGridLayoutType yields QuameNia.impl.XmlGridLayoutTypeImpl. An
    	 * unknown interface, or any exception while loading, returns null instead of throwing.
    	 */
    	public java.lang.Class getDefaultImplementation(java.lang.Class javaContentInterface) {
    		java.lang.Class theClass = null;
    		try{
    			java.lang.String className = (java.lang.String)defaultImplementations.get(javaContentInterface.getName());
    			if(className == null){
    				theClass = null;
    			} else{
    				theClass = java.lang.Class.forName(className);
    			}
    		} catch(java.lang.Exception e){
    			theClass = null;
    		}
    		return theClass;
    	}
		
		public UnmarshallingEventHandler createUnmarshaller(java.lang.String uri, java.lang.String local, UnmarshallingContext context) {
			// The == tests compare references, so a match needs the caller's uri and local strings
			// to be the very same instances as these literals, such as interned strings.
			if (("LayoutProtocol"==local)&&(""==uri) ) {
				// Each matching element gets a new root object, and that object's own handler then
				// fills it from the context.
				return new QuameNia.impl.XmlLayoutProtocolImpl().createUnmarshaller(context);
			} 
			return null;
		}
		
		public java.lang.Class getRootElement(java.lang.String uri, java.lang.String local) {
			if (("LayoutProtocol"==local)&&(""==uri) ) {
				return ((
					(xmlLayoutProtocolImplClass == null)?(xmlLayoutProtocolImplClass = classForName("QuameNia.impl.XmlLayoutProtocolImpl")):xmlLayoutProtocolImplClass
				));
			} 
			return null;
		}
		
		public boolean recognize(java.lang.String uri, java.lang.String local) {
			if (("LayoutProtocol"==local)&&(""==uri) ) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Holds the same namespace and local-name pair that recognize accepts, with the namespace
		 * first.
		 */
		public java.lang.String[] getProbePoints() {
			return new java.lang.String[] {
				"", "LayoutProtocol"
			}
			;
		}
		
    }
    
    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
     * keeps the cause. This lets static initializers and conditional expressions call it without a
     * try block.
     */
    static java.lang.Class classForName(java.lang.String className){
    	try{
    		return java.lang.Class.forName(className);
    	}catch( java.lang.ClassNotFoundException e ){
    		throw (java.lang.NoClassDefFoundError)new java.lang.NoClassDefFoundError().initCause( e );
    	}
    }
    public static final java.lang.Class version;
    static {
    	version = (
    		(jaxbVersionClass == null)
    			?(jaxbVersionClass = classForName("QuameNia.impl.JAXBVersion"))
    			:jaxbVersionClass
    	);
    }
    
}
