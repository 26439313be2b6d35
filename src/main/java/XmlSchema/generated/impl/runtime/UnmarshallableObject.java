package XmlSchema.generated.impl.runtime;

/**
 * Generated class that can be filled from SAX events.
 */
public interface UnmarshallableObject {

    /**
     * Returns the handler that fills this object from the events that follow.
     */
    UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context);
}
