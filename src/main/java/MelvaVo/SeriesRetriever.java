/*
 * Fetches one series from a DICOM peer by a move request, unless the existing local copy is kept.
 * It then polls until the series is present locally and returns a tracker that holds its location.
 * A cancellation flag is checked between the steps. cancel also cancels whichever move client is
 * registered through setCancellable, so another thread can interrupt a move that is in progress.
 */
package MelvaVo;

import DataModels.DataModel;

import ZentaLia.Client.MoveClient;
import ZentaLia.Services.DicomConnectionParameters;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CancellationException;

import java.io.IOException;

public final class SeriesRetriever implements Cancellable {
    private DicomConnectionParameters connectionParams;
    private DataModel model;
    private boolean cancelled;
    private Cancellable currentCancellable;
    private final boolean forceRetrieve;

    /**
     * Creates a new SeriesRetriever
     */
    public SeriesRetriever(DicomConnectionParameters connectionParams, DataModel model, boolean forceRetrieve) {
        this.forceRetrieve = forceRetrieve;
        this.connectionParams = connectionParams;
        this.model = model;
    }

    /**
     * This shares cancel's lock, so a client registered after cancellation is refused by
     * checkCancelled instead of running uncancelled.
     */
    private synchronized void setCancellable(Cancellable cancellable) {
        checkCancelled();
        currentCancellable = cancellable;
    }

    public SeriesLoadTracker retrieve() throws Exception {
        checkCancelled();
        String studyUid = (String) model.getProperty(DicomAttribute.StudyInstanceUID);
        String seriesUid = (String) model.getProperty(DicomAttribute.SeriesInstanceUID);
        SeriesLoadTracker tracker = new SeriesLoadTracker(model);
        DataModel existingSeries = SeriesLookup.findSeries(seriesUid);

        boolean seriesMatches = existingSeries != null && StudyMatcher.matchesImageCount(model, existingSeries);
        // No move happens only when a local series exists, its image count does not match, it is
        // not a possible match and forceRetrieve is false.
        boolean needsReplace = forceRetrieve || existingSeries == null || StudyMatcher.isPossibleMatch(model, existingSeries);

        boolean needsRetrieve = seriesMatches || needsReplace;
        if (!needsRetrieve) {
            tracker.setComplete(true);
        } else {
            if (needsReplace) {
                // The local copy is deleted only on the replace path; a move triggered by a
                // matching image count alone keeps it.
                ViewerFileUtils.removeSeries(studyUid, seriesUid);
            }
            MoveClient client = SeriesMoveFactory.createMoveClient(connectionParams, studyUid, seriesUid);
            setCancellable(client);
            client.move();
            // Cleared so that the series is looked up again after it arrives, instead of reusing
            // the record from before the move.
            existingSeries = null;
        }
        setCancellable(null);
        checkCancelled();
        // wait for the series to arrive
        long startTime = System.currentTimeMillis();
        // The loop polls every 500 ms. An interrupt ends the wait only if cancel was called. After
        // 10 * 60 * 1000 ms, which is ten minutes, it throws an IOException naming the series and
        // the called AE.
        while (!SeriesLookup.isSeriesPresent(seriesUid)) {
            checkCancelled();
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                checkCancelled();
            }
            if (System.currentTimeMillis() - startTime > 10 * 60 * 1000) {
                throw new IOException("Timeout while waiting for series to arrive: " + seriesUid + " from "
                        + connectionParams.getCalledAe());
            }
        }
        checkCancelled();
        if (existingSeries == null) {
            existingSeries = SeriesLookup.findSeries(seriesUid);
        }
        checkCancelled();
        tracker.setSeriesLocation(new DataModelSeriesLocation(seriesUid, existingSeries));
        return tracker;
    }

    /**
     * The flag is read without the lock; cancel sets it while holding the lock.
     */
    private void checkCancelled() {
        if (cancelled) {
            throw new CancellationException();
        }
    }

    public synchronized void cancel() {
        cancelled = true;
        if (currentCancellable != null) {
            currentCancellable.cancel();
        }
    }
}
