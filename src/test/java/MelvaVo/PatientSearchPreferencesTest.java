/*
 * Checks that window settings written through one PatientSearchPreferences for a user, on a test
 * node of the user preference tree, are read back by a second instance for the same user.
 */
package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

/**
 * The search tool's window settings are kept in the user's preferences and read back by the next
 * start.
 */
public class PatientSearchPreferencesTest
{
    private final Preferences root = Preferences.userRoot().node("MelvaVoTest/PatientSearchPreferencesTest");

    @After
    public void removeNodes() throws Exception
    {
        // Deletes the test node after each test so nothing stays in the user's real preferences.
        root.removeNode();
    }

    @Test
    public void windowSettingsAreSavedAndReadBack() throws Exception
    {
        PatientSearchPreferences saved = new PatientSearchPreferences(root, "alice");
        saved.setMainWindowX(0.25);
        saved.setMainWindowMaximized(true);
        root.flush();

        PatientSearchPreferences read = new PatientSearchPreferences(root, "alice");
        assertEquals(0.25, read.getMainWindowX(), 0.0);
        assertTrue(read.isMainWindowMaximized());
    }
}
