package MelvaVo;

/**
 * An exception carrying a message.
 */
public class MessageException extends DicomStoreEvent 
{
    /**
     * The message is passed unchanged to the superclass.
     */
    public MessageException(String message) 
    {
        super(message);
    }
}
