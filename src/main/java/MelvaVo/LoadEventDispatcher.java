/*
 * Fans out three kinds of series events to registered SeriesLoadListener2 instances. The listener
 * set is held under this object's lock only while it is changed or copied. Each dispatch iterates
 * a copy, so listeners run outside the lock and can add or remove listeners without disturbing the
 * current pass. A Throwable from one listener is reported through the Notifier, and the remaining
 * listeners still run.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import DateUtilities.DateStringBuilder;

import Notification.NotificationType;
import Notification.Notifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class LoadEventDispatcher {
    /**
     * A HashSet, so adding a listener twice registers it once, and call order is unspecified.
     */
    private Set listeners;
    private Notifier notifier;

    public LoadEventDispatcher(Notifier notifier) {
        this.listeners = new HashSet();
        this.notifier = notifier;
    }

    public final synchronized void addListener(SeriesLoadListener2 listener) {
        this.listeners.add(listener);
    }

    public final synchronized void removeListener(SeriesLoadListener2 listener) {
        this.listeners.remove(listener);
    }

    private synchronized List snapshotListeners() {
        return new ArrayList(this.listeners);
    }

    public final void dispatchLoad(DicomSeries series) {
        // Copying under the lock and iterating the copy avoids a ConcurrentModificationException
        // when a listener changes the set during dispatch.
        Iterator<SeriesLoadListener2> iterator = snapshotListeners().iterator();
        while (iterator.hasNext()) {
            SeriesLoadListener2 listener = iterator.next();
            try {
                listener.onSeriesReady(series);
            } catch (Throwable t) {
                reportListenerFailure(listener, series.seriesInstanceUid, t);
            }
        }
    }

    public final void dispatchSeriesLoad(SeriesLocation seriesLocation, String message) {
        Iterator<SeriesLoadListener2> iterator = snapshotListeners().iterator();
        while (iterator.hasNext()) {
            SeriesLoadListener2 listener = iterator.next();
            try {
                listener.onSeriesLocated(seriesLocation, message);
            } catch (Throwable t) {
                reportListenerFailure(listener, seriesLocation.getSeriesUid(), t);
            }
        }
    }

    public final void dispatchLoadForSeries(DicomSeries series, String warning) {
        Iterator<SeriesLoadListener2> iterator = snapshotListeners().iterator();
        while (iterator.hasNext()) {
            SeriesLoadListener2 listener = iterator.next();
            try {
                listener.warnCannotReload(series, warning);
            } catch (Throwable t) {
                reportListenerFailure(listener, series.seriesInstanceUid, t);
            }
        }
    }

    private void reportListenerFailure(SeriesLoadListener2 listener, String seriesUid, Throwable t) {
        try {
            // The subject joins the current date and hour, the exception class name and the IV_1
            // tag; the body holds the series UID, the listener, the error and the Notifier context
            // of the throwable.
            this.notifier.notifyMajorOnlyOnce(new StringBuffer().append("LoadEventListener failure: ").append(DateStringBuilder.getCurrentDateAndHour()).append(" ").append(t.getClass().getName()).append(" ").append("IV_1").toString(), new StringBuffer().append("Error dispatching Series load event for series: ").append(seriesUid).append(" listener: ").append(listener).append(" error: ").append(t).append("\n").append(Notifier.getContext(t)).toString(), NotificationType.INTERNAL, "IV_1");
        } catch (Throwable e) {
            // A failure while notifying is only logged, not rethrown, so the dispatch loop goes
            // on.
            DebugLog.exception("Error notifying dispatch error", e);
        }
    }
}
