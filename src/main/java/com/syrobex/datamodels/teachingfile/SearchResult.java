package com.syrobex.datamodels.teachingfile;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The answer of a teaching file search: the cases or collections found, and the series of the
 * cases by series instance UID.
 */
public class SearchResult {

    private final List mCases;

    private final List mCollections;

    private final Map mCaseSeriesMap;

    /**
     * Null arguments stand for empty ones.
     */
    public SearchResult(List cases, List collections, Map caseSeriesMap) {
        // The given lists and map are kept, not copied, so changes the caller makes later show
        // through here. The empty defaults are shared and cannot be modified.
        mCases = (cases == null) ? Collections.EMPTY_LIST : cases;
        mCollections = (collections == null) ? Collections.EMPTY_LIST : collections;
        mCaseSeriesMap = (caseSeriesMap == null) ? Collections.EMPTY_MAP : caseSeriesMap;
    }

    /**
     * @return the {@link TeachingCase}s found
     */
    public List getCases() {
        return mCases;
    }

    /**
     * @return the {@link TeachingCollection}s found
     */
    public List getCollections() {
        return mCollections;
    }

    /**
     * @return the series (DataModels.PatientModels.Series) of the cases found, by series instance
     * UID
     */
    public Map getCaseSeriesMap() {
        return mCaseSeriesMap;
    }
}
