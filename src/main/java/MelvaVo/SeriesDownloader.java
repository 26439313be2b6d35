package MelvaVo;

import GuiUtilities.Dialog.ProgressMeter;

import SolneRix.ImageId;

import LandeNor.DebugManager;

import com.syrobex.tools.lib.concurrent.ThreadBlocker;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Utility class used to download all images for a {@link DatasetSeries}.
 */
public final class SeriesDownloader {

    /** Dataset being downloaded. */
    private DatasetSeries dataset;

    /** Blocker that is cancelled to interrupt the download. */
    private ThreadBlocker blocker;

    /** {@link ImageLoadListener} */
    private ImageLoadListener listener;

    /** Optional Throwable thrown by some related operation. */
    private Throwable downloadError;

    /**
     * Creates an instance for a specific dataset.
     *
     * @param dataset       {@link DatasetSeries} to be downloaded.
     * @param meter         {@link ProgressMeter}.
     * @param loadThreshold the threshold to use for downloading the series.
     */
    public SeriesDownloader(final DatasetSeries dataset, final ProgressMeter meter, final double loadThreshold) {
        // The blocker is only cancelled by failDownload; nothing here waits on it.
        blocker = new ThreadBlocker();
        this.dataset = dataset;
        downloadError = null;
        // The listener must exist before it is registered below, so progress and failures from the
        // very first load are seen.
        listener = createListener(meter);

        final ViewTool source = dataset.source;
        //add the listener before initiating the load
        dataset.imageEvents.addListener(listener);
        // Thresholds outside 0 to 1, such as a negative sentinel, leave the dataset's own
        // threshold unchanged.
        if (loadThreshold >= 0 && loadThreshold <= 1) {
            dataset.applyThreshold(loadThreshold);
        }
        // Only the current image is requested here; the remaining images are awaited by polling in
        // waitForDownload.
        source.apply(listener, Collections.singleton(dataset.getCurrentImageId()), false);
        source.onExit();
    }

    /**
     * Determines whether all images have been downloaded from the server and the load threshold percentage of the series is downloaded
     * to the on disk image cache.
     *
     * @return true only if the download is complete.
     * @throws DicomSizeException if the dataset has been closed
     */
    private boolean isDownloadComplete() throws DicomSizeException {
        // A closed dataset can never complete, so polling stops with an exception instead of
        // looping forever.
        if (dataset.cancelled) {
            throw new DicomSizeException("Dataset is closed!");
        }
        if (!dataset.active) {
            return false;
        }

        //check there is a displayable cached image for all imageIDs in the series
        final List<ImageId> ids = dataset.getImageIds();
        // Refreshing every image's stats is a side effect of each poll, even when the method then
        // returns false.
        for (ImageId id : ids) {
            dataset.getImageStats(id).commit();
            // An image blocks completion while its source loads it (streamed, or read from its
            // file) and it is not displayable yet, that is below the load threshold.
            if (dataset.isSourceCancelled() && !dataset.hasDisplayableImage(id)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Blocks until all images of the dataset are downloaded, then updates the stored series.
     *
     * @throws DicomSizeException if the download failed or the dataset has been closed
     */
    public final void waitForDownload() throws DicomSizeException {
        final long startTime = System.currentTimeMillis();
        // Built once so that every failure exit reports the same series instance UID.
        final String EXCEPTION_MESSAGE = "Error occurred during image download for series " + dataset.getSeriesHeader().getSeriesInstanceUid();

        // Update the all the possible directories after the downloading is completed
        final CacheAndDatabaseUpdater cacheUpdater = openSeriesStore();
        // Polls once a second with no timeout; the loop ends only on completion, a closed dataset
        // or a recorded error.
        while (!isDownloadComplete()) {
            final List<Throwable> errors = dataset.imageEvents.getErrors();
            // Only the first queued error becomes the cause; any later ones are dropped.
            if (!errors.isEmpty()) {
                throw new DicomSizeException(EXCEPTION_MESSAGE, errors.get(0));
            }
            if (downloadError != null) {
                throw new DicomSizeException(EXCEPTION_MESSAGE, downloadError);
            }
            try {
                DebugManager.getDefault().printDebug("Have been waiting for " + (System.currentTimeMillis() - startTime) / 1000 + " seconds to complete data transfer -> " + dataset.source.container);
                // An interrupted sleep just starts the next poll, so interruption cannot end the
                // wait.
                Thread.sleep(1000L);
            } catch (InterruptedException ie) {
                // Do nothing if sleep is interrupted.
            }
        }
        // openSeriesStore returns null when the series directory cannot be created, and then there
        // is no store to update.
        if (cacheUpdater != null) {
            cacheUpdater.updateAllImages();
        }
    }

    private CacheAndDatabaseUpdater openSeriesStore() {
        final String studyInstanceUid = dataset.getSeriesHeader().getStudyInstanceUid();
        final String seriesInstanceUid = dataset.getSeriesHeader().getSeriesInstanceUid();
        File seriesDir = null;
        try {
            seriesDir = new DicomFileStore().createSeriesDirectory(studyInstanceUid,
                    seriesInstanceUid);
        } catch (IOException ioe) {
            DebugManager.getDefault().printException("Unable to find series directory for \n" + "studyInstanceUid: " +
                    studyInstanceUid + ", " + "seriesInstanceUid: " + seriesInstanceUid, ioe);
            // Callers get null rather than an exception when the directory cannot be created.
            return null;
        }
        return new CacheAndDatabaseUpdater(seriesDir, dataset, CacheAndDatabaseUpdater.isStoringEnabled(), false);
    }

    /**
     * Utility method to fail series download with the specified error message.
     *
     * @param errorString {@link String}.
     */
    private void failDownload(final String errorString) {
        // Setting the error before cancelling means the polling loop sees the failure on its next
        // pass.
        downloadError = new Throwable(errorString);
        //interupt the download thread so we can move on
        blocker.cancel(errorString);
    }

    /**
     * Creates an image load listener which updates the {@link ProgressMeter} when a image is successfully loaded. In case of image
     * loading failure occurs it fails the download.
     *
     * @param meter {@link ProgressMeter}.
     * @return ImageLoadListener.
     */
    private ImageLoadListener createListener(final ProgressMeter meter) {
        return new ImageLoadListener() {
            public final void onImageLoaded(final ImageId imageId) {
                meter.advanceMeter(dataset.computeOverallFraction());
            }

            public final void onLoadFailed(final Throwable error) {
                // Only the latest failure is kept, and waitForDownload reads it on its next poll.
                downloadError = error;
            }

            public final void onLoadComplete() {
                //do nothing
            }
        };
    }

}
