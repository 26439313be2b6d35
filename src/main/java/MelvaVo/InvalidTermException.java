package MelvaVo;

/**
 * Thrown when a search term has an operator or value that the search cannot handle.
 */
public class InvalidTermException extends Exception
{
    /**
     * Checked, so callers of a search must handle a bad term.
     */
    public InvalidTermException(String message)
    {
        super(message);
    }
}
