/*
 * Checked exception that carries two texts: a technical one as the exception message and a
 * user-facing one returned by getUserMessage. Constructors without a friendly text reuse the
 * technical text for both.
 */
package MelvaVo;

public class UserMessageException extends Exception
{

    private final String userMessage;

    public UserMessageException(String technicalMessage, String friendlyMessage,
            Throwable cause)
    {
        this(technicalMessage, friendlyMessage);
        // The cause is set afterwards because the delegated constructor passes no cause to the
        // superclass.
        initCause(cause);        
    }

    public UserMessageException(String technicalMessage, String friendlyMessage)
    {
        super(technicalMessage);
        this.userMessage = friendlyMessage;
    }

    public UserMessageException(String technicalMessage)
    {
        this(technicalMessage, technicalMessage);
    }

    public UserMessageException(String technicalMessage, Throwable cause)
    {
        this(technicalMessage, technicalMessage, cause);
    }

    public String getUserMessage()
    {
        return userMessage;
    }
}
