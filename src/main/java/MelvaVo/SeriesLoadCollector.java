/*
 * Counts the outcomes of a teaching case's series loads and acts once the results plus the
 * failures equal the size of the load set. Both callbacks update the shared counts under this
 * object's lock and then call checkFinished. checkFinished hands the final step to
 * EventQueueUtilities.invokeNowOrLater: it opens the case through the worker's load callback when
 * nothing failed, or shows an error dialog otherwise.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Event.EventQueueUtilities;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Collects the series of a teaching case as they finish loading. When every series of the load
 * set has loaded, the case is opened in the teaching case editor; if any failed, the user is told
 * and the editor is left alone.
 */
public final class SeriesLoadCollector implements SeriesLoadListener
{
    private final TeachingCaseLoadWorker worker;
    private final List loadedList;
    private final List loadSet;
    /**
     * Failures are only counted; together with loadedList they decide when the set is complete.
     */
    private int failed = 0;

    public SeriesLoadCollector(TeachingCaseLoadWorker worker, List loadedList, List loadSet)
    {
        this.worker = worker;
        this.loadedList = loadedList;
        this.loadSet = loadSet;
    }

    public void onResult(DicomSeries series)
    {
        synchronized (this) {
            // loadedList belongs to the caller and is filled here under this object's lock.
            loadedList.add(series);
        }
        checkFinished();
    }

    public void onError(SeriesLocation location, Throwable throwable)
    {
        // The location may be null, in which case the log shows null as the UID.
        DebugLog.exception("Error loading teaching case series " + (location == null ? null : location.getSeriesUid()), throwable);
        synchronized (this) {
            failed++;
        }
        checkFinished();
    }

    private void checkFinished()
    {
        final boolean success;
        synchronized (this) {
            // With a load set of 3, two results and one failure make 2 + 1 = 3, which finishes
            // with success false. Any earlier call returns here, and because the test is for
            // equality, only the call that reaches the size goes on.
            if (loadedList.size() + failed != loadSet.size()) {
                return;
            }
            // success is read inside the lock, so it matches the counts just compared, and the
            // lock is released before the UI step.
            success = failed == 0;
        }
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            public void run() {
                if (success) {
                    openCase();
                }
                else {
                    showError(null);
                }
            }
        });
    }

    private void openCase()
    {
        try {
            // The editor opens with the worker's parent window and case; any exception it throws
            // leads to the same error dialog as a failed load.
            TeachingCaseLoadWorker.getLoadCallback(worker).editCase(TeachingCaseLoadWorker.getParentWindow(worker),
                TeachingCaseLoadWorker.getTeachingCase(worker), new CaseCallback() {
                    public void onComplete() {
                    }
                });
        }
        catch (Exception e) {
            DebugLog.exception("Error opening teaching case", e);
            showError(e);
        }
    }

    private void showError(Exception e)
    {
        // The message is the same for load failures and editor errors.
        String title = "Error Loading Teaching Case";
        String message = title + ".\n" + "Please contact your PACS administrator for assistance.";
        MultiMonitorOptionDialog.showConfirmDialog(TeachingCaseLoadWorker.getParentWindow(worker), message, title,
            JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
    }
}
