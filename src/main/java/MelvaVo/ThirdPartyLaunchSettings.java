/*
 * Stores the client path, user name, password, host name and port for launching an external
 * client, all in one preference node of the session. Every getter reloads all five values from
 * that node. The first getter call on an instance also moves any values found under the legacy
 * "/View3D" node into this node and deletes them from the legacy node. Every setter changes one
 * field and immediately writes all non-null fields back.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import java.util.prefs.BackingStoreException;

public final class ThirdPartyLaunchSettings extends BasePreference
{
    public static final String CLIENT_PATH_KEY = "clientpath";

    public static final String USERNAME_KEY = "username";
    public static final String PASSWORD_KEY = "password";
    public static final String HOSTNAME_KEY = "hostname";
    public static final String PORT_KEY = "port";
    
    /**
     * Cleared after the first ensureLoaded whether or not anything was migrated, so migration is
     * attempted once per instance.
     */
    private boolean needsMigration = true;

    private String clientPath;
    private String username;
    private String password;
    private String hostname;
    private String port;
    
    public ThirdPartyLaunchSettings(ViewerSession session)
    {
        super(session);
    }
    
    /**
     * A null value leaves the stored entry alone, so fields that were never loaded or set cannot
     * erase saved data.
     */
    private static void putIfNotNull(PreferenceNode2 registryNode, String key, String value)
    {
        if (value != null) {
            String current = registryNode.getString(key, (String)null);
            registryNode.putStringIfChanged(key, value, current);
        }
    }

    private PreferenceNode2 getRegistryPrefs()
    {
        return super.session.preferenceStore.getNode("/Launch3rdParty/AquariusNet");
    }

    /**
     * Writes all five fields, not just the changed one. A setter called before any getter finds
     * the other fields still null, so only its own value is written.
     */
    public final void saveSettings()
    {
        PreferenceNode2 prefs = getRegistryPrefs();
        putIfNotNull(prefs, CLIENT_PATH_KEY, clientPath);
        putIfNotNull(prefs, USERNAME_KEY, username);
        putIfNotNull(prefs, PASSWORD_KEY, password);
        putIfNotNull(prefs, HOSTNAME_KEY, hostname);
        putIfNotNull(prefs, PORT_KEY, port);
    }

    /**
     * Missing keys fall back to a default client path and port "1200"; the other three fields
     * become null.
     */
    private void loadSettings(PreferenceNode2 registryNode)
    {
        clientPath = registryNode.getString(CLIENT_PATH_KEY, "C:\\aqnetclient\\aquariusnetviewer.exe");
        username = registryNode.getString(USERNAME_KEY, (String)null);
        password = registryNode.getString(PASSWORD_KEY, (String)null);
        hostname = registryNode.getString(HOSTNAME_KEY, (String)null);
        port = registryNode.getString(PORT_KEY, "1200");
    }
    
    /**
     * A backing-store error while checking for the legacy node is treated like a missing node. If
     * all five legacy values are blank, nothing happens. Otherwise they are copied into the
     * fields, saved to the current node and removed from the legacy node, so a later migration
     * finds nothing.
     */
    private void migrateLegacySettings()
    {
        try {
            if (!UserPreferenceUtilities.userNodeExists(super.session.username, "/View3D")) {
                return;
            }
        } catch (BackingStoreException e) {
            return;
        }
        
        PreferenceNode2 legacy = super.session.preferenceStore.getNode("/View3D");
        
        if (StringCheck.isStringBlank(legacy.getString(CLIENT_PATH_KEY, (String)null))
                && StringCheck.isStringBlank(legacy.getString(USERNAME_KEY, (String)null))
                && StringCheck.isStringBlank(legacy.getString(PASSWORD_KEY, (String)null))
                && StringCheck.isStringBlank(legacy.getString(HOSTNAME_KEY, (String)null))
                && StringCheck.isStringBlank(legacy.getString(PORT_KEY, (String)null))) {
            return;
        }
        
        loadSettings(legacy);
        saveSettings();
        legacy.removeKey(CLIENT_PATH_KEY);
        legacy.removeKey(USERNAME_KEY);
        legacy.removeKey(PASSWORD_KEY);
        legacy.removeKey(HOSTNAME_KEY);
        legacy.removeKey(PORT_KEY);
    }
    
    /**
     * Reloading on every call replaces field values with the stored ones. Setters save right away,
     * so any non-null value they set is kept.
     */
    private void ensureLoaded()
    {
        if (needsMigration) {
            migrateLegacySettings();
            needsMigration = false;
        }
        PreferenceNode2 registryNode = getRegistryPrefs();
        loadSettings(registryNode);
    }

    /**
     * Because defaults fill in the path and port, a fresh store counts as configured once
     * username, password and hostname are non-blank.
     */
    public final boolean isConfigured()
    {
        ensureLoaded();
        return !StringCheck.isStringBlank(clientPath) &&
                !StringCheck.isStringBlank(username) &&
                !StringCheck.isStringBlank(password) &&
                !StringCheck.isStringBlank(hostname) &&
                !StringCheck.isStringBlank(port);
    }

    public final String getClientPath()
    {
        ensureLoaded();
        return clientPath;
    }

    public final String getHostname()
    {
        ensureLoaded();
        return hostname;
    }

    public final String getPassword()
    {
        ensureLoaded();
        return password;
    }

    public final String getPort()
    {
        ensureLoaded();
        return port;
    }

    public final String getUsername()
    {
        ensureLoaded();
        return username;
    }

    public final void setClientPath(String clientPath)
    {
        this.clientPath = clientPath;
        saveSettings();
    }

    public final void setHostname(String hostname)
    {
        this.hostname = hostname;
        saveSettings();
    }

    public final void setPassword(String password)
    {
        this.password = password;
        saveSettings();
    }

    public final void setPort(String port)
    {
        this.port = port;
        saveSettings();
    }

    public final void setUsername(String username)
    {
        this.username = username;
        saveSettings();
    }
}
