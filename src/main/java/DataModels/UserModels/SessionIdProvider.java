package DataModels.UserModels;

/**
 * Interface implemented by classes that can provide a "session ID",
 * i.e. a string identifying a user session.
 */

public interface SessionIdProvider
{
    /**
     * Returns a unique string identifying a user session.  Return
     * null if no session has been established.
     */

    String getSessionId ();
}
// end of SessionIdProvider interface
