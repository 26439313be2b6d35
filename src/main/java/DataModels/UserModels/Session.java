package DataModels.UserModels;

import StringUtilities.ToString;

import com.syrobex.tools.lib.RandomSource;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * This class represents an in-memory version of a user session.
 * <p>
 * An authenticated session must be associated with a User object. An
 * unauthenticated session has a null User, but it should still have a
 * username associated with it...though that is not a precondition.
 */

public class Session
{
    // -- class constants --
    
    public static final String WEB_SESSION = "web";
    public static final String DESKTOP_SESSION = "desktop";
    public static final String EXTERNAL_SESSION = "external";
    /**
     * Raw set of the allowed session type names; setSessionType rejects anything not in it, so a
     * new type constant must also be added here.
     */
    private static final Set mSessionTypes;
    static
    {
        mSessionTypes = new HashSet();
        mSessionTypes.add(WEB_SESSION);
        mSessionTypes.add(DESKTOP_SESSION);
        mSessionTypes.add(EXTERNAL_SESSION);
    }

    // -- instance variables --
    
    /**
     * The long alpha-numeric string that identifies the session.
     */
    
    private String mSessionId;
    
    /**
     * The id in the user table of the user associated with this user
     * session.
     */
    
    private int mUserId;
    
    /**
     * The name of the user associated with this session. If no user
     * has been authenticated for the session, then this holds the
     * username entered but not validated, and mUser is null.
     */
    
    private String mUsername;
    
    /**
     * If this session was authenticated by an external source, this
     * will be the user associated with that session. It can only be
     * set on an external session.
     */

    private String mExternalUser;

    /**
     * The User object associated with this session. If a valid user
     * is authenticated, there should be a User object. However for
     * a session that is still in the process of being logged in,
     * this field may be empty (null).
     */
    
    private User mUser;
    
    /**
     * An ID indicating the host of the database from which this
     * session gets its information.
     */
    
    private String mDatabaseHost;
    
    /**
     * The type of session, eg. "web", "desktop", etc.
     */
    
    private String mSessionType;
    
    /**
     * The time that this session was created.
     */
    
    private Date mCreateTime;
    
    /**
     * The time that this session was last accessed
     */
    
    private Date mAccessTime;
    
    /**
     * The timeout (in seconds) for this session, or -1 if unset
     */

    private int mTimeout = -1;
    
    /**
     * The client name stored for the session.  Can be null.
     */
    
    private String mClientName;
    
    /**
     * The host IP address stored for the session.  Can be null.
     */
    
    private String mHostIpAddress;
    
    /**
     * The host Ethernet address stored for the session.  Can be null.
     */
    
    private String mHostMacAddress;
    
    /**
     * The AE title stored for the session.  Can be null.
     */
    
    private String mAeTitle;

    /**
     * Formatter for converting date values to string form.
     */
    
    private static SimpleDateFormat mDateFormatter;
    /**
     * SimpleDateFormat is not thread-safe, and this single formatter is shared by every session
     * through the static formatDate.
     */
    static
    {
        mDateFormatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
    }


    // -- constructors --
    
    Session ()
    {
    }
    
    /**
     * Creates a new session with the given sessionId, User and database
     * host.
     * 
     * @param user
     *            User to create session for
     * @param sessionId
     *            session ID of the session (may be null)
     * @param dbHost
     *            database host
     */

    public Session (User user, String sessionId, String dbHost)
    {
        // Goes through setUser rather than assigning the field so a non-null user also fills in
        // mUsername and mUserId.
        setUser (user);
        mSessionId = sessionId;
        mDatabaseHost = dbHost;
    }

    // -- methods --

    /**
     * Returns true of the given object is equal to this session.
     * Two sessions are considered equal if they have the same ID,
     * username and User object.
     * 
     * @param o
     *            object to compare against
     * @return true if o is equal to this session, false otherwise
     */

    public boolean equals (Object o)
    {
        // The instanceof test also returns false for null. Equality is by reference only through
        // the o == this check.
        if (!(o instanceof Session))
            return false;
        else if (o == this)
            return true;

        Session s = (Session) o;
        // Throws NullPointerException if this session's id, username or User is null, so an
        // unauthenticated session cannot be compared with a different instance. Session type,
        // times and host are ignored.
        return (mSessionId.equals (s.mSessionId) &&
                mUsername.equals (s.mUsername) &&
                mUser.equals (s.mUser));
    }

    /**
     * Returns a hash code for this session, computed as the
     * exclusive-OR of the hash codes of the session id, username
     * and User. Changing any of these fields will change the hash
     * code.
     * 
     * @return a hash code for this object
     */

    public int hashCode ()
    {
        // Uses the same three fields as equals and throws on the same nulls. The value changes
        // when update or setUser runs, so a session kept in a hash-based collection can no longer
        // be found after either call.
        return mSessionId.hashCode () ^ mUsername.hashCode () ^ mUser.hashCode ();
    }

    /**
     * Returns a string representation of this session, for
     * diagnostic purposes only.
     * 
     * @return the string representation of this session
     */

    public String toString ()
    {
        // Uses the session id as the label, so the result still works when the id is null.
        return ToString.object (this, true, mSessionId);
    }

    /**
     * Dumps a multi-line string representation of this session
     * to the given writer.
     * 
     * @param out where to dump this session
     */

    public void dump (PrintWriter out)
    {
        out.println (toString ());

        out.println ("  username: " + mUsername + " (user: " + mUser + ")");
        out.println ("  session type: " + mSessionType);
        out.println ("  create time: " + formatDate (mCreateTime));
        out.println ("  access time: " + formatDate (mAccessTime));
        // Prints "null" for the expire time while the access time or timeout is unset.
        out.println ("  timeout: " + mTimeout + " (expire time: " +
            formatDate (getExpireTime()) + ")");
        out.println ("  host IP addr: " + mHostIpAddress);
        out.println ("  host MAC addr: " + mHostMacAddress);
        out.println ("  AE title: " + mAeTitle);
        out.println ("  database host: " + mDatabaseHost);
    }

    /**
     * This method updates the current session with the attributes of
     * the given session.
     *
     * @param newSession session containing updated information
     */

    public void update (Session newSession)
    {
        // Copies references, not clones. The Date objects become shared with newSession.
        mSessionId = newSession.mSessionId;
        mUserId = newSession.mUserId;
        mUsername = newSession.mUsername;
        mExternalUser = newSession.mExternalUser;
        mUser = newSession.mUser;
        mDatabaseHost = newSession.mDatabaseHost;
        mSessionType = newSession.mSessionType;
        mCreateTime = newSession.mCreateTime;
        mAccessTime = newSession.mAccessTime;
        mTimeout = newSession.mTimeout;
        mClientName = newSession.mClientName;
        mHostIpAddress = newSession.mHostIpAddress;
        mHostMacAddress = newSession.mHostMacAddress;
        mAeTitle = newSession.mAeTitle;
    }

    /**
     * Generates a random session ID for this session. This has to be
     * called if a session ID isn't passed into the constructor.
     */

    public void generateSessionId ()
    {
        // Replaces any existing id. createSession calls this only when no id was passed in.
        mSessionId = RandomSource.getInstance ().encodeBytes (16);
    }

    public void setUserId (int id)
    {
        mUserId = id;
    }

    public void setUsername (String username)
    {
        mUsername = username;
    }

    public void setExternalUser (String externalUser)
    {
        // Throws NullPointerException if the session type has not been set yet. Setting null is
        // allowed on any session, which clears the external user.
        if (!mSessionType.equals (EXTERNAL_SESSION) && externalUser != null)
            throw new IllegalStateException 
                (this + ": not an external session -- " + 
                 "cannot set external user to '" + externalUser + "'");
        mExternalUser = externalUser;
    }

    public void setUser (User user)
    {
        mUser = user;
        // A null user clears mUser but leaves the username and user id as they were. This lets an
        // unauthenticated session keep the name that was entered.
        if (user != null)
        {
            mUsername = user.getUsername ();
            mUserId = user.getUserId ();
        }
    }

    public void setSessionType (String sessionType)
    {
        // Also rejects null, because the set holds only the three type constants.
        if (!mSessionTypes.contains (sessionType))
            throw new IllegalArgumentException ("invalid session type: " + sessionType);
        mSessionType = sessionType;
    }

    public void setCreateTime (Date createTime)
    {
        mCreateTime = createTime;
    }

    public void setAccessTime (Date accessTime)
    {
        mAccessTime = accessTime;
    }

    public void updateAccessTime ()
    {
        mAccessTime = new Date();
    }

    public void setTimeout (int timeout)
    {
        mTimeout = timeout;
    }

    public void setClientName (String clientName)
    {
        mClientName = clientName;
    }

    public void setHostIpAddress (String hostIp)
    {
        mHostIpAddress = hostIp;
    }

    public void setHostMacAddress (String hostMac)
    {
        mHostMacAddress = hostMac;
    }

    public void setAeTitle (String aeTitle)
    {
        mAeTitle = aeTitle;
    }

    // --- accessor and predicate methods --

    /**
     * This method returns true if this session's username matches the given
     * username
     * 
     * @param username
     *            given username to compare with
     * @return true if this session's username matches the given username,
     *         otherwise return false.
     */

    public boolean matchesUsername (String username)
    {
        // A null on either side gives false, never a match. The comparison is case-sensitive.
        return (username != null &&
                mUsername != null &&
                mUsername.equals (username));
    }

    /**
     * Returns the ID of this session.
     */

    public String getSessionId ()
    {
        return mSessionId;
    }

    /**
     * Returns the ID in the user table of the user associated with this
     * session.
     */
    
    public int getUserId ()
    {
        return mUserId;
    }

    /**
     * Returns the username associated with this session. This is always
     * the username as entered by the user (or set by some other mechanism),
     * but not necessarily authenticated.
     */

    public String getUsername ()
    {
        return mUsername;
    }

    /**
     * Returns the name of the external user associated with this session.
     * May be null, if no external user is associated with this external
     * session or if this isn't an external session.
     */

    public String getExternalUser ()
    {
        return mExternalUser;
    }

    /**
     * Returns the User object authenticated using this session, or
     * null if it wasn't authenticated.
     */

    public User getUser ()
    {
        return mUser;
    }

    /**
     * Returns true if this session was validated with a User,
     * or false if it wasn't.
     */

    public boolean isAuthenticated ()
    {
        return mUser != null;
    }

    /**
     * Returns the session type: one of "web", "desktop" or "external".
     */

    public String getSessionType ()
    {
        return mSessionType;
    }

    public boolean isWebSession ()
    {
        // This and the next two predicates throw NullPointerException until setSessionType has
        // been called.
        return mSessionType.equals (WEB_SESSION);
    }

    public boolean isDesktopSession ()
    {
        return mSessionType.equals (DESKTOP_SESSION);
    }

    public boolean isExternalSession ()
    {
        return mSessionType.equals (EXTERNAL_SESSION);
    }

    /**
     * Returns the time that the session was created.
     *
     * @return the date that the session was created
     */

    public Date getCreateTime ()
    {
        return mCreateTime;
    }

    /**
     * Returns the time that the session was created
     * as a string in the form "yyyy-MM-dd HH:mm:ss.SSS".
     *
     * @return the date that the session was created as a string
     */

    public String formatCreateTime ()
    {
        return formatDate (mCreateTime);
    }

    /**
     * Returns the time that the session was last accessed.
     *
     * @return the date that the session was last accessed
     */

    public Date getAccessTime ()
    {
        return mAccessTime;
    }

    /**
     * Returns the time that the session was last accessed
     * as a string in the form "yyyy-MM-dd HH:mm:ss.SSS".
     *
     * @return the date that the session was last accessed as a string
     */

    public String formatAccessTime ()
    {
        return formatDate (mAccessTime);
    }

    public int getTimeout ()
    {
        return mTimeout;
    }
    
    /**
     * Returns the time that this session expires, which is the
     * time of last access plus the timeout period.  Returns null
     * if mAccessTime or mTimeout are unset.
     */

    public Date getExpireTime ()
    {
        // A timeout of -1 means unset and gives no expiry. Other negative values or zero give an
        // expiry at or before the last access.
        if (mAccessTime == null || 
            mTimeout == -1)
            return null;
        else
            return new Date (mAccessTime.getTime() + (1000L * mTimeout));
    }

    public boolean isExpired ()
    {
        Date expires = getExpireTime ();
        // A session with no expire time counts as never expired.
        if (expires == null)
            return false;
        else
            return new Date().after (expires);
    }

    public String getClientName ()
    {
        return mClientName;
    }

    public String getHostIpAddress ()
    {
        return mHostIpAddress;
    }

    public String getHostMacAddress ()
    {
        return mHostMacAddress;
    }

    public String getAeTitle ()
    {
        return mAeTitle;
    }

    public String getDatabaseHost ()
    {
        return mDatabaseHost;
    }

    /**
     * Returns true or false indicating whether this is a valid session or
     * not. A valid session matches the given username, has a valid User
     * and is not expired.
     *
     * @param username the username to validate against
     * @return boolean indicating whether the session was validated or not.
     */

    public boolean isValid (String username)
    {
        // The checks run in order, so mUser is known to be non-null before mUser.isValid() is
        // called.
        return matchesUsername (username) &&
               mUser != null && 
               !isExpired() && 
               mUser.isValid ();
    }

    /**
     * Is this user allowed to do this privileged action?
     */

    public boolean userHasPrivilege (Privilege priv)
    {
        return (mUser != null && mUser.hasPrivilege (priv));
    }

    /**
     * Checks that all the necessary information is present to save
     * a session. In particular, the user, username, session ID and
     * mSessionType must be non-null and mTimeout must be != -1.
     */

    public void checkSave ()
    {
        // Only the first missing field is reported. The create and access times are not checked.
        if (mUser == null)
            throw new IllegalStateException ("cannot save session: mUser == null");
        else if (mUsername == null)
            throw new IllegalStateException ("cannot save session: mUsername == null");
        else if (mSessionId == null)
            throw new IllegalStateException ("cannot save session: mSessionId == null");
        else if (mSessionType == null)
            throw new IllegalStateException ("cannot save session: mSessionType == null");
        else if (mTimeout == -1)
            throw new IllegalStateException ("cannot save session: mTimeout == -1");
    }

    // -- static methods --

    /**
     * Takes a date and formats it as a string.
     *
     * @param date a date to print out
     * @return returns the date as a string in the form yyyy-MM-dd HH:mm:ss.SSS
     */

    public static String formatDate (Date date)
    {
        if (date == null)
            return null;
        synchronized (mDateFormatter)
        {
            return mDateFormatter.format (date);
        }
    }

    /**
     * Returns a session ID from a session, or null if the session
     * is null.
     * 
     * @param session
     *            session object
     * @return the session ID of this session, or null if session is null
     */

    public static String getSessionId (Session session)
    {
        return session == null ? null : session.getSessionId ();
    }

    /**
     * Creates a session for the given user, generating a session ID
     * if none is given, with create and access times set to now.
     */

    public static Session createSession (User user, String sessionId)
    {
        // Passes a null database host, so the caller must set one separately. The session type and
        // timeout stay unset, and checkSave rejects the session until they are set.
        Session session = new Session (user, sessionId, null);
        if (sessionId == null)
            session.generateSessionId ();
        // Uses one Date for both fields, so the create and access times start out equal and share
        // the same object.
        Date now = new Date();
        session.setCreateTime (now);
        session.setAccessTime (now);
        return session;
    }
}
// end of Session class
