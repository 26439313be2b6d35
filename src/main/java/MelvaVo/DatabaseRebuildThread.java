package MelvaVo;

import LandeNor.DebugManager;

import java.io.File;

/**
 * Rebuilds the local database in the background from the DICOM files under a folder: every file
 * is read and stored again, so the tables list what the folder holds. getStatus tells the
 * progress while running is true.
 */
public final class DatabaseRebuildThread extends Thread
{
    private final File databaseDir;
    /**
     * Cleared in the finally block, so it goes false even when the rebuild throws.
     */
    public volatile boolean running = true;
    /**
     * The counters are volatile so getStatus sees them from other threads. Only storeFiles writes
     * them, on this thread.
     */
    private volatile int filesRead = 0;
    private volatile int filesStored = 0;

    public DatabaseRebuildThread(File databaseDir)
    {
        super("DatabaseRebuildThread");
        this.databaseDir = databaseDir;
        // As a daemon, the thread does not keep the JVM alive when the viewer exits.
        setDaemon(true);
    }

    public final void run()
    {
        try
        {
            DebugManager.getDefault().printTrace("Rebuilding local database from " + databaseDir);
            storeFiles(databaseDir);
            DebugManager.getDefault().printTrace("Local database rebuilt: " + filesStored + " of " + filesRead + " files stored");
        }
        finally
        {
            running = false;
        }
    }

    private void storeFiles(File file)
    {
        if (file.isDirectory())
        {
            File[] children = file.listFiles();
            // listFiles gives null for an unreadable directory; it is skipped and the walk goes
            // on.
            if (children == null)
            {
                return;
            }
            for (int i = 0; i < children.length; i++)
            {
                storeFiles(children[i]);
            }
        }
        else if (file.isFile())
        {
            // Every regular file counts as read; only files that storeFile accepts count as
            // stored.
            filesRead++;
            if (DicomStore.getInstance().storeFile(file))
            {
                filesStored++;
            }
        }
    }

    public final String getStatus()
    {
        return "Rebuilding local database: " + filesStored + " images stored, " + filesRead + " files read";
    }
}
