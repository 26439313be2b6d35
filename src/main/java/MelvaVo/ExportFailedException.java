package MelvaVo;

/**
 * Thrown when a series cannot be exported; the message is shown to the user.
 */
public class ExportFailedException extends UserMessageException
{
    public ExportFailedException(String message)
    {
        super(message);
    }

    public ExportFailedException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
