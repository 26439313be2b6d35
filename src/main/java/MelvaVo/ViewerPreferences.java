/*
 * A single, eagerly created instance opens a fixed set of nodes under one user-root path, plus a
 * DataDirConfig, and its accessors read and write those. The data directory and watermark setters
 * write the settings file whenever it exists and always write the preference node. Their getters
 * read the file only when it exists and is valid, and otherwise read the node with a default. The
 * file is loaded or stored only through loadSettingsFile and saveSettingsFile, and only when it
 * exists. Proxy hosts are kept as one child node per host name.
 */
package MelvaVo;

import DataModels.UserModels.Privilege;
import DataModels.UserModels.PrivilegeSet;

import DataStructures.CollectionUtilities;

import FileUtilities.FileOperations;
import FileUtilities.PropertiesFile;

import GuiUtilities.Util.MissingPreferenceException;
import GuiUtilities.Util.PreferenceUtilities;

import LandeNor.DebugManager;

import StringUtilities.StringJoin;
import StringUtilities.StringSplit;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

/*-------------------------------------------------------------------------------------
Saves and retrieves the viewer's system settings, kept in the user preference tree and,
for the storage settings, in the data directory settings file when one exists.
-------------------------------------------------------------------------------------*/
public final class ViewerPreferences implements ViewerSettingKeys
{
    private static final String SETTINGS_ROOT_PATH =
        "Syrobex Medical Systems/Clinical Viewer/System";

    /**
     * Created when the class loads. The constructor is private, so getInstance always returns this
     * object.
     */
    private static ViewerPreferences instance = new ViewerPreferences();

    private final Preferences rootNode;
    private final Preferences storageNode;
    private final Preferences proxyHostsNode;

    public final UserPreferences launcherSettings;

    private final DataDirConfig settingsFile;

    private final Preferences intelePacsNode;
    private final Preferences searchFormNode;
    private final Preferences modalityQueryNode;

    public static ViewerPreferences getInstance()
    {
        return instance;
    }

    private ViewerPreferences()
    {
        // Preferences.node creates any missing node on the path, so first use on a machine needs
        // no setup.
        rootNode = Preferences.userRoot().node(SETTINGS_ROOT_PATH);
        storageNode = rootNode.node("Storage");
        proxyHostsNode = rootNode.node("WaveletProxyManagerHosts");
        launcherSettings = new UserPreferences(rootNode.node("Launcher"));
        settingsFile = new DataDirConfig();

        intelePacsNode = rootNode.node("IntelePACS Configuration");
        searchFormNode = intelePacsNode.node("SEARCH_FORM_ENGLISH");
        modalityQueryNode = intelePacsNode.node("MODALITY_QUERY");
    }

    public final void setSearchFormSection(Map searchFormMap) throws BackingStoreException
    {
        // A null section only logs a warning and leaves previously stored values as they were.
        if (searchFormMap != null) {
            PreferenceUtilities.setMap(searchFormMap, searchFormNode);
        } else {
            DebugLog.warn("[SEARCH_FORM_ENGLISH] section not found in IntelePACS control file.");
        }
    }

    public final void setModalityQuerySection(Map modalityQueryMap) throws BackingStoreException
    {
        if (modalityQueryMap != null) {
            PreferenceUtilities.setMap(modalityQueryMap, modalityQueryNode);
        } else {
            DebugLog.warn("[MODALITY_QUERY] section not found in IntelePACS control file.");
        }
    }

    /**
     * Adds the eligible privileges to the stored offline features preference,
     * keeping the features that are already stored.
     *
     * @param privileges list of eligible privileges to add.
     */
    public final void saveOfflineFeatures(Collection<Privilege> privileges) {
        // Maps a privilege to its name only when it is a viewer feature; the null returned
        // otherwise lets collectIgnoreNull drop it.
        Transformer transformer = new Transformer() {
            public Object transform(Object input) {
                Privilege privilege = (Privilege) input;
                return (privilege.isMelvaVoFeature() ? privilege.getName() : null);
            }
        };

        // add existing settings
        List<String> existingRawFeatures = CollectionUtilities.collectIgnoreNull(getOfflineFeatures(), transformer);

        // add new features
        List<String> newRawFeatures = CollectionUtilities.collectIgnoreNull(privileges, transformer);

        //combine both limiting duplicates
        Set<String> rawFeatures = new HashSet<>(existingRawFeatures);
        // Existing entries come from getOfflineFeatures, which already drops names that are no
        // longer feature privileges. A save therefore also removes such stale names from the
        // stored value.
        rawFeatures.addAll(newRawFeatures);
        
        // Joined with "|" in HashSet iteration order, so the stored order is not fixed. For
        // example, existing {A} plus new [B, A] stores A and B once each, in either order.
        String rawFeatureString = StringJoin.arrayJoin(rawFeatures.toArray(), "|");

        // Replaces the whole stored value under this single key.
        rootNode.put("MelvaVo Offline Features", rawFeatureString);
    }

    /**
     * Retrieves the current list of features that should be enabled while offline.
     * @return  current list of features
     */
    public final Collection getOfflineFeatures() {
        List<String> rawFeatureStrings = null;
        String rawFeatureString = rootNode.get("MelvaVo Offline Features", null);
        rawFeatureStrings = StringSplit.split(rawFeatureString, "|", true, true);
        return CollectionUtilities.collectIgnoreNull(rawFeatureStrings, new Transformer() {

            public Object transform(Object input) {
                // Names that match no known privilege, or that match a non-feature privilege,
                // become null and are dropped.
                Privilege privilege = PrivilegeSet.getInstance().getPrivilege((String) input);
                if (privilege == null)
                {
                 return null;
                }
                return (privilege.isMelvaVoFeature() ? privilege : null);
            }
        });
    }

    /**
     * The attribute names of the saved DICOM search criteria rows, in their order.
     */
    public final List loadCriteria() throws BackingStoreException
    {
        Preferences node = rootNode.node("DICOM Search Criteria");
        List criteria = new ArrayList();
        // Reads keys "0", "1", "2" and so on, stopping at the first missing key, so any gap hides
        // later entries.
        for (int i = 0; node.get(Integer.toString(i), null) != null; i++) {
            criteria.add(node.get(Integer.toString(i), null));
        }
        return criteria;
    }

    public final void saveCriteria(List criteria) throws BackingStoreException
    {
        Preferences node = rootNode.node("DICOM Search Criteria");
        // Clearing first removes leftover keys from a longer earlier list. Saving [A, B] after [A,
        // B, C] leaves no key "2" behind.
        node.clear();
        for (int i = 0; i < criteria.size(); i++) {
            // String.valueOf stores a null element as the text "null".
            node.put(Integer.toString(i), String.valueOf(criteria.get(i)));
        }
        // flush pushes the changes to the backing store now rather than at some later point.
        node.flush();
    }

    public final Map getSearchFormSection() throws BackingStoreException, MissingPreferenceException
    {
        Map searchFormMap = PreferenceUtilities.getMap(searchFormNode);

        // An empty map counts as a missing section, so callers get a MissingPreferenceException
        // instead of an empty result.
        if (searchFormMap.size() == 0)
        {
            throw new MissingPreferenceException("Cannot find IntelePACS Search Form section in System Preferences");
        }

        return searchFormMap;
    }

    public final Map getModalityQuerySection() throws BackingStoreException, MissingPreferenceException
    {
        Map modalityQueryMap = PreferenceUtilities.getMap(modalityQueryNode);

        if (modalityQueryMap.size() == 0)
        {
            throw new MissingPreferenceException("Cannot find IntelePACS Modalities section in System Preferences");
        }

        return modalityQueryMap;
    }

    public final void loadSettingsFile() throws IOException, PropertiesFile.MissingPropertiesException
    {
        // When no settings file exists, this does nothing and the preference values stay in use.
        if (DataDirConfig.configExists()) {
            settingsFile.load();
        }
    }

    public final void saveSettingsFile() throws IOException
    {
        if (DataDirConfig.configExists()) {
            settingsFile.store();
        }
    }

    public static boolean canWriteSettingsDirectory()
    {
        // Checks whether the directory holding the settings file is writable, not the file itself.
        File configFile = DataDirConfig.getConfigFile().getAbsoluteFile();
        return FileOperations.canWriteDirectoryOSSpecific(configFile.getParentFile());
    }

    public final String getDataDirectory()
    {
        // prefer the settings file when it exists and is valid, otherwise use the preferences
        if (DataDirConfig.configExists() && settingsFile.isValid()) {
            return settingsFile.getDataDirectory();
        }

        // Returns the empty string when no directory was ever stored.
        return storageNode.get("Data Directory", "");
    }

    public final void setDataDirectory(String directory)
    {
        if (DataDirConfig.configExists()) {
            settingsFile.setDataDirectory(directory);
        }

        // The node is written even when the file exists, so a copy remains if the file is later
        // absent or invalid.
        storageNode.put("Data Directory", directory);
    }

    public final boolean isLongTermCachingEnabled()
    {
        // True whenever the settings file exists, whatever the stored flag says. In that case
        // setLongTermCachingEnabled has no effect on this result.
        return  DataDirConfig.configExists() || storageNode.getBoolean("Use Long-Term Caching", false);
    }

    public final void setLongTermCachingEnabled(boolean enabled)
    {
        storageNode.putBoolean("Use Long-Term Caching", enabled);
    }

    public final double getDiskHighWatermarkFraction()
    {
        if (!DataDirConfig.configExists() || !settingsFile.isValid()) {
            // An invalid file falls back to the node. The defaults are 0.75 for the high watermark
            // and 0.65 for the low.
            return storageNode.getDouble("Disk High Watermark Fraction", 0.75);
        } else {
            return settingsFile.getHighWatermarkFraction();
        }
    }

    public final void setDiskHighWatermarkFraction(double fraction)
    {
        if (DataDirConfig.configExists()) {
            settingsFile.setHighWatermarkFraction(fraction);
        }

        storageNode.putDouble("Disk High Watermark Fraction", fraction);
    }

    public final double getDiskLowWatermarkFraction()
    {
        if (!DataDirConfig.configExists() || !settingsFile.isValid()) {
            return storageNode.getDouble("Disk Low Watermark Fraction", 0.65);
        } else {
            return settingsFile.getLowWatermarkFraction();
        }
    }

    public final void setDiskLowWatermarkFraction(double fraction)
    {
        if (DataDirConfig.configExists()) {
            settingsFile.setLowWatermarkFraction(fraction);
        }

        storageNode.putDouble("Disk Low Watermark Fraction", fraction);
    }

    public final UserPreferences getLauncherSettings()
    {
        return launcherSettings;
    }

    public final void setUpgradeTrack(String track)
    {
        rootNode.put("UpgradeTrack", track);
    }

    public final String getUpgradeTrack()
    {
        // Defaults to "stable" when no track was stored.
        return rootNode.get("UpgradeTrack", "stable");
    }

    public final void setLastUpdateCheck(Date lastUpdateCheck)
    {
        // the date is stored both as a long and as a readable string
        rootNode.putLong("Last Update Check Long", lastUpdateCheck.getTime());
        // Only the long value is read back by getLastUpdateCheck.
        rootNode.put("Last Update Check String", lastUpdateCheck.toString());
    }

    public final Date getLastUpdateCheck()
    {
        // defaults to the epoch when no check has been stored
        return new Date(rootNode.getLong("Last Update Check Long", 0));
    }

    public final void setLastUpdateServer(String server)
    {
        rootNode.put("Last Update Server", server);
    }

    public final String getLastUpdateServer()
    {
        return rootNode.get("Last Update Server", "");
    }

    public final String getLicenseWorkstationName()
    {
        return rootNode.get("License Workstation Name", "");
    }

    public final void setLicenseWorkstationName(String licenseWorkstationName)
    {
        rootNode.put("License Workstation Name", licenseWorkstationName);
    }

    public final void saveProxyHost(ProxyHost proxyHost)
    {
        // One child node per host name, so saving the same host again overwrites its four values.
        Preferences preferences = proxyHostsNode.node(proxyHost.host);

        preferences.putInt("Port", proxyHost.port);
        preferences.putBoolean("UseProxy", proxyHost.viaProxy);
        preferences.putLong("LastUsed", proxyHost.date.getTime());
        preferences.putBoolean("UseSsl", proxyHost.enabled);
    }

    public final List getProxyHostNames()
    {
        try {
            // Child node names are the saved host names. On a backing store failure, this logs and
            // returns an empty immutable list.
            return Arrays.asList(proxyHostsNode.childrenNames());
        }

        catch (BackingStoreException se) {
            DebugManager.getDefault().printException("Error getting hostnames: " + se, se);
            return Collections.EMPTY_LIST;
        }
    }

    public final List getProxyHosts()
    {
        final List proxyHosts = new ArrayList();

        // Hosts that loadProxyHost cannot read, or that lack a valid port, are skipped rather than
        // added as null.
        Closure addHostClosure = new Closure() {
            public void execute(Object object) {
                String hostName = (String)object;
                final ProxyHost proxyHost = loadProxyHost(hostName);

                if (proxyHost != null) {
                    proxyHosts.add(proxyHost);
                }
            }
        };

        CollectionUtils.forAllDo(getProxyHostNames(), addHostClosure);

        return proxyHosts;
    }

    public final void removeProxyHosts(Collection colletion)
    {
        CollectionUtils.forAllDo(colletion, new Closure() {
            public void execute(Object object) {
                String hostName = (String) object;
                removeProxyHost(hostName);
            }
        });
    }

    public final void removeProxyHost(String hostName)
    {
        try {
            // Removing a host that was never saved does nothing. A store failure is logged, not
            // thrown.
            if (proxyHostsNode.nodeExists(hostName)) {
                {
                    Preferences prefs = proxyHostsNode.node(hostName);
                    prefs.removeNode();
                }
            }
        }

        catch (BackingStoreException se) {
            DebugManager.getDefault().printException("Error removing host " + hostName + ": " + se, se);
        }
    }

    public final ProxyHost loadProxyHost(String hostName)
    {
        try {
            if (!proxyHostsNode.nodeExists(hostName)) {
                return null;
            }

            Preferences prefs = proxyHostsNode.node(hostName);

            // These defaults apply to missing keys. A port still equal to -1 means no usable
            // entry, so a node holding only UseProxy returns null.
            int defaultPort = -1;
            boolean defaultUseProxy = true;
            long defaultLastUsed = (long)0;
            boolean defaultUseSsl = false;

            int port = prefs.getInt("Port", defaultPort);
            boolean useProxy = prefs.getBoolean("UseProxy", defaultUseProxy);
            // A missing LastUsed value becomes the epoch date.
            long lastUsedMs = prefs.getLong("LastUsed", defaultLastUsed);
            Date lastUsed = new Date(lastUsedMs);
            boolean useSsl = prefs.getBoolean("UseSsl", defaultUseSsl);

            if (port == defaultPort) {
                return null;
            }

            return new ProxyHost(hostName, port, useSsl, useProxy, lastUsed);
        }

        catch (BackingStoreException se) {
            DebugManager.getDefault().printException("Error reading host " + hostName + ": " + se, se);
            return null;
        }
    }

    /**
     * Writes the root node and all its descendants to the stream in the java.util.prefs XML export
     * format.
     */
    private void exportPreferences(OutputStream output) throws IOException, BackingStoreException
    {
        rootNode.exportSubtree(output);
    }
}
