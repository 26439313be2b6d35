/*
 * Completes a login by creating a new viewer session or by reusing one already open for the same
 * host and user. A new session is built step by step: site defaults or a control file, report
 * session, user information, preferences, search settings, privileges, workspace, and then the
 * tool set on the event thread. A reused session keeps, takes or renews its SID depending on the
 * arguments and the interactive flag. Both paths close the login view and record the session, and
 * handleFailedLogin removes the session only if this handler created it.
 */
package MelvaVo;

import LandeNor.ControlFile;

import UserXml.XmlUser;

import java.awt.EventQueue;
import java.util.List;

public class SessionConnectionHandler extends LoginFlow
{
    /**
     * Step codes passed to showStatusCode for the authenticate and create-session stages.
     */
    private static final int STEP_AUTHENTICATE = 1;
    private static final int STEP_CREATE_SESSION = 6;

    /**
     * Set true just before a new session is built, so a failure after that point lets
     * handleFailedLogin remove it.
     */
    private boolean sessionCreated = false;
    private boolean forceNewSession;
    private ControlFile controlFile;
    private XmlUser xmlUser;
    private final boolean interactive;

    public SessionConnectionHandler( ArgumentParser parser )
    {
        // Interactive, reuse allowed, no preset user and no control file, so site defaults are
        // loaded rather than applied from a file.
        this( parser, true, false, null, null );
    }
    
    public SessionConnectionHandler( ArgumentParser parser, boolean interactive, boolean forceNewSession,
                                     XmlUser xmlUser, ControlFile controlFile )
    {
        super( parser, interactive );
        this.interactive = interactive;
        this.forceNewSession = forceNewSession;
        this.xmlUser = xmlUser;
        this.controlFile = controlFile;
    }

    public final boolean canLogin()
    {
        List existingSessions = ViewerRegistry.getInstance().findViewers( parser.getHost(), parser.userName );
        boolean createdStartupException = false;
        
        DebugLog.trace("Found " + existingSessions.size() + " current IV sessions for user [" + parser.userName + "] on server [" + parser.getHost() + "] (null means wildcard).");

        // forceNewSession skips reuse even when matching sessions exist.
        if ( existingSessions.isEmpty() || forceNewSession )
        {
            DebugLog.trace("No existing sessions we can re-use, or we want to explicitly create a new session.");
            showStatusCode( STEP_CREATE_SESSION );
            sessionCreated = true;
            performLogin();

            // A null control file after performLogin is treated as a setup error, and false is
            // returned before any user information is loaded.
            if ( session.controlFile == null )
            {
                showConnectionError( session, "Session initialization error" );
                return false;
            }

            session.startReportSession();

            showStatusMessage( "Loading user information" );
            // A user passed to the constructor is applied directly instead of fetched; the fetch
            // path returns false when handleLoginStatus rejects the result.
            if ( xmlUser == null )
            {
                ResponseCode loginResult = session.loadUserInfo();
                if ( !handleLoginStatus( loginResult ) )
                {
                    return false;
                }
            }
            else
            {
                session.applyUser( xmlUser );
            }
            
            showStatusMessage( "Loading user preferences" );
            session.initPreferences( getSessionData() );

            showSessionWarning();

            loadSearchSettings();

            showStatusMessage( "Initializing features" );
            loadUserPrivileges();

            showStatusMessage( "Initializing user interface" );
            session.startWorkspace();

            Runnable applyToolSet = new Runnable()
            {
                public void run()
                {
                    session.getLayoutManager().applyToolSet();
                }
            };

            try
            {
                // Blocks until the tool set is applied; a failure is only logged and the login
                // goes on.
                EventQueue.invokeAndWait( applyToolSet );
            }
            catch ( Exception ex )
            {
                DebugLog.exception( "Caught exception " + ex + " in ConnectionHandler.createNewSession()", ex);
            }

            // Taken after startup, so errors raised during it trigger a full refresh once the
            // login finishes.
            createdStartupException = ErrorNotifier.getInstance().hasUnseen();
        }
        else
        {
            // Only the first matching session is reused.
            session = (ViewerSession)existingSessions.get(0);
            sessionCreated = false;

            ViewerRegistry.getInstance().enableLenientSsl( parser.upgradeUrl );

            // If the caller passed a dummy SID, keep the existing session's SID.
            if ( parser.isNoSession() )
            {
                DebugLog.trace("Caller passed dummy SID: will re-use existing session with its current SID.");
                parser.sid = session.sessionId;
            }
            // Not interactive, SID given or CD viewer: no new authentication.
            else if ( !interactive || parser.sid != null || parser.cdViewer )
            {
                if ( parser.sid != null )
                {
                    DebugLog.trace("Caller specified a SID.  Updating existing session.");
                }
            }
            // We don't have an explicit SID:  we need to authenticate the username/password to upgrade the SID.
            else
            {
                DebugLog.trace("Caller did not specify a SID.  Will try to authenticate the user with the username and password, and refresh the existing session.");
                
                showStatusCode( STEP_AUTHENTICATE );
                showStatusMessage( "Updating session" );

                // When the session cannot load user information, the existing SID is kept rather
                // than renewed.
                if ( !session.isLoadUserEnabled() )
                {
                    DebugLog.warn("Cannot update the existing session's SID: XmlDataServlet does not support returning the user information.");
                    parser.sid = session.sessionId;
                }
                else
                {
                    UserLoader userLoader = new UserLoader();
                    XmlUser newUser = userLoader.loadUser( parser.baseUrl,
                                                           "/XmlDataServlet/XmlDataServlet.Execute", 
                                                           parser.userName,
                                                           parser.sid,
                                                           parser.password,
                                                           ViewerSession.clientId);

                    ResponseCode newLoginStatus = userLoader.loadStatus;
                    // A user whose session id is not under unified session management is reported
                    // as OLD_SID, so handleLoginStatus decides the outcome as it does for an old
                    // SID.
                    if ( newUser != null && !newUser.getSessionId().isUnifiedSessionManagement() )
                        newLoginStatus = ResponseCode.OLD_SID;
                    
                    if ( !handleLoginStatus( newLoginStatus ) )
                    {
                        DebugLog.warn("Unable to authenticate the user; LoadUserResult = " + newLoginStatus);
                        return false;
                    }

                    String newSid = newUser.getSessionId().getValue();
                    DebugLog.trace("Successfully authenticated the user. Will update existing session with new SID.");
                    parser.sid = newSid;
                }
            }

            // Saved only on the reuse path.
            saveSessionSettings();
        }

        disposeLoginView();
        recordSession();

        if ( createdStartupException )
        {
            Runnable refresh = new Runnable()
            {
                public void run()
                {
                    session.refreshAll( true );
                }
            };
            EventQueue.invokeLater( refresh );
        }

        return true;
    }

    public final void onLoginCancelled()
    {
        // Exits only when no viewer remains open; otherwise the existing viewers stay.
        List list = ViewerRegistry.getInstance().copyViewers();
        if ( list.isEmpty() )
        {
            ExitAction.exitApplication();
        }
    }

    /**
     * Removes the session again if this handler created it.
     */
    public void handleFailedLogin()
    {
        if ( sessionCreated )
        {
            ViewerRegistry.getInstance().removeViewer( session );
        }
    }

    private void performLogin()
    {
        createSession();

        showStatusMessage( "Setup SSL" );
        // Uses the new session's login URL, while the reuse path uses the arguments' upgrade URL.
        ViewerRegistry.getInstance().enableLenientSsl( session.loginUrl );
        
        showStatusMessage( "Loading PACS configuration" );

        // A given control file replaces the site defaults load.
        if ( controlFile == null )
        {
            SiteDefaultsLoader.loadSiteDefaults( session );
        }
        else
        {
            SiteDefaultsLoader.applyControlFile( session, controlFile );
        }
    }
}
