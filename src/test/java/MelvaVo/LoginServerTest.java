package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import DataModels.UserModels.PrivilegeSet;

import SoldeRo.Gui.PacsSearchSession;
import SoldeRo.Search.SearchClient;
import SoldeRo.Search.SearchSpecification;
import SoldeRo.Search.SearchTerm;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.net.URL;
import java.util.List;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import pacsserver.PacsServer;

/**
 * The login mode against the PACS web server stand-in: the user comes from the login servlet
 * (XmlDataServlet, action getUser) with the privileges of the users file and a session, the site
 * settings from its control file; a wrong password is refused, and a session is renewed by its SID.
 * A patient search that matches nothing is an empty result, not an error.
 */
public class LoginServerTest
{
    private PacsServer server;

    @Before
    public void startServer() throws Exception
    {
        server = PacsSite.start();
    }

    @After
    public void stopServer() throws Exception
    {
        server.stop();
    }

    @Test
    public void firstLoginOnANewMachineLoadsTheUserAndTheSite() throws Exception
    {
        // a new machine: no offline features stored yet
        Preferences.userRoot().node("Syrobex Medical Systems/Clinical Viewer/System").remove("MelvaVo Offline Features");
        ViewerSession session = PacsSite.session(server, PacsSite.PASSWORD);
        assertEquals(ResponseCode.OK, session.loadUserInfo());
        assertTrue(session.user.getPrivileges().getPrivilegeList().contains(PrivilegeSet.AUTOMATIC_LOGIN));
        assertNotNull(session.sessionId);
        SiteDefaultsLoader.loadSiteDefaults(session);
        assertEquals(pacsserver.PacsServer.SEARCH_SERVLET,
            ((PacsSearchSession) session.searchSession).getSiteConfiguration().getSearchServletPath());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception
    {
        assertEquals(ResponseCode.INVALID_USERNAME_PASSWORD, PacsSite.session(server, "guess").loadUserInfo());
    }

    @Test
    public void sessionIsRenewedByItsSid() throws Exception
    {
        ViewerSession session = PacsSite.login(server);
        URL baseUrl = new URL(PacsSite.baseUrl(server));
        UserLoader loader = new UserLoader();
        // A live SID renews the session without the password.
        assertNotNull(loader.loadUser(baseUrl, "/XmlDataServlet/XmlDataServlet.Execute", PacsSite.USER, session.sessionId, null, "MelvaVo_test"));
        // An unknown SID returns no user and leaves the reason in loadStatus.
        assertNull(loader.loadUser(baseUrl, "/XmlDataServlet/XmlDataServlet.Execute", PacsSite.USER, "expired", null, "MelvaVo_test"));
        assertEquals(ResponseCode.SID_AUTHENTICATION_ERROR, loader.loadStatus);
    }

    @Test
    public void searchThatMatchesNothingFindsNoStudies() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        SearchSpecification spec = new SearchSpecification();
        spec.addSearchTerm(new SearchTerm("NOSUCH", "EQUALS", "sf0", "comparator0"));
        SearchClient client = LoginModeJobsTest.login(server).searchSession.createSearchClient();
        client.setSearchSpecification(spec);
        client.performSearch();
        // The server's error details become the message if the result code is not OK.
        assertEquals(client.getErrorDetails(), SearchClient.ResultCode.OK, client.getResultCode());
        assertEquals(0, client.getSearchResults().size());
    }

    /**
     * The login window asks again after a wrong password and logs in with the right one; hiding
     * and closing it throw nothing on the event thread.
     */
    @Test
    public void theLoginWindowHidesAndClosesWithoutError() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // A Vector, because the handler may add errors from the event thread while this thread
        // reads the list.
        final List errors = new Vector();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler sees exceptions that escape the event thread and other threads, so
        // errors from hiding or closing the window are recorded.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                errors.add(e);
            }
        });
        final SessionConnectionHandler handler = new SessionConnectionHandler(new ArgumentParser(new String[] {
            "-baseURL:" + PacsSite.baseUrl(server), "-user:" + PacsSite.USER}), false, true, null, null);
        Thread login = new Thread() {
            public void run() {
                handler.login();
            }
        };
        try {
            login.start();
            answerLogin("guess");
            answerLogin(PacsSite.PASSWORD);
            // Waits at most 30 s for the login thread to finish.
            login.join(30000);
            // This empty runnable runs only after the events queued before it, so errors from
            // hiding and closing the window are recorded before the check.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        } finally {
            // Restored in finally so later tests keep the earlier handler even when this one
            // fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing the string form shows any recorded exception in the failure message.
        assertEquals("[]", errors.toString());
        assertNotNull(handler.session.sessionId);
    }

    /**
     * Types the password into the login window and clicks its OK, once it has shown for a poll:
     * the option pane resets its answer when its dialog's shown event comes, which may follow the
     * showing flag.
     */
    private static void answerLogin(final String password) throws Exception
    {
        final boolean[] done = { false };
        final Window[] shown = { null };
        // Polls up to 200 × 50 ms = 10 s; shown is new for each call, so each answer waits for a
        // dialog to show again.
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Window w : Window.getWindows()) {
                        // The first poll that sees the dialog only records it. The password is
                        // typed and OK clicked on a later poll, and only if the same window is
                        // still showing.
                        if (w instanceof JDialog && w.isShowing() && "Login".equals(((JDialog) w).getTitle()) && shown[0] != w) {
                            shown[0] = w;
                        } else if (w == shown[0] && w.isShowing()) {
                            MarkupJobsTest.components(JPasswordField.class, w).get(0).setText(password);
                            for (JButton b : MarkupJobsTest.components(JButton.class, w)) {
                                if ("OK".equals(b.getText())) {
                                    done[0] = true;
                                    b.doClick();
                                }
                            }
                        }
                    }
                }
            });
        }
        assertTrue(done[0]);
    }
}
