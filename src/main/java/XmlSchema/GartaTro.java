/*
 * Gives the schema version and, when the class is initialized, loads four classes by name so that
 * a missing class makes initialization fail at once.
 */
package XmlSchema;

public class GartaTro {

    public static final int SCHEMA_VERSION_MAJOR = 2;
    public static final int SCHEMA_VERSION_MINOR = 3;
    /**
     * Method to fetch the Schema version
     */
    public static String getSchemaVersion() {
        // With the constants above this returns "2.3".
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
        (GartaTro.objectFactoryClass == null ? GartaTro.objectFactoryClass = loadClass("GartaTro.ObjectFactory") : GartaTro.objectFactoryClass).getName();
        (GartaTro.jaxbContextImplClass == null ? GartaTro.jaxbContextImplClass = loadClass("XmlSchema.generated.impl.runtime.DefaultJAXBContextImpl") : GartaTro.jaxbContextImplClass).getName();
        (GartaTro.contentHandlerAdaptorClass == null ? GartaTro.contentHandlerAdaptorClass = loadClass("XmlSchema.generated.impl.runtime.ContentHandlerAdaptor") : GartaTro.contentHandlerAdaptorClass).getName();
        (GartaTro.unmarshallingEventHandlerAdaptorClass == null ? GartaTro.unmarshallingEventHandlerAdaptorClass = loadClass("XmlSchema.generated.impl.runtime.UnmarshallingEventHandlerAdaptor") : GartaTro.unmarshallingEventHandlerAdaptorClass).getName();
    }

    /**
     * The ClassNotFoundException is kept as the cause of a NoClassDefFoundError. Because that is
     * an Error thrown from the static block, it propagates as is, and the class cannot be
     * initialized.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(e);
        }
    }
}
