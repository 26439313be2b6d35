/*
 * Exception carrying only a message, with no cause.
 */
package SolneRix;

public class SolneRixVersionException extends SolneRixException
{
    public SolneRixVersionException( String message )
    {
        super( message );
    }
}
