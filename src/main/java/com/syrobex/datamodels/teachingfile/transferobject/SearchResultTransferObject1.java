/*
 * Copies a SearchResult's case list, collection list and series map into plain collections and
 * rebuilds a SearchResult from them.
 */
package com.syrobex.datamodels.teachingfile.transferobject;

import com.syrobex.datamodels.teachingfile.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transfer object for SearchResult.
 */
public class SearchResultTransferObject1
{
    private List mCases = new ArrayList();
    private List mCollections = new ArrayList();
    private Map mCaseSeriesMap = new HashMap();

    public SearchResultTransferObject1()
    {
        // do nothing.
    }

    public SearchResultTransferObject1( SearchResult searchResult )
    {
        mCases = new ArrayList( searchResult.getCases() );
        mCollections = new ArrayList( searchResult.getCollections() );
        // Only the map is copied; the keys and the series objects are the same ones the search
        // result holds.
        mCaseSeriesMap = new HashMap( searchResult.getCaseSeriesMap() );
    }

    public SearchResult readResolve()
    {
        // SearchResult keeps the lists and map it is given without copying, so the rebuilt result
        // shares these three collections with this object, and a change to one shows in the other.
        return new SearchResult( mCases, mCollections, mCaseSeriesMap );
    }
}
