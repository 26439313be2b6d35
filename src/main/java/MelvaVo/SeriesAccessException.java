package MelvaVo;

/**
 * A series could not be read from the local store.
 */
public class SeriesAccessException extends Exception
{
    public SeriesAccessException(String message)
    {
        super(message);
    }
}
