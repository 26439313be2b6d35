package MelvaVo;

import LandeNor.DebugManager;

import java.io.File;

/**
 * Start-up check of the local Derby database: initialize loads the embedded driver, check tells
 * whether a database already exists under derby.system.home (then its schema is upgraded rather
 * than created).
 */
public final class DatabaseRecovery
{
    private static final String EMBEDDED_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

    /**
     * Loads the embedded Derby driver, so the engine is up before the first connection.
     */
    public static void initialize()
    {
        try
        {
            // Loading the class initializes it, and the embedded Derby driver registers itself
            // with DriverManager then. A missing driver is only logged.
            Class.forName(EMBEDDED_DRIVER);
        }
        catch (ClassNotFoundException e)
        {
            DebugManager.getDefault().printException("Derby driver not found", e);
        }
    }

    /**
     * @return true when the database directory already exists
     */
    public final boolean check()
    {
        // Falls back to the working directory, which is where Derby puts its home when the
        // property is unset.
        String home = System.getProperty("derby.system.home", System.getProperty("user.dir"));
        return new File(home, DatabaseManager.DB_NAME).isDirectory();
    }
}
