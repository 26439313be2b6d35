/*
 * Repeats one search on a fixed delay by adapting a SearchPerformer into the cancellable callable
 * that a PeriodicTask runs. Each outcome (result, exception or cancel) goes to a SearchListener.
 * start() and cancel() are passed straight to the task, and cancelling the callable calls the
 * performer's cancelSearch.
 */
package SoldeRo.Gui;

import GuiUtilities.Worker.PeriodicTask;

import SoldeRo.Search.SearchClient;

import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

/*
 * This class is a thin wrapper that executes a given SearchPerformer
 * periodically at the given fixed delay.
 */
public class PeriodicSearcher implements Cancellable {

    private final PeriodicTask mPeriodicTask;

    public PeriodicSearcher(final SearchPerformer searchPerformer, final SearchListener searchListener, int searchDelay) {
        // Set once on the shared performer, so every repeated run is a search that does not extend
        // the session.
        searchPerformer.setNoExtendSession(true);
        CancellableCallable computingTask = new CancellableCallable() {
            public Object call() throws Exception {
                return searchPerformer.performSearch();
            }
            public void cancel() {
                searchPerformer.cancelSearch();
            }};

        CallAdapter resultCallback = new CallAdapter() {
            public void handleSuccess(Object object) {
                // performSearch returns a SearchClient, so this cast holds for every result the
                // callable above produces.
                searchListener.handleSearchResults((SearchClient)object);
            }
            public void handleException(Exception e) {
                searchListener.handleException(e);
            }
            public void handleCancel() {
                searchListener.handleCancel();
            }};

        mPeriodicTask = new PeriodicTask(computingTask, resultCallback, searchDelay);
    }

    public int getSearchDelay() {
        return mPeriodicTask.getDelay();
    }

    public void start(boolean executeImmediately) {
        mPeriodicTask.start(executeImmediately);
    }

    @Override
    public void cancel() {
        mPeriodicTask.cancel();
    }
}
