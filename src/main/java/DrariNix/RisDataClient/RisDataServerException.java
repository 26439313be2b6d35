package DrariNix.RisDataClient;

/**
 * The RIS server could not be reached or answered with an error.
 */
public class RisDataServerException extends RisDataException
{
    public RisDataServerException(String message)
    {
        // A RisDataException, so any catch of that type also catches this.
        super(message);
    }
}
