package MelvaVo;

import GuiUtilities.Worker.Worker;
import GuiUtilities.Worker.WorkerController;

import SoldeRo.Gui.NullRetrievalStatusListener;
import SoldeRo.Gui.RelatedSeriesWorker;
import SoldeRo.Gui.ViewWorker;
import SoldeRo.Search.SearchRequest;
import SoldeRo.View.LoadRequestType;
import SoldeRo.View.SeriesViewer;
import SoldeRo.View.ViewSet;

import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.Window;

/**
 * Class that provides a method for kicking off a related series search and starting the load of the
 * series that it finds.
 */
public final class RelatedSeriesSearchLauncher
{
    /**
     * Launches a related series search in a background thread and starts loading the series found.
     *
     * @param session      related viewer session.
     * @param viewer       viewer to add the series to.
     * @param parent       parent window.
     * @param searchRequest search to perform.
     * @param requestType  load request type to pass to search worker.
     * @return a task controller for tracking cancelation of search
     */
    public static TaskController launchRelatedSeriesSearch(
        final ViewerSession         session,
        final SeriesViewer          viewer,
        final Window                parent,
        final SearchRequest         searchRequest,
        final LoadRequestType       requestType)
    {
        // The search runs off the calling thread. handleSuccess and handleException then receive
        // the outcome through the worker controller.
        Worker worker = new Worker()
        {
            public final Object call()
            {
                searchRequest.performSearch();
                return searchRequest;
            }


            // A search that completes but reports failure is not an exception. Its error text is
            // logged and shown to the user, and nothing is loaded.
            public final void handleSuccess(Object searchResult)
            {
                SearchRequest result = (SearchRequest) searchResult;
                if (!result.searchOk())
                {
                    DebugLog.error(new StringBuffer().append("SearchRequest failed: ").append(result.getErrorMessage())
                        .toString());
                    viewer.showError(new StringBuffer()
                        .append("No data loaded due to error searching PACS.  Details: ")
                        .append(result.getErrorMessage()).toString());
                    return;
                }
                else
                {
                    // Both workers share one ViewSet built from the load set. The view worker is
                    // started first, then the related-series worker, which takes the view worker
                    // as an argument.
                    ViewSet viewSet = new ViewSet(result.getLoadSet());

                    ViewWorker viewWorker = new ViewWorker(session.searchSession, parent, viewSet,
                        viewer, requestType, session.retriever, NullRetrievalStatusListener.getInstance());
                    RelatedSeriesWorker relatedWorker = new RelatedSeriesWorker(session.searchSession,
                        viewSet, viewer, viewWorker, result.getRelatedSeries());
                    viewWorker.start();
                    relatedWorker.start();
                    return;
                }
            }


            // Exceptions thrown by performSearch land here. The user sees a generic message
            // without the details.
            public final void handleException(Exception e)
            {
                DebugLog.exception("Related Series Search failed", e);
                viewer.showError("No data loaded due to error searching PACS.");
            }


            // Cancelling does nothing here. Callers track cancellation through the returned
            // controller.
            public final void handleCancel()
            {}
        };

        WorkerController workerController = new WorkerController(worker);
        workerController.start();
        return workerController;
    }
}
