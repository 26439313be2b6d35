package DrariNix.RisDataClient;

/**
 * The RIS server refused the user's credentials.
 */
public class AuthenticationException extends RisDataException
{
    public AuthenticationException(String message)
    {
        // A RisDataException, so any catch of that type also catches this.
        super(message);
    }
}
