/*
 * Runs as a cleanup task. run looks up the temp directory and passes it to cleanup; if the lookup
 * throws, it logs the error and deletes nothing. cleanup measures how full the whole disk holding
 * that directory is, not the size of the cache itself. Only when that fraction is above the high
 * watermark does it gather every file under the directory, sort them oldest modification first,
 * and delete in that order. Each method that reads or writes the watermarks is synchronized, so
 * they cannot change while a cleanup is running.
 */
package MelvaVo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the disk that holds the viewer's temporary cache between two watermarks: when the used
 * fraction of that disk is above the high watermark, the oldest cache files are deleted until it
 * is at or below the low watermark.
 */
public final class CacheManager extends CleanupTask
{
    private double lowWatermark = 0.8;
    private double highWatermark = 0.9;

    public final synchronized void setWatermarks(double low, double high)
    {
        // Accepted values satisfy 0 <= low <= high <= 1; for example (0.9, 0.8) is rejected
        // because low is above high.
        if (low < 0 || high > 1 || low > high)
        {
            throw new IllegalArgumentException("Invalid disk watermarks: " + low + ", " + high);
        }
        lowWatermark = low;
        highWatermark = high;
    }

    public final synchronized double getLowWatermark()
    {
        return lowWatermark;
    }

    public final synchronized double getHighWatermark()
    {
        return highWatermark;
    }

    public void run()
    {
        File directory;
        try
        {
            directory = TempDirectoryManager.getInstance().getTempDirectory();
        }
        catch (IOException e)
        {
            DebugLog.exception("No cache directory to clean", e);
            return;
        }
        cleanup(directory);
    }

    /**
     * Returns the number of files deleted.
     */
    public final synchronized int cleanup(File directory)
    {
        // Example: a 100 GB disk with 5 GB usable gives (100 - 5) / 100 = 0.95, which is above the
        // default 0.9, so files are deleted; at 0.9 exactly nothing happens.
        if (usedFraction(directory) <= highWatermark)
        {
            return 0;
        }
        List files = new ArrayList();
        collectFiles(directory, files);
        File[] sorted = (File[]) files.toArray(new File[files.size()]);
        Arrays.sort(sorted, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                long l = ((File) a).lastModified(), r = ((File) b).lastModified();
                return l < r ? -1 : (l == r ? 0 : 1);
            }
        });
        int deleted = 0;
        // The disk is measured again after every attempt, so deletion stops as soon as usage falls
        // to the low watermark or the files run out; failed deletes are skipped and not counted,
        // and directories are never removed.
        for (int i = 0; i < sorted.length && usedFraction(directory) > lowWatermark; i++)
        {
            if (sorted[i].delete())
            {
                deleted++;
            }
        }
        DebugLog.trace("Cache cleanup deleted " + deleted + " files from " + directory);
        return deleted;
    }

    private static double usedFraction(File directory)
    {
        long total = directory.getTotalSpace();
        // java.io.File reports 0 total space for a path that names no partition; treating that as
        // an empty disk means no cleanup happens.
        if (total <= 0)
        {
            return 0;
        }
        return (double) (total - directory.getUsableSpace()) / total;
    }

    private static void collectFiles(File directory, List files)
    {
        File[] children = directory.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, and that subtree is then
        // skipped.
        if (children == null)
        {
            return;
        }
        for (int i = 0; i < children.length; i++)
        {
            if (children[i].isDirectory())
            {
                collectFiles(children[i], files);
            }
            else
            {
                files.add(children[i]);
            }
        }
    }
}
