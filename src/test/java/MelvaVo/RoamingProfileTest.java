package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DataModels.UserModels.SessionIdProvider;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;

import java.awt.GraphicsEnvironment;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import pacsserver.PacsServices;

/**
 * The user's preferences at login roam with the user: a general setting saved on one machine is
 * written to the user's roaming profile on the PACS stand-in, shows in Utilities' profile manager,
 * and is read back from the profile on a machine with no local preferences. The layout
 * category's template is chosen by monitor, so the test skips without a display.
 */
public class RoamingProfileTest
{
    private static final String USER = "roaming-profile-test";

    private HttpServer server;

    @After
    public void stop() throws Exception
    {
        // Cleans up only when the test got as far as creating a server, so a skipped run leaves
        // the preferences alone.
        if (server != null) {
            server.stop(0);
            clearLocalPreferences();
        }
    }

    private static void clearLocalPreferences() throws Exception
    {
        // Removes the user's local node and flushes it, so the next login finds no local
        // preferences.
        UserPreferenceUtilities.getUserPreferences(USER).removeNode();
        Preferences.userRoot().flush();
    }

    /** The preferences as ViewerSession.initPreferences opens them at login. */
    private ModalityToolConfig login() throws Exception
    {
        Map matchers = new HashMap();
        // The general template is matched by role (here none), the layout template by monitor; the
        // monitor matching is why the test needs a display.
        matchers.put(ViewerSettingKeys.generalCategory, new RoleTemplateMatcher(Collections.EMPTY_LIST));
        matchers.put(ViewerSettingKeys.layoutCategory, new MonitorTemplateFinder());
        RoamingProfileServiceProvider provider = new RoamingProfileServiceProvider(
            new URL("http://127.0.0.1:" + server.getAddress().getPort()), USER, new SessionIdProvider() {
                public String getSessionId()
                {
                    // A fixed session id; the test only needs a value to send with the profile
                    // requests.
                    return "SID-1";
                }
            });
        return ModalityToolConfig.create(provider, Collections.EMPTY_MAP, ModalityToolConfig.loadSiteDefaults(USER),
            matchers, USER, null);
    }

    @Test
    public void aGeneralSettingFollowsTheUserToAnotherMachine() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Cleared first, so values left by an earlier run cannot make the read-back pass.
        clearLocalPreferences();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        PacsServices.register(server, null);
        server.start();

        ModalityToolConfig config = login();
        config.setToolbarLocation("WEST");
        ViewerSession session = new ViewerSession(new URL("http://127.0.0.1/"));
        session.preferenceStore = config;
        ProfileIdentifier general = new RoamingProfileManager(session).findProfileByCategory(ViewerSettingKeys.generalCategory);
        assertEquals(RoamingProfileResolver.DEFAULT_NAME, general.getProfileName());
        assertTrue(new RoamingProfileManager(session).listProfiles().containsProfileIdentifier(general));

        // Clearing again stands for the other machine: "WEST" can then only come from the roaming
        // profile.
        clearLocalPreferences();
        assertEquals("WEST", login().getToolbarLocation());
    }
}
