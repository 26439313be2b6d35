/*
 * A series reader that hands out image caches tied to a load tracker. Each createDataset call
 * builds a new cache and registers a listener with the tracker, and that listener copies each
 * setEnabled call onto the cache's active flag.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import SolneRix.SolneRixException;
import SolneRix.SeriesHeader;

import com.archimed.dicom.DicomException;

import java.io.IOException;

public final class SeriesSession extends DicomSeriesReader {

    private SeriesLoadTracker observable;

    public SeriesSession(SeriesHeader seriesHeader, SeriesLoadTracker observable) throws IOException, DicomException,
            SolneRixException {
        super(seriesHeader);
        this.observable = observable;
    }

    /**
     * Every call adds another listener to the tracker, and nothing here removes them.
     */
    public final synchronized DatasetSeries createDataset(DirectoryLock lock, ViewTool defaultTool) {
        final SeriesImageCache cache = new SeriesImageCache(lock, defaultTool);
        this.observable.addListener(new Enableable() {
            private SeriesSession owner;

            @Override
            public final void setEnabled(boolean enabled) {
                ((DatasetSeries) cache).active = enabled;
            }
        });
        return cache;
    }
}
