package MelvaVo;

/**
 * Thrown when a series match of a layout protocol cannot be shown in the series matching panel.
 */
public class SeriesMatchException extends Exception
{
    /**
     * Carries only a message, with no cause.
     */
    public SeriesMatchException(String message)
    {
        super(message);
    }
}
