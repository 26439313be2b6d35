package SolneRix;

/**
 * This exception is thrown where a message is expected to contain a value that is
 * not present or not valid.
 */
public class J2cMissingValueException extends SolneRixException
{
    /**
     * The no-argument form uses an empty message.
     */
    public J2cMissingValueException()
    {
        this( "" );
    }

    public J2cMissingValueException( String message )
    {
        super( message );
    }
}
