/*
 * Saves and loads one server URL entry in a Preferences node under four fixed keys. load fills
 * missing keys with defaults (empty organizations, "-" for the URL, not default). It passes on the
 * MalformedURLException declared by UrlEntry's constructor.
 */
package MelvaVo;

import java.net.MalformedURLException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class ServerConfigStore implements ViewerSettingKeys {
    
    private Preferences preferences;
    
    public ServerConfigStore(Preferences preferences) {
        this.preferences = preferences;
    }
    
    private String getDefaultOrganization() {
        return preferences.get("Default Organization", "");
    }
    
    private String getUserOrganization() {
        return preferences.get("User Organization", "");
    }
    
    private String getUrl() {
        return preferences.get("Url", "-");
    }
    
    private boolean isDefault() {
        return preferences.getBoolean("Is Default", false);
    }
    
    public UrlEntry load() throws MalformedURLException {
        return new UrlEntry(getDefaultOrganization(),
                            getUserOrganization(),
                            getUrl(),
                            isDefault());
    }
    
    public void save(UrlEntry entry) throws BackingStoreException {
        // Clearing first leaves the node holding exactly the four keys written below.
        preferences.clear();
        // The field and key names differ: enabled maps to "Is Default", label to "User
        // Organization", name to "Default Organization".
        preferences.putBoolean("Is Default", entry.enabled);
        preferences.put("Url", entry.url.toExternalForm());
        preferences.put("User Organization", entry.label);
        preferences.put("Default Organization", entry.name);
    }
}
