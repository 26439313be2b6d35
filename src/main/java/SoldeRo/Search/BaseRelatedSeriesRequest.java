/*
 * A search request that finds the series related to a fixed list of series UIDs and passes the
 * includeTeachingCasePr flag unchanged into the specification. doSearch builds a client from the
 * session, gives it a RelatedSeriesSearchSpecification and runs the search. The handle methods log
 * each non-success outcome through the debug object and return a message string for it.
 */
package SoldeRo.Search;

import SoldeRo.Gui.SearchSession;

import LandeNor.Debug;

import java.util.List;

public abstract class BaseRelatedSeriesRequest extends SearchRequest
{
    protected final List mSeriesUidList;
    protected final boolean mIncludeTeachingCasePr;

    protected BaseRelatedSeriesRequest( SearchSession mainSession, List seriesUidList, boolean includeTeachingCasePr,
                                        Debug debug )
    {
        super( mainSession, debug );
        mSeriesUidList = seriesUidList;
        mIncludeTeachingCasePr = includeTeachingCasePr;
    }

    /**
     * Returns the client after performSearch, so the caller reads the results or the error state
     * from it.
     */
    protected SearchClient doSearch()
    {
        getDebug().printTrace( "In BaseRelatedSeriesRequest. Searching all related series for series UIDs "
                               + mSeriesUidList );

        SearchClient client = getSearchSession().createSearchClient();

        RelatedSeriesSearchSpecification searchSpec = new RelatedSeriesSearchSpecification( mSeriesUidList,
                                                                                            mIncludeTeachingCasePr );

        client.setSearchSpecification( searchSpec );
        client.performSearch();

        return client;
    }

    /**
     * Logged as an error because, going by the message, this request type is not expected to reach
     * this state; handleCancelled is treated the same way.
     */
    protected String handleNotStarted()
    {
        getDebug().printError( "Search for related series " + mSeriesUidList
                               + " never started (this should not be possible!!)" );
        return "Search did not start.";
    }

    protected String handleError()
    {
        String errorDetails = getErrorDetails();
        getDebug().printError( "Search for related series " + mSeriesUidList + " failed: " + errorDetails );

        return "Search failed: " + errorDetails;
    }

    /**
     * No results counts as a failure and gets the same error-details message as handleError.
     */
    protected String handleNoResults()
    {
        return handleError();
    }

    protected String handleTooManyResults()
    {
        getDebug().printError( "Search for related series " + mSeriesUidList + " failed: too many results found" );

        return "Too many related series found for series " + mSeriesUidList + ".";
    }

    protected String handleCancelled()
    {
        getDebug().printError( "Search for related series " + mSeriesUidList + " cancelled (this should not be possible!!)" );
        return "Search cancelled.";
    }

    protected String handleUnsupportedSearchAction()
    {
        getDebug().printError( "Search for related series " + mSeriesUidList + " failed: search action is unsupported. (Is the PACS pre-2-5-2?)" );

        return "Search failed: incompatible PACS.";
    }
}
