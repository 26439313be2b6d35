package SolneRix;

/**
 * This exception is thrown to indicate that encoded data is inconsistent with its encoding.
 */
public class J2cInconsistentDataException extends SolneRixException
{
    /**
     * Signals encoded data that does not match its encoding. It can carry the triggering cause.
     */
    public J2cInconsistentDataException( String message )
    {
        super( message );
    }

    public J2cInconsistentDataException( Throwable e )
    {
        super( e );
    }

    public J2cInconsistentDataException( String message, Throwable e )
    {
        super( message, e );
    }
}
