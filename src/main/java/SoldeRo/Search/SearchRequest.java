package SoldeRo.Search;

import SoldeRo.Data.Study;
import SoldeRo.Gui.RelatedSeriesWorker;
import SoldeRo.Gui.RetrievalStatusListener;
import SoldeRo.Gui.SearchSession;
import SoldeRo.Gui.ViewWorker;
import SoldeRo.Retrieve.Retriever;
import SoldeRo.View.LoadRequestType;
import SoldeRo.View.SeriesViewer;
import SoldeRo.View.ViewSet;

import LandeNor.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

/**
 * Base class for remote search, i.e. load of data related to specified series.
 *
 * <p>
 * The path taken by the search is performing a series of calls:
 * <li>1 performSearch (from external client)
 * <li>  1.1 doSearch (which returns the search client)
 * <li>  1.2 determineLoadSet
 * <li>2 loadStudies
 * </p>
 *
 * loadStudies must only be called if searchOk() == true.
 *
 * <p>
 * The subclasses must provide the search-specific logic in: doSearch and determineLoadSet.
 * </p>
 */
public abstract class SearchRequest {

    private final Debug mDebug;

    private final SearchSession mSearchSession;

    private SearchClient mSearchClient;

    /**
     * The complete list of the studies related to the specified series.
     * Can be immutable list.
     * Null if the search returned no results list.
     */
    private List mRelatedStudyList;

    /**
     * The subset of related series to be loaded.
     */
    private List mLoadSet;
    private String mErrorMessage;

    protected abstract String handleNotStarted();

    protected abstract String handleError();

    protected abstract String handleNoResults();

    protected abstract String handleCancelled();

    protected abstract String handleTooManyResults();

    protected abstract String handleUnsupportedSearchAction();

    /**
     * Creates and performs the search, returning the search client used.
     */
    protected abstract SearchClient doSearch();

    /**
     * Performs any post processing of the searchResults list returned from the search client,
     * and returns the list of series to be loaded onto the viewer.
     *
     * @param relatedStudyList the unmodifiable list returned by mSearchClient.getSearchResults(),
     *        or null.
     */
    protected abstract List determineLoadSet(List relatedStudyList);

    protected SearchRequest(SearchSession searchSession, Debug debug) {
        mSearchSession = searchSession;
        mDebug = debug;
    }

    /**
     * The result-code switch runs before determineLoadSet, so subclass handlers set mErrorMessage
     * first and determineLoadSet can append to it. determineLoadSet is called for every outcome,
     * including failures, with a possibly null list.
     */
    public final void performSearch() {

        mSearchClient = doSearch();

        List searchResults = mSearchClient.getSearchResults();

        if (searchResults != null) {
            // Subclasses receive a read-only view, but it is still backed by the client's list.
            mRelatedStudyList = Collections.unmodifiableList(searchResults);
        } else {
            mRelatedStudyList = null;
        }

        switch(mSearchClient.getResultCode()) {

            case SearchClient.ResultCode.NOT_STARTED:

                mErrorMessage = handleNotStarted();

                break;

            case SearchClient.ResultCode.OK:

                handleOk();

                break;

            case SearchClient.ResultCode.ERROR:

                mErrorMessage = handleError();

                break;

            case SearchClient.ResultCode.NO_RESULTS:

                mErrorMessage = handleNoResults();

                break;

            case SearchClient.ResultCode.CANCELLED:

                mErrorMessage = handleCancelled();

                break;

            case SearchClient.ResultCode.TOO_MANY_RESULTS:

                mErrorMessage = handleTooManyResults();

                break;

            case SearchClient.ResultCode.UNSUPPORTED_SEARCH_ACTION:

                mErrorMessage = handleUnsupportedSearchAction();

                break;

            default:

                // Throws before determineLoadSet, leaving mLoadSet unset.
                throw new IllegalStateException("Unknown result code "
                    + mSearchClient.getResultCode());
        }

        mLoadSet = determineLoadSet(mRelatedStudyList);

    }

    /**
     * @return true if search succeeded and found data to load.
     */
    public boolean searchOk() {

        if (!searchResultCodeOK()) {
            return false;
        } else if (mRelatedStudyList == null || mRelatedStudyList.isEmpty()) {
            appendErrorMessage("Did not find any related series");
            return false;
        } else if (mLoadSet == null || mLoadSet.isEmpty()) {
            appendErrorMessage("Did not find any data to load");
            return false;
        }

        return true;
    }

    /**
     * @return the message describing the cause of search failure, or null if there is none.
     */
    public final String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * Starts one worker that loads the load set into the viewer and another
     * that handles the related series.
     */
    public final void loadStudies(JFrame parentFrame,
                                  SeriesViewer seriesViewer,
                                  Retriever retriever,
                                  LoadRequestType loadRequestType,
                                  Runnable relatedSeriesDoneRunnable) {

        // Only guards against a null related list; an empty load set still gets past this check.
        checkState();

        ViewSet loadSet = new ViewSet(mLoadSet);

        ViewWorker viewWorker =
                new ViewWorker(mSearchSession,
                    parentFrame,
                    loadSet,
                    seriesViewer,
                    loadRequestType,
                    retriever,
                        // no-op
                        new RetrievalStatusListener() {
                            public void updateRetrievalStatus() { }
                        },
                    false,
                    false,
                    relatedSeriesDoneRunnable
                );

        RelatedSeriesWorker relatedWorker =
            new RelatedSeriesWorker(
                mSearchSession,
                loadSet,
                seriesViewer,
                viewWorker,
                getRelatedSeries());

        // Both workers share the same ViewSet, and the related worker is given viewWorker, so both
        // must be built before either starts.
        viewWorker.start();
        relatedWorker.start();
    }

    /**
     *  Logs the successful search.
     */
    protected final void handleOk() {

        getDebug().printDebug("Search succeeded: related study list = "
            + mRelatedStudyList);
    }

    protected void checkState() {
        if (mRelatedStudyList == null) {
            throw new IllegalStateException("attempt to load studies after failed search");
        }
    }

    /**
     * @return all series of the related studies, or null if there are no related studies.
     */
    public final List getRelatedSeries() {

        if (mRelatedStudyList == null) {
            return null;
        }

        List series = new ArrayList();

        for (Iterator i = mRelatedStudyList.iterator(); i.hasNext(); ) {
            Study study = (Study) i.next();
            series.addAll(study.getSeriesMap().values());
        }

        return series;
    }

    /**
     * @return an unmodifiable view of the series to be loaded.
     */
    public final List getLoadSet() {
        // Throws NullPointerException if called before performSearch.
        return Collections.unmodifiableList(mLoadSet);
    }

    protected final Debug getDebug() {
        return mDebug;
    }

    protected final SearchSession getSearchSession() {
        return mSearchSession;
    }

    protected final String getErrorDetails() {
        return mSearchClient.getErrorDetails();
    }

    /**
     * Needs performSearch to have set mSearchClient, or it throws NullPointerException.
     */
    protected final boolean searchResultCodeOK() {
        return mSearchClient.getResultCode() == SearchClient.ResultCode.OK;
    }

    /**
     * Messages are joined with newlines in call order.
     */
    protected final void appendErrorMessage(String message) {

        if (mErrorMessage == null) {
            mErrorMessage = message;
        }

        else {
            mErrorMessage += "\n" + message;
        }
    }
}
