/*
 * Saves a bookmark through one ServerConfigStore and loads it through a second store on the same
 * preferences node, so the round trip goes through the stored preferences, not through store
 * state.
 */
package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

/**
 * A server bookmark saved to the preferences is read back unchanged.
 */
public class ServerConfigStoreTest
{
    /**
     * Each test instance gets its own node under the user root; it is removed after the test.
     */
    private final Preferences node = Preferences.userRoot().node("MelvaVoTest/ServerConfigStoreTest");

    @After
    public void removeNode() throws Exception
    {
        node.removeNode();
    }

    @Test
    public void bookmarkIsSavedAndReadBack() throws Exception
    {
        UrlEntry entry = new UrlEntry("Site PACS", "My PACS", "http://127.0.0.1:8080/", true);
        new ServerConfigStore(node).save(entry);

        UrlEntry loaded = new ServerConfigStore(node).load();
        assertEquals(entry, loaded);
        assertEquals("My PACS", loaded.getDisplayName());
        // The constructor's first argument is the name and the second is the display name.
        assertEquals("Site PACS", loaded.name);
        assertTrue(loaded.enabled);
    }
}
