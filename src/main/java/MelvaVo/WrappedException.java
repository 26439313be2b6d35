package MelvaVo;

/**
 * An unchecked exception that carries a checked one (or a message) out of code that cannot throw
 * it.
 */
public class WrappedException extends RuntimeException
{
    public WrappedException(String message)
    {
        super(message);
    }

    /**
     * The message becomes cause.toString(), or null when the cause is null.
     */
    public WrappedException(Throwable cause)
    {
        super(cause);
    }

    public WrappedException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
