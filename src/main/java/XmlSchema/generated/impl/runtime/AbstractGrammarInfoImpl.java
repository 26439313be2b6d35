package XmlSchema.generated.impl.runtime;

/**
 * What a package's ObjectFactory tells the runtime about its schema: the root elements and the
 * implementation classes. The served GrammarInfo supplies the rest (the grammar, from bgm.ser).
 */
public abstract class AbstractGrammarInfoImpl extends com.sun.xml.bind.GrammarInfo {

    /**
     * Handler for a root element of this grammar, or null when it is not one.
     */
    public abstract UnmarshallingEventHandler createUnmarshaller(String uri, String local, UnmarshallingContext context);

    /**
     * Returns null when this grammar has no root element of that name; the combined grammar takes
     * null to mean "try the next package".
     */
    public abstract Class getRootElement(String uri, String local);

    /**
     * True only for the names that getRootElement resolves.
     */
    public abstract boolean recognize(String uri, String local);

    public abstract String[] getProbePoints();
}
