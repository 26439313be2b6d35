package MelvaVo;

import LandeNor.DebugManager;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Manages the lifecycle of the embedded and the server database.
 */
public final class DatabaseManager {

    // The name of the database.
    public static final String DB_NAME = "MelvaVoDB";

    // The port for the database server.
    public static final int DB_PORT = 5037;

    // The username we use to connect to the database server.
    public static final String DB_USER = "melvavo";

    // The password we use to connect to the database server.
    private static final String DB_PASSWORD = "<db-password>";

    // Property keys for constructing DB connections.
    private static final String DRIVER_KEY = "driver";
    
    private static final String URL_KEY = "url";
    
    private static final String USERNAME_KEY = "username";
    
    private static final String PASSWORD_KEY = "password";

    /**
     * Connects over the network to a Derby server on localhost at DB_PORT.
     */
    private static final String DERBY_SERVER_URL = 
        "jdbc:derby://localhost:" + DB_PORT + "/" + DB_NAME;

    private static final String CLIENT_DRIVER = "org.apache.derby.jdbc.ClientDriver";

    // The JDBC driver for embedded derby.
    private static final String EMBEDDED_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

    /** The name of the Ibatis config file. */
    private static final String SQL_MAP_CONFIG = "com/syrobex/viewer/dicomstorage/database/config/SqlMapConfig.xml";

    // The client used to access the database.
    private static SqlMapClient sqlClient = null;

    // The singleton instance of this class.
    private static DatabaseManager instance = new DatabaseManager();

    // The derby_home location
    private static String derbyHome = null;

    /** A thread which will re-build the local database in the background. */
    private DatabaseRebuildThread rebuildThread = null;

    /**
     * Do not allow anyone to create this except us.
     */
    private DatabaseManager() {
        // Sets the static client to the server mode; a missing config leaves it null.
        sqlClient = buildSqlClient(serverProperties());
    }

    /**
     * Get the singleton instance of this class.
     */
    public static DatabaseManager getInstance() {
        return instance;
    }

    /**
     * Return an object which can be used to use/manage the database.
     */
    public static SqlMapClient getSqlClient() {
        return sqlClient;
    }

    /**
     * Build a client using the given attributes.
     */
    private static SqlMapClient buildSqlClient(Properties attributes) {
        SqlMapClient result = null;

        Reader reader = null;
        try {
            reader = Resources.getResourceAsReader(SQL_MAP_CONFIG);
        } catch (IOException e) {
            // A config that cannot be read gives null instead of an exception, so callers of
            // getSqlClient must handle null.
            return null;
        }
        result = SqlMapClientBuilder.buildSqlMapClient(reader, attributes);
        return result;
    }

    /**
     * Return the properties required for connecting to the server.
     */
    private static Properties serverProperties() {
        Properties result = new Properties();
        result.put(DRIVER_KEY, CLIENT_DRIVER);
        result.put(URL_KEY, DERBY_SERVER_URL);
        result.put(USERNAME_KEY, DB_USER);
        result.put(PASSWORD_KEY, DB_PASSWORD);

        return result;
    }

    /**
     * Return the properties required for connecting to the database.
     */
    private static Properties embeddedProperties(String directory) {
        Properties result = new Properties();
        result.put(DRIVER_KEY, EMBEDDED_DRIVER);
        // The directory is used directly as the JDBC URL.
        result.put(URL_KEY, directory);
        result.put(USERNAME_KEY, DB_USER);
        result.put(PASSWORD_KEY, DB_PASSWORD);
        
        return result;
    }

    /**
     * Initiate rebuilding the local database.
     * 
     * @param databaseDir
     */
    public synchronized void rebuildLocalDatabase(File databaseDir) {
        try {
            // Only kick off a rebuild if there isn't one currently running.
            if (rebuildThread == null || !rebuildThread.running) {
                // Start the database engine
                launchEngine(true);
                rebuildThread = new DatabaseRebuildThread(databaseDir);
                rebuildThread.start();
            }
        } catch (Exception e) {
            // Failures are logged only; the caller is not told.
            DebugManager.getDefault().printException("Unable to rebuild local database", e);
        }
    }

    /**
     * Return the status of the rebuild.
     * 
     * @return A string describing the status of an ongoing rebuild, or null
     *         if no rebuild is currently in progress.
     */
    public synchronized String getRebuildStatus() {
        try {
            if (rebuildThread == null || !rebuildThread.running) return null;
            return rebuildThread.getStatus();
        } catch (Exception e) {
            DebugManager.getDefault().printException("Unable to rebuild local database", e);
            // An empty string, unlike null, means the status could not be read.
            return "";
        }
    }

    /**
     * Start the local Derby database.
     */
    private static void launchEngine(boolean failureIsOk) {
        SqlMapDao versionManager = SqlMapDao.create();
        
        // needsUpgrade runs only when failure is allowed; its result is ignored.
        if (failureIsOk) {versionManager.needsUpgrade();}
        versionManager.canUpgrade();
    }

    /**
     * Upgrade the local Derby database.
     */
    private static void stopEngine() {
        SqlMapDao versionManager = SqlMapDao.create();

        versionManager.upgrade(); 
    }

    private static void startDatabase()
        throws Exception {

        // Derby reads this system property, so it must be set before the engine starts.
        if (derbyHome != null)
            System.setProperty("derby.system.home", derbyHome);

        DatabaseRecovery recovery = new DatabaseRecovery();
        // A recovery check that returns true triggers an upgrade instead of a normal launch.
        if (recovery.check()) {
            stopEngine();
        } else {
            launchEngine(false);
        }
    }

    /**
     * Initialize and start the database.
     */
    private static void startServerMode()
        throws Exception {

        new DatabaseRecovery();
        DatabaseRecovery.initialize();
        startDatabase();
    }

    private static void loadHomeDirectory() {
        DataDirConfig config = new DataDirConfig();
        try {
            config.load();
        } catch (Exception e) {
            // ignored
        }
        derbyHome = config.getDatabaseDirectory(ViewerFileUtils.getInstallDir().getAbsolutePath());
    }


    /**
     * Start the database and keep this thread alive.
     */
    private static void runEmbedded()
        throws Exception {

        derbyHome = "/home/example/data";
        startDatabase();
        // Sleeping in a loop keeps the thread alive forever, even after an interrupt-free wake-up.
        while (true) {
            Thread.sleep(Long.MAX_VALUE);
        }
    }
}
