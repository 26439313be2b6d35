package SolneRix;

/**
 * This exception is thrown when a dropped connection is detected.
 */
public class J2cAbruptDisconnectException extends SolneRixException
{
    /**
     * Thrown when a dropped connection is detected. It can wrap the underlying exception as its
     * cause.
     */
    public J2cAbruptDisconnectException( String message )
    {
        super( message );
    }

    public J2cAbruptDisconnectException( Exception e )
    {
        super( e );
    }

    public J2cAbruptDisconnectException( String message, Exception e )
    {
        super( message, e );
    }
}
