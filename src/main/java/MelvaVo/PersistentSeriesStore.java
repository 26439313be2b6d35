package MelvaVo;

import FileUtilities.DirectoryLock;

import java.util.List;

/**
 * A series store that holds all of its data in a particular directory. The data will be preserved.
 */
public final class PersistentSeriesStore extends ImageLoader {
    /**
     * Create a new series store that stores its image data in the directory of {@code persistentDirectoryLock}.
     */
    public PersistentSeriesStore(DirectoryLock persistentDirectoryLock, DatasetSeries viewerWidgetManager,
        CleanupTask cm) {

        // The cache directory is the locked directory, which must already exist; the constructor
        // fails rather than create it.
        super(viewerWidgetManager, persistentDirectoryLock.getDirectory(), cm);
        if (!cacheDirectory.exists()) {
            throw new IllegalStateException(
                "Persistent series directory " + cacheDirectory + " does not exist");
        }
    }

    public final void purgeImages(List cempException) {
        // Delegates to add with the flag set to true.
        add(cempException, true);
    }

    /**
     * Returns true: this is a always persistent.
     */
    public final boolean isPersistent() {
        return true;
    }

    /**
     * Returns true: this is a always available.
     */
    public final boolean isAvailable() {
        return true;
    }

    public final void addImage(FrameBuffer cp) {
        // Adding an image of the cache reads its cache file (the image's qualities; the pixels on
        // demand).
        getEntry(cp).load();
    }
}
