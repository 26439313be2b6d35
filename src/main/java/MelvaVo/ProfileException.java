package MelvaVo;

/**
 * A roaming profile could not be read or written.
 */
public class ProfileException extends Exception
{
    public ProfileException(String message)
    {
        super(message);
    }

    public ProfileException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
