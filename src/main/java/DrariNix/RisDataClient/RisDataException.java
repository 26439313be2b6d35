package DrariNix.RisDataClient;

/**
 * The report data from the RIS server could not be had or read.
 */
public class RisDataException extends Exception
{
    /**
     * Checked, so every caller must handle or declare RIS data failures.
     */
    public RisDataException(String message)
    {
        super(message);
    }
}
