/*
 * Checked base exception of this package, carrying a message, a cause, or both.
 */
package SolneRix;

public class SolneRixException extends Exception
{
    public SolneRixException( String message )
    {
        super( message );
    }
    
    public SolneRixException( Throwable e )
    {
        super( e );
    }
    
    public SolneRixException( String message, Throwable e )
    {
        super( message, e );
    }
}
