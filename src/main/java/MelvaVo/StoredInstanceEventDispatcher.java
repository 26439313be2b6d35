/*
 * A singleton that batches stored-instance events and sends them to open viewer sessions. post
 * adds an event to a pending collection and runs a RateLimitedRunnable built with 1000
 * milliseconds. The flush task swaps that collection for a new one under the instance lock, then
 * dispatches each event outside the lock. Dispatch gives sessions that already hold the series its
 * instance UIDs. It adds the series for sessions that show the patient but lack it, and signals
 * them. Finally it fires the event on ExceptionDispatcher.
 */
package MelvaVo;

import DataModels.DataModel;

import com.syrobex.tools.lib.RateLimitedRunnable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class StoredInstanceEventDispatcher {
    private static StoredInstanceEventDispatcher INSTANCE = new StoredInstanceEventDispatcher();
    /**
     * Volatile because the flush task replaces it. Adding and swapping both lock the same object,
     * since getSharedInstance returns INSTANCE.
     */
    private volatile Collection pending = new ArrayList();
    private final RateLimitedRunnable flusher;

    private StoredInstanceEventDispatcher() {
        this.flusher = new RateLimitedRunnable(this.createFlushTask(), 1000L);
    }

    public static StoredInstanceEventDispatcher getInstance() {
        return INSTANCE;
    }

    private Runnable createFlushTask() {
        return new Runnable() {
            public final void run() {
                Collection local;
                // Because the swap happens under the lock, an event posted during a flush lands in
                // this batch or the next one and is not lost. Dispatch then runs without the lock,
                // so post does not wait on it.
                synchronized (StoredInstanceEventDispatcher.getSharedInstance()) {
                    local = StoredInstanceEventDispatcher.this.pending;
                    StoredInstanceEventDispatcher.this.pending = new ArrayList();
                }

                Iterator iter = local.iterator();

                while (iter.hasNext()) {
                    StoredInstanceEvent item = (StoredInstanceEvent) iter.next();

                    // A failing event is logged, and the rest of the batch still runs.
                    try {
                        StoredInstanceEventDispatcher.dispatchEvent(StoredInstanceEventDispatcher.this, item);
                    } catch (Exception e) {
                        DebugLog.exception("Event processing failed", e);
                    }
                }

            }
        };
    }

    public final void post(StoredInstanceEvent item) throws Exception {
        synchronized (INSTANCE) {
            this.pending.add(item);
        }

        this.flusher.run();
    }

    private static void dispatchToAll(StoredInstanceEvent item) {
        notifyModels(item);
        notifyViewers(item);
        ExceptionDispatcher.getInstance().fireEvent(item);
    }

    private static void notifyModels(StoredInstanceEvent item) {
        List viewers = ViewerRegistry.getInstance().copyViewers();
        Iterator iter = viewers.iterator();
        Collections.singletonList(item.name);

        while (iter.hasNext()) {
            ViewerSession session = (ViewerSession) iter.next();
            SeriesSet set = session.stateTracker;
            // Each non-null series returned here is released in the finally block, even if firing
            // the event throws.
            DicomSeries series = set.getSeries(item.label);

            try {
                if (series != null) {
                    List instanceUids = series.getInstanceUids();
                    if (instanceUids != null) {
                        sendEventWithList(session, item, instanceUids);
                    }
                }
            } finally {
                if (series != null) {
                    series.releaseViewReference();
                }

            }
        }
    }

    private static void notifyViewers(StoredInstanceEvent item) {
        List viewers = ViewerRegistry.getInstance().copyViewers();
        Iterator viewerIter = viewers.iterator();

        while (viewerIter.hasNext()) {
            ViewerSession session = (ViewerSession) viewerIter.next();
            SeriesSet set = session.stateTracker;
            // Picks sessions whose set contains the patient (item.type) but not the series
            // (item.label). isSeriesLoadable adds the series to that set before the event is sent.
            boolean isInViewerAndNotLoaded = set.containsPatient(item.type) && !set.containsSeries(item.label);
            if (isInViewerAndNotLoaded && isSeriesLoadable(set, item.label)) {
                sendSeriesEvent(session, item);
            }
        }
    }

    private static boolean isSeriesLoadable(SeriesSet seriesSet, String seriesUid) {
        // Looks up the series and study in the local database and adds them to the set, releasing
        // the returned reference at once. Any Throwable is logged and reported as not loadable, so
        // no event is sent.
        LocalDatabaseAccess db = new LocalDatabaseAccess();

        try {
            DataModel seriesData = db.findSeriesAndStudy(seriesUid);
            DicomAttributeModel model = new DicomAttributeModel(seriesData);
            seriesSet.addSeries(model, new DataModelSeriesLocation(seriesUid, seriesData)).releaseViewReference();
            return true;
        } catch (Throwable e) {
            DebugLog.exception("Cannot find the series and study DataModel", e);
            return false;
        }
    }

    private static void sendSeriesEvent(ViewerSession session, DicomStoreEvent info) {
        // Carries the event's type, mode, path and label, but no instance UIDs, unlike
        // sendEventWithList.
        session.fireEvent(new StringTupleHolder(session, info.type, info.mode, info.path, info.label));
    }

    private static void sendEventWithList(ViewerSession session, StoredInstanceEvent item, List instanceUids) {
        session.fireEvent(new SeriesUpdatedEvent(session,
                item.type,
                item.mode,
                item.path,
                item.label,
                instanceUids));
    }

    public static StoredInstanceEventDispatcher getSharedInstance() {
        return INSTANCE;
    }

    public static Collection getPending(StoredInstanceEventDispatcher i) {
        return i.pending;
    }

    public static Collection setPending(StoredInstanceEventDispatcher i, Collection pending) {
        return i.pending = pending;
    }

    public static void dispatchEvent(StoredInstanceEventDispatcher i, StoredInstanceEvent item) {
        dispatchToAll(item);
    }
}
