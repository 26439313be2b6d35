package MelvaVo;

/**
 * LocalDatabaseException: Checked exception carrying a message and an optional cause.
 */
public final class LocalDatabaseException extends Exception
{
    /**
     * Every public construction needs a cause, because the message-only constructor is private.
     */
    private LocalDatabaseException(String message)
    {
    	super(message);
    }
    /**
     * Construct a new exception with the given message and cause.
     * 
     * @param msg
     * @param e
     */
    public LocalDatabaseException(String msg, Throwable e)
    {
        // Both the message and the cause go to Exception, so getCause returns e.
        super(msg, e);
    }
}
