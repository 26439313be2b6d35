/*
 * Checked exception that carries a message only, with no cause.
 */
package MelvaVo;

public final class ArgumentParseException extends Exception
{
    public ArgumentParseException( String message )
    {
        super( message );
    }
}
