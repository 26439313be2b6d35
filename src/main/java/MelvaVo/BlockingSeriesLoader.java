/*
 * Loads one series synchronously. It registers a listener on a TaskRunner, requests the series,
 * and takes from a WorkQueue whatever the listener posts: either the loaded DicomSeries or a
 * message string. load then downloads the series' image sets one after another, unless the
 * modality is PR, with all of them sharing one ProgressAggregator. Every failure surfaces as
 * DicomSizeException, carrying either the posted message or the location.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import DataStructures.WorkQueue;

import GuiUtilities.Dialog.ProgressMeter;

import com.syrobex.lib.dicomtools.Modality;

public final class BlockingSeriesLoader {
    public static final double UNSET_VALUE = -1.0;

    private TaskRunner loader;
    private SeriesLocation location;
    private double zoom;

    public BlockingSeriesLoader(TaskRunner loader, SeriesLocation location) {
        // Without an explicit zoom, the series is requested and downloaded at 1.0.
        this(loader, location, 1.0);
    }

    public BlockingSeriesLoader(TaskRunner loader, SeriesLocation location, double zoom) {
        this.loader = loader;
        this.location = location;
        this.zoom = zoom;
    }

    /**
     * A null series or one without a reader is rejected with the location in the message. A PR
     * series is returned as soon as it loads, with no image download.
     */
    public final DicomSeries load(ProgressMeter dialog) throws DicomSizeException {
        DicomSeries series = loadSeries(location);
        if (series != null && series.hasReader()) {
            if (series.getModality() != Modality.PR) {
                renderImages(series, dialog);
            }
            return series;
        } else {
            throw new DicomSizeException("Failed to load series " + location);
        }
    }

    private DicomSeries loadSeries(SeriesLocation location) throws DicomSizeException {
        // The anonymous listener is the only writer to this queue, so whatever getWork returns
        // below came from one of its three callbacks.
        WorkQueue results = new WorkQueue();
        SeriesLoadListener2 listener = createListener(location.getSeriesUid(), results);
        // The listener is registered before requestSeries so that a result delivered during the
        // request is not missed.
        loader.addListener(listener);
        loader.requestSeries(location, false, zoom, false);
        Object result = results.getWork();
        // Removing the listener once a result arrives stops later events for this UID, from other
        // requests on the shared runner, from being queued to a loader that no longer reads them.
        loader.removeListener(listener);
        // Anything other than a series is one of the listener's message strings, and it becomes
        // the exception text. String.valueOf turns a null message into "null".
        if (result instanceof DicomSeries) {
            return (DicomSeries)result;
        } else {
            throw new DicomSizeException(String.valueOf(result));
        }
    }

    /**
     * Each callback compares the event's series UID with uid, so events about other series on the
     * same runner are dropped.
     */
    private SeriesLoadListener2 createListener(final String uid, final WorkQueue queue) {
        return new SeriesLoadListener2() {
            public final void onSeriesReady(DicomSeries series) {
                if (uid.equals(series.seriesInstanceUid)) {
                    queue.addWork(series);
                }
            }

            public final void onSeriesLocated(SeriesLocation location, String message) {
                if (uid.equals(location.getSeriesUid())) {
                    queue.addWork(message);
                }
            }

            public final void warnCannotReload(DicomSeries series, String message) {
                if (uid.equals(series.seriesInstanceUid)) {
                    queue.addWork(message);
                }
            }
        };
    }

    private void renderImages(DicomSeries series, ProgressMeter dialog) throws DicomSizeException {
        // Each image set gets its own step sized by its image total and its own child meter.
        // waitForDownload finishes that set before the next starts, so downloads run one at a time
        // in index order.
        ProgressAggregator progress = new ProgressAggregator(dialog, series.getNumberOfImages());
        for (int i = 0; i < series.getImageCount(); i++) {
            DatasetSeries imageSeries = series.getImageAt(i);
            progress.nextStep(imageSeries.getImageTotal());
            SeriesDownloader downloader = new SeriesDownloader(imageSeries, progress.createChildMeter(), zoom);
            downloader.waitForDownload();
        }
        // The final advance after the loop closes out the aggregated progress.
        progress.advance();
    }
}
