/*
 * Holds the version constants for a schema that has no copy helpers. getSchemaVersion joins major
 * and minor into "2.0". Like BridaRo and QuameNia, class initialization loads an object factory
 * and three runtime binding classes by name into static fields, so the first use of this class
 * fails if any of them is missing.
 */
package XmlSchema;

/**
 * UserXml version helper class
 */
public class UserXml {

    public static final int SCHEMA_VERSION_MAJOR = 2;
    public static final int SCHEMA_VERSION_MINOR = 0;
    /**
     * Method to fetch the Schema version
     */
    public static String getSchemaVersion() {
        // Adding an int to a string concatenates rather than adds, giving "2.0".
        return SCHEMA_VERSION_MAJOR + "." + SCHEMA_VERSION_MINOR;
    }
    // ObjectFactory
    static Class objectFactoryClass;
    // DefaultJAXBContextImpl
    static Class jaxbContextImplClass;
    // ContentHandlerAdaptor
    static Class contentHandlerAdaptorClass;
    // UnmarshallingEventHandlerAdaptor
    static Class unmarshallingEventHandlerAdaptorClass;
    static {
        (UserXml.objectFactoryClass == null ? UserXml.objectFactoryClass = loadClass("UserXml.ObjectFactory") : UserXml.objectFactoryClass).getName();
        (UserXml.jaxbContextImplClass == null ? UserXml.jaxbContextImplClass = loadClass("XmlSchema.generated.impl.runtime.DefaultJAXBContextImpl") : UserXml.jaxbContextImplClass).getName();
        (UserXml.contentHandlerAdaptorClass == null ? UserXml.contentHandlerAdaptorClass = loadClass("XmlSchema.generated.impl.runtime.ContentHandlerAdaptor") : UserXml.contentHandlerAdaptorClass).getName();
        (UserXml.unmarshallingEventHandlerAdaptorClass == null ? UserXml.unmarshallingEventHandlerAdaptorClass = loadClass("XmlSchema.generated.impl.runtime.UnmarshallingEventHandlerAdaptor") : UserXml.unmarshallingEventHandlerAdaptorClass).getName();
    }

    /**
     * Class.forName with one argument also initializes the named class. A missing class becomes
     * NoClassDefFoundError with the ClassNotFoundException as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(e);
        }
    }
}
