package MelvaVo;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Provides file filtering for a monitored directory.
 */
public interface FileFilterSource
{
    /**
     * Returns a FilenameFilter for accepting and scanning files in
     * the monitored directory.
     * @return a FilenameFilter.
     */
    FilenameFilter createFilter ();


    /**
     * Returns true if the given File should be accepted.
     */
    boolean accept (File file);

    /**
     * Returns true if the given File is included, false otherwise.
     */
    boolean isIncluded (File file);
}
