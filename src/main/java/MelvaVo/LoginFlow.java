/*
 * Drives the viewer's login. It first tries saved credentials, then a standalone or base-URL
 * login, and otherwise loops on a login prompt until the login succeeds or is cancelled. Each path
 * loads URL, user and password into the argument parser. attemptLogin then asks the subclass's
 * canLogin: success saves the login through the viewer mode, and failure hides the view and calls
 * handleFailedLogin. The remaining public methods are steps a caller runs afterwards, such as
 * creating the session, loading privileges and search settings, and mapping response codes to
 * messages. All of these write to the shared loginView, mostly through invokeNowOrLater.
 */
package MelvaVo;

import DataModels.UserModels.PrivilegeSet;

import GuiUtilities.Event.EventQueueUtilities;

import StringUtilities.PrintfFormat;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public abstract class LoginFlow
{
    public final ArgumentParser parser;
    /**
     * When false, performLogin ignores stored auto-login credentials.
     */
    private final boolean useSavedLogin;

    public ViewerSession session;

    public ColorScheme colorScheme;
    public ServerCredentials savedCredentials;
    public ProgressView loginView;
    private ViewerMode viewerMode;
    private ConfigApplier configApplier;
    /**
     * Set separately on each login path. It is true for an HTTP URL from saved credentials, true
     * outside standalone mode, false in standalone mode, and the inverse of a prompted request's
     * shared flag. saveSessionSettings reads it.
     */
    public boolean sessionNew;

    /**
     * Messages for credential failures, keyed by response code and using <br> line breaks.
     * buildLoginFailure reads them for codes that have no dedicated builder.
     */
    private static Map messagesByCode = new HashMap();
    static
    {
        messagesByCode.put(ResponseCode.MAC_AUTHENTICATION_ERROR, "Invalid username or MAC address.");
        messagesByCode.put(ResponseCode.SID_AUTHENTICATION_ERROR, "Invalid session ID. Your session may have expired.<br>Please re-login and try again.");
        messagesByCode.put(ResponseCode.PASSWORD_AUTHENTICATION_ERROR, "Login failure (invalid username or password?)");
        messagesByCode.put(ResponseCode.INVALID_USERNAME_PASSWORD, "Invalid username or password.");
        messagesByCode.put(ResponseCode.ACCOUNT_EXPIRED, "Your account has expired.<br>Please contact your PACS administrator for assistance.");
        messagesByCode.put(ResponseCode.NEW_ACCOUNT, "Your account has not been approved yet.<br>Please contact your PACS administrator for assistance.");
        messagesByCode.put(ResponseCode.MAX_FAILURES, "Too many failed login attempts.<br>Please contact your PACS administrator for assistance.");
        messagesByCode.put(ResponseCode.LOCKED_ACCOUNT, "Your account has been locked.<br>Please contact your PACS administrator for assistance.");
    }

    /**
     * Builds the viewer mode and config applier from the parser at construction, so later steps
     * share one mode.
     */
    public LoginFlow(ArgumentParser p, boolean saved)
    {
        this.parser = p;
        useSavedLogin = saved;
        DefaultPacsUrlLoader.registerDefaultPacsUrl();
        this.viewerMode = ViewerMode.createMode(parser);
        this.configApplier = viewerMode.createSearcher(parser);

    }

    public LoginFlow(ArgumentParser p)
    {
        this(p, true);
    }
    
    /**
     * The finally block disposes any progress view, even when the login throws.
     */
    public final void login()
    {
        try
        {
            performLogin();
        }
        finally
        {
            if (loginView != null)
            {
                disposeLoginView();
            }
        }
    }

    /**
     * Stops at the first path that succeeds. Any failure on the saved-credential or base-URL path
     * falls through to the prompt loop below.
     */
    private void performLogin()
    {
        savedCredentials = null;
        ServerCredentials creds = (useSavedLogin ? loadSavedLogin() : null);
        // Saved credentials are only used when the mode reports no sources; otherwise the access
        // checks below apply.
        if (creds != null && viewerMode.hasNoSources() == true)
        {
            sessionNew = (ViewerMode.isHttpUrl(creds.url));
            loginView = createLoginView();
            savedCredentials = creds;
            // Both steps must succeed. A parse failure or a rejected login drops to the prompt
            // loop.
            if (loginWithSavedSession(creds) && attemptLogin(null))
            {
                return;
            }
        }
        else
        {
            // The standalone and base-URL paths run only when the mode reports no access.
            if (viewerMode.hasAccess() == false)
            {
                if (this.parser.standalone)
                {
                    sessionNew = false;
                    URL url = StandaloneViewer.buildJarUrl();
                    // Without a standalone URL the flow continues to the base-URL attempt or the
                    // prompt.
                    if (url != null)
                    {
                        Bookmark licenseLogin = new Bookmark(url, this.parser.userName, "none", false);
                        loginWithRequest(licenseLogin);
                    }
                    else
                    {
                        DebugLog.warn("Unable to get standalone URL.  Login screen will be displayed");
                    }
                }
                else
                {
                    sessionNew = true;
                }
    
                // A base URL from the arguments gets one automatic attempt before the user is
                // prompted.
                if (this.parser.baseUrl != null)
                {
                    loginView = createLoginView();
                    if (attemptLogin(getDefaultUser()))
                    {
                        return;
                    }
                }
            }
        }

        Bookmark request;
        // Repeats until a prompted login passes both the parse and canLogin; a null request means
        // the user cancelled.
        while (true)
        {
            request = promptLogin();
            if (request == null)
            {
                onLoginCancelled();
                return;
            }
    
            sessionNew = (request.shared == false);
            // Uses the same object the prompt came from, so status and error messages appear in
            // the login form.
            loginView = getLoginView();
            DebugLog.trace("Obtained login information from LoginFrame: " + request.toString());
            
            if (loginWithRequest(request))
            {
                if (attemptLogin(request.source))
                {
                    break;
                }
            }
        }
    }
    
    /**
     * Wraps parser.baseUrl in an entry, but substitutes the stored default bookmark when it is
     * equal, so that bookmark's own details are kept. Returns null when there is no base URL.
     */
    private UrlEntry getDefaultUser()
    {
        UrlEntry currentEntry = null;
        if (parser.baseUrl != null)
        {
            UrlEntry defaultEntry = ViewerPreferences.getInstance().launcherSettings.getDefaultBookmark();
            currentEntry = new UrlEntry("", parser.baseUrl, false);
            if (defaultEntry != null)
            {
                if (currentEntry.equals(defaultEntry) == true)
                {
                    currentEntry = defaultEntry;
                }   
            }
        }
        return currentEntry;
    }

    /**
     * On success the login is saved with the entry it came from, which is null for the
     * saved-credential path.
     */
    private boolean attemptLogin(UrlEntry source)
    {
        if (false == canLogin())
        {
            showLoginForm();
            handleFailedLogin();
            return false;
        }
        else
        {
            saveLogin(source);
            return true;
        }
    }

    private boolean loginWithSavedSession(ServerCredentials creds)
    {
        return applyLoginInfo(creds.url, creds.login, creds.password);
    }

    private boolean loginWithRequest(Bookmark request)
    {
        return applyLoginInfo(request.source.url, request.username, request.password);
    }

    /**
     * A parse failure is logged, shown on loginView and reported as false, which leads the caller
     * to prompt again.
     */
    private boolean applyLoginInfo(URL url, String username, String password)
    {
        try
        {
            parser.changeSession(url, username, password);
        }
        catch (ArgumentParseException e)
        {
            DebugLog.exception("Error parsing login information (this should never happen)", e);
            showError("Login failed", "Error parsing login information");
            return false;
        }

        return true;
    }

    public static ServerCredentials loadSavedLogin()
    {
        return ViewerPreferences.getInstance().launcherSettings.loadAutoLogin();
    }

    public static ProgressView createLoginView()
    {
        return new SplashScreen();
    }

    public final Bookmark promptLogin()
    {
        // A null return means the user cancelled; performLogin treats it that way.
        ColorScheme loginView = fetchLoginInfo();
        return ColorScheme.promptLogin(loginView);
    }
    
    /**
     * Creates the login form lazily on the event dispatch thread and reuses it afterwards. Because
     * of invokeAndWait it must not first be called on that thread, where invokeAndWait throws an
     * Error. Checked failures from invokeAndWait are wrapped.
     */
    private ColorScheme fetchLoginInfo()
    {
        if (colorScheme == null)
        {
            try
            {
                DefaultPacsUrlLoader.registerDefaultPacsUrl();
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public final void run()
                    {
                        colorScheme = getSessionManager(LoginFlow.this).createSession();
                    }
                });
            }
            catch (Exception e)
            {
                throw new WrappedException(e);
            }
        }
        return colorScheme;
    }
    
    public final ProgressView getLoginView()
    {
        return fetchLoginInfo();
    }

    public final RoamingProfileServiceProvider getSessionData()
    {
        return viewerMode.createOverlay(session);
    }

    /**
     * Returns true for OK or UNSUPPORTED. Otherwise it shows an error and returns false: OLD_SID
     * gives the session error, and server, data, URL and unknown errors give the user-load error.
     * Any other code clears the stored auto-login when saved credentials were used, so a bad saved
     * password is not retried on the next start. Needs session and loginView to be set.
     */
    public final boolean handleLoginStatus(ResponseCode status)
    {
        LoginFailure error;
        if (status == ResponseCode.UNSUPPORTED || status == ResponseCode.OK)
        {
            return true;
        }
        else if (status == ResponseCode.INVALID_URL || status == ResponseCode.DATA_ERROR
            || status == ResponseCode.SERVER_ERROR || status == ResponseCode.UNKNOWN_ERROR)
        {
            error = buildUserLoadError();
        }
        else if (status == ResponseCode.OLD_SID)
        {
            error = buildSessionError();
        }
        else
        {
            if (savedCredentials != null)
            {
                ViewerPreferences.getInstance().launcherSettings.clearAutoLogin();
            }

            error = buildLoginFailure(status);
        }

        showError(LoginFailure.getTitle(error), LoginFailure.getMessage(error));

        return false;
    }

    private void showError(String title, String message)
    {
        loginView.setStatus(title, message);
    }

    private LoginFailure buildUserLoadError()
    {
        String title = "Error loading user information";
        String msg = "Failed to load user " + session.username + " on server " + session.getHost() + ".<br>"
                + "Please contact your PACS administrator for assistance.";
        return new LoginFailure(title, msg);
    }

    private LoginFailure buildSessionError()
    {
        String title = "Error creating a new session";
        String msg = "Server " + session.getHost() + " does not return valid session IDs.<br>"
                + "Please contact your PACS administrator for assistance.";
        return new LoginFailure(title, msg);
    }

    /**
     * An expired password gets a link resolved against the server URL. Its colour is the RGB part
     * of the link colour as six hex digits: 0xFF3366CC masked to 0x3366CC prints "3366cc". Codes
     * missing from the table fall back to a generic message.
     */
    private LoginFailure buildLoginFailure(ResponseCode status)
    {
        String title = "Login failure";
        String msg;
        if (status == ResponseCode.PASSWORD_EXPIRED)
        {
            URL url;
            try
            {
                url = new URL(session.serverUrl, "/InteleBrowser/app");
            }
            catch (MalformedURLException e)
            {
                throw new WrappedException(e);
            }

            Color rgb = ColorScheme.LINK_COLOUR;
            PrintfFormat format = new PrintfFormat("%06x");
            String color = format.sprintf(rgb.getRGB() & 0x00ffffff);
            assert color.length() == 6;

            msg = "Your password has expired.<br>" + "Please <a style=\"color: #" + color + '"' + " href=\"" + url
                    + "\">" + "login to InteleBrowser</a> to change it.";
        }
        else
        {
            msg = (String)messagesByCode.get(status);
            if (msg == null)
            {
                msg = "Unknown authentication error";
            }
        }

        return new LoginFailure(title, msg);
    }

    /**
     * Shows the host in the message, so session must already point at the server.
     */
    public final void showConnectionError(ViewerSession session, String title)
    {
        String msg = "Error connecting to PACS server: " + session.getHost() + "\n"
                + "Please check the URL and your firewall and VPN settings, and then "
                + "contact your PACS administrator for assistance.";
        showError(title, msg);
    }

    public void saveLogin(UrlEntry source)
    {
        viewerMode.configureWith(session, source);
    }

    /**
     * Hook run when the prompt is cancelled; it does nothing by default.
     */
    public void onLoginCancelled()
    {
    }

    /**
     * Decides whether the credentials now loaded into the parser are accepted. handleFailedLogin
     * runs after a rejection, once the progress view is hidden.
     */
    public abstract boolean canLogin();
    public abstract void handleFailedLogin();

    /**
     * Builds the session from parser.baseUrl and applies mode settings using sessionNew, so it
     * belongs after login.
     */
    public final void createSession()
    {
        session = new ViewerSession(parser.baseUrl);
        saveSessionSettings();
        ViewerRegistry.getInstance().addViewer(session);
    }

    public final void recordSession()
    {
        configApplier.applyTo(session);
    }

    public final boolean isSessionNew()
    {
        return sessionNew;
    }
    
    public final void saveSessionSettings()
    {
        viewerMode.configure(session, sessionNew);
    }

    /**
     * Search launches stay pending unless the user's privileges contain DISABLE_SEARCH_TOOL.
     */
    public final void loadUserPrivileges()
    {
        Collection userSettings = viewerMode.getUserPrivileges(session.user);

        session.initSiteConfiguration(viewerMode.isLicensed(), viewerMode.isReadOnly(), viewerMode.requiresLogin(), userSettings);
        session.pendingLaunch = (userSettings.contains(PrivilegeSet.DISABLE_SEARCH_TOOL) == false);
    }

    /**
     * When the mode supplies no data source, the store and the session's active context are left
     * unchanged.
     */
    public final void loadSearchSettings()
    {
        DataSource dataSource = viewerMode.getDataSource(session);
        if (dataSource != null)
        {
            DataSourceManager store = ViewerDataModel.getInstance().getDataStore();
            store.addItem(dataSource);
            session.activeContext = dataSource;
        }
    }

    /**
     * Does nothing unless user loading is enabled. The dialog's parent is the frame around the
     * login view, or the JOptionPane root frame when that window is not a Frame.
     */
    public final void showSessionWarning()
    {
        if (!session.loadUserEnabled)
        {
            return;
        }

        Frame parent;
        Window window = SwingUtilities.getWindowAncestor(loginView.getComponent());
        if (window instanceof Frame)
        {
            parent = (Frame)window;
        }
        else
        {
            parent = JOptionPane.getRootFrame();
        }

        UserExpiryInfo expiry = new UserExpiryInfo(session.user, session.serverUrl);
        if (expiry.isExpiring())
        {
            new AccountStatusDialog(expiry, parent).setVisible(true);
        }
    }

    /**
     * Captured as final so the runnable can apply the value on the event queue.
     */
    public final void showStatusCode(final int progress)
    {
        EventQueueUtilities.invokeNowOrLater(new Runnable()
        {
            public final void run()
            {
                loginView.setProgress(progress);
            }
        });
    }

    public final void showStatusMessage(final String message)
    {
        EventQueueUtilities.invokeNowOrLater(new Runnable()
        {
            public final void run()
            {
                loginView.setMessage(message);
            }
        });
    }

    public final void disposeLoginView()
    {
        EventQueueUtilities.invokeNowOrLater(new Runnable()
        {
            public final void run()
            {
                loginView.dispose();
            }
        });
    }

    /**
     * attemptLogin calls this before handleFailedLogin, so the progress view is hidden when a
     * login is rejected.
     */
    public final void showLoginForm()
    {
        EventQueueUtilities.invokeNowOrLater(new Runnable()
        {
            public final void run()
            {
                loginView.hide();
            }
        }); 
    }

    public final void closeSession()
    {
        SiteDefaultsLoader.loadSiteDefaults(session);
    }

    /**
     * Static accessor that the anonymous runnable in fetchLoginInfo uses to reach the private
     * viewer mode.
     */
    public static ViewerMode getSessionManager(LoginFlow flow)
    {
        return flow.viewerMode;
    }
}
