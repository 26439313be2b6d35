package XmlSchema;

/**
 * UserXml version helper class
 */
public class UserXml_2 {

    public static final int SCHEMA_VERSION_MAJOR = 2;
    public static final int SCHEMA_VERSION_MINOR = 0;
    /**
     * Method to fetch the Schema version
     */
    public static String getSchemaVersion() {
        // Yields "2.0"; the minor part is always shown, even when zero.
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
        (UserXml_2.objectFactoryClass == null ? UserXml_2.objectFactoryClass = loadClass("UserXml.ObjectFactory") : UserXml_2.objectFactoryClass).getName();
        (UserXml_2.jaxbContextImplClass == null ? UserXml_2.jaxbContextImplClass = loadClass("XmlSchema.generated.impl.runtime.DefaultJAXBContextImpl") : UserXml_2.jaxbContextImplClass).getName();
        (UserXml_2.contentHandlerAdaptorClass == null ? UserXml_2.contentHandlerAdaptorClass = loadClass("XmlSchema.generated.impl.runtime.ContentHandlerAdaptor") : UserXml_2.contentHandlerAdaptorClass).getName();
        (UserXml_2.unmarshallingEventHandlerAdaptorClass == null ? UserXml_2.unmarshallingEventHandlerAdaptorClass = loadClass("XmlSchema.generated.impl.runtime.UnmarshallingEventHandlerAdaptor") : UserXml_2.unmarshallingEventHandlerAdaptorClass).getName();
    }

    /**
     * Wraps ClassNotFoundException so it can be thrown from the static initialiser without a
     * checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(e);
        }
    }
}
