/*
 * Builds the load set for a related-series search from an explicit list of series UIDs.
 * determineLoadSet looks up each requested UID in the returned studies and keeps the series that
 * match, in request order. It adds one error line for each UID it cannot find and records whether
 * every UID was matched. searchOk then also requires that flag.
 */
package SoldeRo.Search;

import SoldeRo.Data.Series;
import SoldeRo.Data.Study;
import SoldeRo.Gui.SearchSession;

import LandeNor.Debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RelatedSeriesRequest extends BaseRelatedSeriesRequest {

    /**
     * Set only in determineLoadSet: false when the study list was null or any requested UID had no
     * match; searchOk reads it.
     */
    private boolean mAllSeriesFound;

    /**
     * Create a search for the series with the given series UIDs,
     * without loading 'non-primary' teaching file presentation states.
     */
    public RelatedSeriesRequest(SearchSession searchSession, List seriesUidList, Debug debug) {
        this(searchSession, seriesUidList, false, debug);
    }

    public RelatedSeriesRequest(SearchSession searchSession,
                                List seriesUidList,
                                boolean loadNonPrimaryTeachingFilePrs,
                                Debug debug) {

        super(searchSession, seriesUidList, loadNonPrimaryTeachingFilePrs, debug);
    }

    /**
     * @return true if search succeeded and a series was found for each of the series UIDs.
     */
    public boolean searchOk() {
        // Stricter than the result code alone: a search that returned OK but missed one requested
        // UID still reports failure here.
        return searchResultCodeOK() && mAllSeriesFound;
    }

    protected List determineLoadSet(List relatedStudies) {
        // A null study list can match nothing, so the flag starts false; otherwise it starts true
        // and only a miss below clears it.
        mAllSeriesFound = relatedStudies != null;

        List loadSet = new ArrayList();

        // Example: requested [a, b] with only a present gives load set [a], flag false and the
        // error line "Series b not found."
        for (Iterator i = mSeriesUidList.iterator(); i.hasNext();) {
            String seriesUid = (String) i.next();
            Series series = findInRelatedSeries(relatedStudies, seriesUid);
            if (series != null) {
                loadSet.add(series);
            } else {
                mAllSeriesFound = false;
                appendErrorMessage("Series "
                    + seriesUid +
                        " not found.");
            }
        }

        return loadSet;
    }

    /**
     * Linear scan that returns the first study's series for the UID; a later study holding the
     * same UID is never consulted.
     */
    private Series findInRelatedSeries(List studies, String seriesUid) {

        if (studies == null) {
            return null;
        }

        for (Iterator i = studies.iterator(); i.hasNext();) {
            Study study = (Study) i.next();
            if (study.getSeriesMap().containsKey(seriesUid)) {
                return (Series) study.getSeriesMap().get(seriesUid);
            }
        }

        return null;
    }
}
