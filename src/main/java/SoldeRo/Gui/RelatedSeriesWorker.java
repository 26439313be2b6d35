package SoldeRo.Gui;

import GuiUtilities.Util.SwingWorker;

import SoldeRo.Data.Series;
import SoldeRo.Data.Study;
import SoldeRo.Search.SearchClient;
import SoldeRo.View.SeriesViewer;
import SoldeRo.View.ViewSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * RelatedSeriesWorker is a <code>SwingWorker</code> that makes a new data
 * request to populate the  Study/Series menu that suggests series related
 * to the ones selected in a ViewSet. The worker will wait until the new
 * view loading is done before pulling the new related series data to prevent
 * any conflicting data requests.
 */
public class RelatedSeriesWorker extends SwingWorker {

    private SearchSession mSession;
    private Set mPatientIds;
    private SeriesViewer mSeriesViewer;
    private ViewWorker mViewWorker;

    private List mRelatedSeries;
    private String mErrorDetails = null;
    private boolean mNoExtendSession;

    /**
     * Constructs a RelatedSeriesWorker with a given ViewSet containing
     * the selected series to find related series for and also a ViewWorker
     * that is loading the new view to which new related series data will be
     * added.
     *
     * @param vs         The set of selected series to find related series for
     * @param seriesViewer  The utility object that will be used to set the related series
     * @param viewWorker The ViewWorker to "watch" for when the data is loaded
     * @param currentlyViewedSeries The related series to use; if null, they are searched for.
     */
    public RelatedSeriesWorker(SearchSession session, ViewSet vs, SeriesViewer seriesViewer,
                               ViewWorker viewWorker, List currentlyViewedSeries) {
        // Patient ids are derived from the selected series; a null list means related series are
        // searched for.
        this(session, getPatientIdSet(vs), seriesViewer, viewWorker, currentlyViewedSeries, false);
    }

    /**
     * Constructs a RelatedSeriesWorker with a given set of patient ids
     * to find related series for and also a ViewWorker
     * that is loading the new view to which new related series data will be
     * added.
     *
     * @param patientIds    The set of patient ids associated with the selected series
     * @param seriesViewer  The utility object that will be used to set the
     *                      related series.
     * @param viewWorker    The ViewWorker to "watch" for when the data is loaded
     * @param noExtendSession Whether the search should not extend the session.
     */
    public RelatedSeriesWorker(SearchSession session, Set patientIds, SeriesViewer seriesViewer,
                               ViewWorker viewWorker, boolean noExtendSession) {
        this(session, patientIds, seriesViewer, viewWorker, null, noExtendSession);
    }


    public RelatedSeriesWorker(SearchSession session, ViewSet vs, SeriesViewer seriesViewer,
                               ViewWorker viewWorker) {
        this(session, vs, seriesViewer, viewWorker, null);
    }

    private RelatedSeriesWorker(SearchSession session, Set patientIds, SeriesViewer seriesViewer,
                               ViewWorker viewWorker, List currentlyViewedSeries, boolean noExtendSession) {
        mSession = session;
        mPatientIds = patientIds;
        mSeriesViewer = seriesViewer;
        mViewWorker = viewWorker;
        mRelatedSeries = currentlyViewedSeries;
        mNoExtendSession = noExtendSession;
    }

    /**
     * The search runs first, concurrently with view loading, then the worker blocks until the view
     * worker finishes so finished() never applies data to a view still loading.
     */
    public Object construct() {
        if (mRelatedSeries == null){
            GlobalState.trace("RelatedSeriesWorker: Searching for all related series");
            findAllRelatedSeries();
        }

        try {
            GlobalState.trace("RelatedSeriesWorker: Waiting for ViewWorker to finish");
            mViewWorker.waitUntilFinished();
            GlobalState.trace("RelatedSeriesWorker: ViewWorker is done!");
        } catch (InterruptedException e) {
            GlobalState.error("RelatedSeriesWorker construct() interrupted while waiting for ViewWorker to finish", e);
        }
        return null;
    }


    /**
     * Makes a Search query to retrieve all studies
     * of the patients in mPatientIds and stores their series
     * in mRelatedSeries
     */
    private void findAllRelatedSeries() {
        // Reset before the search so that on failure the list is empty rather than null.
        mRelatedSeries = new ArrayList();
        GlobalState.trace("RelatedSeriesWorker: Searching all studies of patients in ViewSet");
        SearchClient client = SearchClient.searchAllStudiesForPatients(mSession, mPatientIds, mNoExtendSession);
        List studies = client.getSearchResults();
        // Any nonzero result code is a failure; the error details are shown later in finished()
        // instead of the related series.
        if(client.getResultCode() != 0) {
            mErrorDetails = client.getErrorDetails();
            GlobalState.error("SearchClient returned with result code other than OK: " + client.getResultCode());
            GlobalState.error("SearchClient message details: " + mErrorDetails);
            return;
        } else {
         GlobalState.trace("RelatedSeriesWorker: Search returned");
        }
        Iterator studyIt = studies.iterator();
        while (studyIt.hasNext()) {
            Study nextStudy = (Study)studyIt.next();
            Collection seriesList = nextStudy.getSeriesMap().values();
            Iterator seriesIt = seriesList.iterator();
            while (seriesIt.hasNext()) {
                Series nextSeries = (Series)seriesIt.next();
                mRelatedSeries.add(nextSeries);
            }
        }
    }

    /**
     * Reduces the ViewSet to a set of all patient IDs so all studies
     * of those patients can be retrieved.
     */
    private static Set getPatientIdSet(ViewSet vs) {
        GlobalState.trace("RelatedSeriesWorker: Getting set of patientIds in ViewSet");
        // A LinkedHashSet drops duplicate ids while keeping selection order, so one search covers
        // each patient once.
        Set ids = new LinkedHashSet();
        List series = vs.getSelectedSeries();
        Iterator i = series.iterator();
        while(i.hasNext()) {
            Series s = (Series)i.next();
            ids.add(s.getValue("PatID"));
        }
        return ids;
    }

    public void finished() {
        // Nothing is updated, not even an error shown, unless the view actually loaded its data.
        if (mViewWorker.isDataLoaded()){
            if (mErrorDetails != null) {
                StringBuffer error = new StringBuffer();
                error.append("Error searching for related series. Study/Series menu not updated. Details: ");
                error.append(mErrorDetails);
                mSeriesViewer.showError(error.toString());
                return;
            }
            mSeriesViewer.setRelatedSeries(mRelatedSeries);
        }
    }
}
