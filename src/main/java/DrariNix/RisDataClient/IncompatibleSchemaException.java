package DrariNix.RisDataClient;

/**
 * The RIS server sends its report data in a schema version that this client does not read.
 */
public class IncompatibleSchemaException extends RisDataException
{
    public IncompatibleSchemaException(String message)
    {
        // A RisDataException, so any catch of that type also catches this.
        super(message);
    }
}
