package MelvaVo;

import FileUtilities.PropertiesFile;

import LandeNor.Debug;
import LandeNor.DebugManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Each instance of this class is represented on disk as a workstation.config file that stores
 * configuration data on disk.
 */
@SuppressWarnings("unchecked")
public final class WorkstationConfig
{
    public static final String aeTitleKey = "melvavo.pacs.ae_title";
    public static final String defaultUrlKey = "melvavo.pacs.default_url";
    public static final String aeInfosKey = "melvavo.pacs.ae_infos";
    public static final String clearTimeKey = "melvavo.queue.clear_time";
    private static final String dicomScpPortKey = "melvavo.dicom_scp_port";

    public static final String configFileName = "workstation.config";
    private static final int defaultScpPort = 5035;

    /**
     * Created lazily in getInstance and guarded by the class lock.
     */
    private static WorkstationConfig instance;
    private final PropertiesFile configFile;

    /**
     * Creates a new WorkstationConfig object. This constructor is private so that this class stays a singleton.
     */
    private WorkstationConfig()
    {
        // validate is empty, so any set of properties is accepted on load.
        configFile =
                new PropertiesFile(new File(ViewerFileUtils.getInstallDir(), configFileName),
                        "Image Viewer Workstation Config")
                {
                    public void validate() throws MissingPropertiesException
                    {
                    }

                    @Override
                    public final Properties getProperties()
                    {
                        return super.getProperties();
                    }

                };
    }

    /**
     * Returns the single instance of this class.
     *
     * @return the single instance of this class.
     */
    public static synchronized WorkstationConfig getInstance()
    {
        if (instance == null)
        {
            // The config file is read only when the instance is first created; later changes on
            // disk need resetInstance.
            instance = new WorkstationConfig();
            instance.loadConfig(DebugManager.getDefault());
        }
        return instance;
    }

    /**
     * Drops the current instance and creates a new one from the config file as it currently exists.
     */
    private static synchronized void resetInstance()
    {
        // Clearing the field first makes getInstance build and reload a fresh instance.
        instance = null;
        getInstance();
    }

    /**
     * Gets the stored queue clear time.
     *
     * @return the clear time, or null if it is missing or not a number.
     */
    public Date getClearTime()
    {
        // A missing key gives null, which parseLong rejects with NumberFormatException, so null is
        // returned in that case too.
        String s = getProperty(clearTimeKey);
        try
        {
            long l = Long.parseLong(s);
            return new Date(l);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * Sets the clear time.
     *
     * @param time the queue clear time.
     */
    public void setClearTime(Date time)
    {
        // The time is stored as epoch milliseconds in text; a null time throws here.
        setProperty(clearTimeKey, time.getTime() + "");
    }

    /**
     * Sets the default PACS url.
     *
     * @param defaultUrl the default url.
     */
    public void setDefaultUrl(String defaultUrl)
    {
        setProperty(defaultUrlKey, defaultUrl);
    }

    /**
     * Gets the default PACS url.
     *
     * @return the default url.
     */
    public String getDefaultUrl()
    {
        return getProperty(defaultUrlKey);
    }

    /**
     * Gets the AE Title for the workstation.
     *
     * @return the AE Title for the workstation.
     */
    public String getAeTitle()
    {
        return getProperty(aeTitleKey);
    }

    /**
     * Sets the AE Title for the workstation.
     *
     * @param aeTitle AE Title for the workstation.
     */
    public void setAeTitle(String aeTitle)
    {
        setProperty(aeTitleKey, aeTitle);
    }

    /**
     * Fetches the ArrayList of {@link DicomServerConfig} objects from the in-memory configuration.
     *
     * @return an ArrayList of {@link DicomServerConfig} objects.
     */
    public synchronized List getAeInfos()
    {
        // readList leaves null entries at item numbers that have no keys; those entries are
        // skipped below.
        List items = readList(aeInfosKey);
        List aeInfos = new ArrayList(items.size());
        for (Object item1 : items)
        {
            Map item = (Map) item1;

            if (item == null)
            {
                continue;
            }
            try
            {
                // Maps that DicomServerConfig rejects are logged and dropped, so the result can be
                // shorter than the stored list.
                aeInfos.add(new DicomServerConfig(item));
            }
            catch (IllegalArgumentException e)
            {
                DebugManager.getDefault().printTrace("Map is not an AeInfo object: " + item);
            }
        }

        return aeInfos;
    }

    /**
     * Reads the list stored under the given key from the in-memory configuration. Each entry
     * "keyName.&lt;item number&gt;.&lt;item key&gt;" goes into the map at that item number.
     *
     * @param keyName Specifies the place in the .config file to read from
     * @return a {@link List} of maps, with null at item numbers that have no entries
     */
    private List readList(String keyName)
    {
        final String dot = ".";
        final String path = keyName + dot;
        // Create an empty list of items.
        List l = new ArrayList();
        // Get a list of keys from the properties file.
        Properties properties = configFile.getProperties();
        // Properties has no defined key order, so the list is built by item number rather than in
        // reading order.
        Enumeration keys = properties.keys();
        // Loop through the keys.
        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            // Check for a match of the path.
            // If there isn't a match just skip to the next key.
            if (!key.startsWith(path))
            {
                continue;
            }
            // Strip the path from the key.
            String suffix = key.substring(path.length(), key.length());
            // Extract the next number in the path.
            final int dotIndex = suffix.indexOf(dot);
            // Ignore the key if there is nothing after the next item number.
            if (dotIndex == -1)
            {
                DebugManager.getDefault().printTrace("Could not extract item at key because there is nothing after " +
                        "the list item number. " + "Key: " + key + " Path: " + path);
                continue;
            }
            // Get the item number.
            String itemNumberString = suffix.substring(0, dotIndex);
            int itemNumber;
            try
            {
                itemNumber = Integer.parseInt(itemNumberString);
            }
            catch (NumberFormatException e)
            {
                DebugManager.getDefault().printTrace("Could not extract item at key it is not a number. Key: " + key +
                        " Path: " + path + " Number: " + itemNumberString);
                continue;
            }
            // Pad the list with null items if they have not been created yet.
            if (l.size() < itemNumber + 1)
            {
                // A high item number grows the list with nulls up to it; for example, item 5 alone
                // yields six entries.
                padList(l, itemNumber + 1);
            }
            // Try and fetch and item in the list.
            Map m = (Map) l.get(itemNumber);
            // If the item is not in the list then create it.
            if (m == null)
            {
                m = new HashMap();
            }
            // Put the new entry in the map.
            final int entryKeyStartIndex = dotIndex + 1;
            final int entryKeyEndIndex = suffix.length();
            String entryKey = suffix.substring(entryKeyStartIndex, entryKeyEndIndex);
            m.put(entryKey, properties.get(key));
            // Put the map in the list.
            l.set(itemNumber, m);
        }

        return l;
    }

    /**
     * Pads a list with null values until it has enough values for the index.
     *
     * @param l    list to pad
     * @param size size given up to which the list will be padded
     */
    private static void padList(List l, final int size)
    {
        while (l.size() < size)
        {
            l.add(null);
        }
    }

    /**
     * Replaces the AE Info list with the supplied list of {@link DicomServerConfig} objects.
     *
     * @param servers entries for Set Dicom config.
     */
    public synchronized void setAeInfos(List servers)
    {
        // Old entries are cleared first; otherwise keys left over from a longer previous list
        // would still be read back.
        removeKeysWithPrefix(aeInfosKey);
        List dicomMaps = new ArrayList(servers.size());
        for (Object server1 : servers)
        {
            DicomServerConfig server = (DicomServerConfig) server1;

            // The list must contain only DicomServerConfig objects, or the cast throws part-way
            // after the old entries have been removed.
            dicomMaps.add(server.toMap());
        }

        writeList(aeInfosKey, dicomMaps);
    }

    /**
     * Writes the key/value pairs of each item in a list to the config properties in numbers path positions.
     * For example,
     * a list, for key "list", containing a map of &lt; "a"=1, "b"=2 &gt;, would result in a config with:
     * list.0.a=1
     * list.0.b=2
     * Each list item &lt;item number&gt; would be saved according to the pattern
     * "keyName.&lt;item number&gt;.&lt;item key&gt;" where &lt;item key&gt; can be any string.
     *
     * @param keyName Specifies the place in the .config file to write to
     * @param list    lists to write to the configuration file
     */
    private void writeList(String keyName, List list)
    {
        Properties properties = configFile.getProperties();

        // Items are written under their list index, so the numbering always restarts at 0 and has
        // no gaps.
        for (int i = 0; i < list.size(); i++)
        {
            Map map = (Map) list.get(i);
            Set keys = map.keySet();

            for (Object key1 : keys)
            {
                String key = (String) key1;
                // Map values must be strings; any other type fails at this cast.
                String value = (String) map.get(key);

                String path = keyName + "." + i + "." + key;
                properties.setProperty(path, value);
            }
        }
    }

    /**
     * Removes keys from the config file that start with the specified prefix.
     *
     * @param prefix prefix of keys to remove.
     */
    private void removeKeysWithPrefix(final String prefix)
    {
        final Properties properties = configFile.getProperties();
        final Enumeration keys = properties.keys();
        while (keys.hasMoreElements())
        {
            final String key = (String) keys.nextElement();
            if (key.startsWith(prefix))
            {
                properties.remove(key);
            }
        }
    }

    /**
     * Accessor method for the port for the DICOM Server
     *
     * @return the configured DICOM SCP port, or the default port if none or an invalid one is set
     */
    public int getDicomScpPort()
    {
        String portString = getProperty(dicomScpPortKey);

        // Falls back to port 5035 when the key is missing or not an integer.
        if (portString != null)
        {
            try
            {
                return Integer.parseInt(portString);
            }
            catch (NumberFormatException e)
            {
                DebugManager.getDefault().printException("Unable to parse " + dicomScpPortKey + " property", e);
                return defaultScpPort;
            }
        }
        else
        {
            return defaultScpPort;
        }
    }

    /**
     * Sets the DICOM SCP port; values that are not positive are ignored.
     *
     * @param port the new port to use
     */
    public void setDicomScpPort(int port)
    {
        // Zero and negative ports are ignored silently, so the stored value stays unchanged.
        if (port > 0)
        {
            setProperty(dicomScpPortKey, String.valueOf(port));
        }
    }

    /**
     * This method stores the configuration file for a particular workstation installation in the install directory.
     *
     * @throws IOException when there is a problem writing the configuration file to disk
     */
    public synchronized void save() throws IOException
    {
        // Changes made through the setters stay in memory only until this is called.
        configFile.storeNewFile();
    }

    /**
     * Loads the workstation configuration file if it exists.
     *
     * @param logger a reference to a Debug instance to use when loading the file.
     */
    private synchronized void loadConfig(Debug logger)
    {
        // A missing file is not an error; the config then starts out empty.
        if (!configFile.hasFile())
        {
            return;
        }
        try
        {
            configFile.load();
        }
        catch (IOException e)
        {
            logger.printException("Could not load the workstation config.", e);
        }
        catch (PropertiesFile.MissingPropertiesException e)
        {
            logger.printException("Unexpected exception: Could not load the workstation config.", e);
        }
    }

    private synchronized void setProperty(String key, String value)
    {
        configFile.getProperties().setProperty(key, value);
    }

    private synchronized String getProperty(String key)
    {
        return configFile.getProperties().getProperty(key);
    }
}
