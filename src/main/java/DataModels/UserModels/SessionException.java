package DataModels.UserModels;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.enums.EnumUtils;

/**
 * An exception class representing one of a variety of possible errors
 * involving a user or user session.
 */

public class SessionException extends Exception
{
    // -- class constants --

    public static final FailureType BAD_SESSION_ID = new FailureType ("bad_session_id", "Bad session ID");
    public static final FailureType BAD_USERNAME = new FailureType ("bad_username", "Bad username");
    public static final FailureType 
        BAD_PASSWORD = new FailureType ("bad_password", "Bad password");
    public static final FailureType 
        LDAP_CREDENTIALS = new FailureType ("ldap_credentials", "LDAP credentials rejected (bad username or password)");
    public static final FailureType 
        LDAP_ERROR = new FailureType ("ldap_error", "Error connecting to LDAP server");
    public static final FailureType 
        ACCOUNT_DELETED = new FailureType ("account_deleted", "Account deleted");
    public static final FailureType 
        ACCOUNT_EXPIRED = new FailureType ("account_expired", "Expired user account");
    public static final FailureType 
        SESSION_EXPIRED = new FailureType ("session_expired", "Session expired");
    public static final FailureType 
        USER_MISMATCH = new FailureType ("username_mismatch", "Username/session mismatch");
    public static final FailureType 
        NEW_USER = new FailureType ("new_account", "New user account");
    public static final FailureType
        MAX_FAILURES = new FailureType ("max_failures", "Too many failed login attempts");
    public static final FailureType
        LOCKED_USER = new FailureType ("locked_account", "Locked user account");
    public static final FailureType
        PASSWORD_EXPIRED = new FailureType ("password_expired", "Password expired");
    public static final FailureType
        BAD_HOST = new FailureType ("bad_host", "Invalid client host");
    public static final FailureType
        OTHER = new FailureType ("other", "Unknown failure");

    /**
     * Fixes which failure types isLoginFailure treats as a failed login. Session-level failures
     * and BAD_HOST, PASSWORD_EXPIRED and OTHER are left out.
     */
    private static final FailureType[] LOGIN_FAILURES = {
        BAD_USERNAME, BAD_PASSWORD, LDAP_CREDENTIALS, LDAP_ERROR, ACCOUNT_DELETED,
        NEW_USER, MAX_FAILURES, LOCKED_USER, ACCOUNT_EXPIRED,
    };

    // -- static methods --

    /**
     * Looks up a failure type by its name.
     */

    public static FailureType getFailureType (String name)
    {
        // The lookup is by the first constructor argument, such as "bad_username", not by the
        // field name. It returns null for an unknown name.
        return (FailureType) EnumUtils.getEnum (FailureType.class, name);
    }

    // -- instance variables --

    private FailureType mFailureType;
    private Session mSession;
    private String mSessionId;

    // -- constructors --

    /**
     * Creates a session exception with the given parameters. You should
     * pass in a message describing the specific problem (or just set the
     * message parameter to null and the generic failure type's description
     * will be used).
     * 
     * @param failureType
     *            type of failure
     * @param session
     *            session that generated failure (may be null)
     * @param sessionId
     *            session ID that generated failure
     * @param message
     *            descriptive message
     */

    public SessionException (FailureType failureType, Session session, String sessionId, String message)
    {
        super (message);
        // Runs only when assertions are enabled. It throws NullPointerException if the given
        // session has a null id.
        assert (session == null || session.getSessionId ().equals (sessionId)) :
        "Invalid usage of SessionException session.getSessionId() and sessionId don't match";
        mFailureType = failureType;
        mSession = session;
        mSessionId = sessionId;
    }

    /**
     * Creates a session exception with the given session and session ID
     * and no message, so the failure type's description will be used.
     * 
     * @param failureType
     *            type of failure
     * @param session
     *            session that generated failure
     * @param sessionId
     *            session ID that generated failure
     */

    public SessionException (FailureType failureType, Session session, String sessionId)
    {
        // A null message makes getMessage fall back to the failure type's description.
        this (failureType, session, sessionId, null);
    }

    /**
     * Creates a session exception with the given session ID and no
     * message, so the failure type's description will be used.
     * 
     * @param failType
     *            type of failure
     * @param sessionId
     *            session ID that generated failure
     */

    public SessionException (FailureType failType, String sessionId)
    {
        this (failType, null, sessionId, null);
    }

    /**
     * With no session or id, getSession and getSessionId both return null.
     */
    public SessionException (FailureType failType)
    {
        this (failType, null, null, null);
    }

    // -- methods --

    /**
     * Returns a message describing the exception. If a message
     * was passed to the constructor, it is returned prefixed with
     * the failure type. If no message was passed in, the description
     * of the failure type is used.
     * 
     * @return a string describing the exception
     */

    public String getMessage ()
    {
        String message = super.getMessage ();
        // Throws NullPointerException if the failure type is null. A supplied message is prefixed
        // with the type's name, for example "bad_password: wrong password", not with its
        // description.
        if (message == null)
            return mFailureType.getDescription ();
        else
            return mFailureType + ": " + message;
    }

    /**
     * Returns true if this exception was the result of a login attempt that
     * failed, otherwise returns false.
     * 
     * @return true if this was a failed login
     */

    public boolean isLoginFailure ()
    {
        // Matches by object identity against the shared constants. A null failure type gives
        // false.
        return ArrayUtils.contains (LOGIN_FAILURES, mFailureType);
    }

    /**
     * Returns the type of failure that resulted in this exception
     * (separate from the description returned by {@link #getMessage()}).
     * 
     * @return term representing the type of failure
     */

    public FailureType getFailureType ()
    {
        return mFailureType;
    }

    /**
     * Returns the session, if any, associated with this exception.
     */

    public Session getSession ()
    {
        return mSession;
    }

    /**
     * Returns the session id, if any, associated with this exception.
     */

    public String getSessionId ()
    {
        return mSessionId;
    }

    // -- nested classes --

    /**
     * Constant representing a kind of failure. For a login failure,
     * the failure type could be BAD_USERNAME or BAD_PASSWORD.
     */

    public static class FailureType extends org.apache.commons.lang.enums.Enum
    {
        private String mDescription;

        /**
         * The private constructor means the constants declared above are the only instances. The
         * type string is the key used by getFailureType.
         */
        private FailureType (String type, String description)
        {
            super (type);
            mDescription = description;
        }

        public String toString ()
        {
            // Returns the short key, not the description. getMessage relies on this for its
            // prefix.
            return getName ();
        }

        public String getDescription ()
        {
            return mDescription;
        }
    }

}
// end of SessionException class
