/*
 * Runs one series search as a cancellable callable. It first checks for cancellation and answers
 * single patient ID searches from the result cache. Otherwise it builds a query from session
 * parameters plus the match, sends it through the search client and interprets the result code.
 * Returned studies become data models, and each study's hidden series go into the shared model
 * cache. Complete single-patient results are cached. Cancellation is checked only once, at the
 * start of call.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.Match;
import DataModels.UserModels.SessionException;

import DataStructures.CollectionUtilities;

import SoldeRo.Data.Study;
import SoldeRo.Gui.PacsSearchSession;
import SoldeRo.Preferences.SiteConfiguration;
import SoldeRo.Search.SeriesSearcherResults;

import LandeNor.DebugManager;

import StringUtilities.StringEncoder;

import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.viewer.intelepacs.PatientStudyDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Transformer;

public final class SeriesSearchTask implements CancellableCallable
{
    private final Match match;
    private final SeriesModelCache modelCache;
    /**
     * Volatile so that a cancel from another thread is seen by checkCancelled.
     */
    private volatile boolean cancelled;
    private ViewerSession session;
    private DataSource settings;
    private SearchQueryBuilder queryBuilder;
    private QueryResultCache resultCache;

    /**
     * The query builder takes the site's modality labels and patient ID delimiter from the
     * session's site configuration at construction.
     */
    public SeriesSearchTask(ViewerSession session, Match match, boolean andListSearch, DataSource dataSource,
            SeriesModelCache cache, QueryResultCache resultCache)
    {
        this.modelCache = cache;
        this.match = match;
        this.session = session;
        this.settings = dataSource;
        SiteConfiguration siteConfig = this.session.searchSession.getSiteConfiguration();
        this.queryBuilder = new SearchQueryBuilder(siteConfig.getAvailableModalityLabelValues(), siteConfig
                .getPacsSearchPatientIdDelimiter(), andListSearch);
        this.resultCache = resultCache;
    }

    public final Object call() throws Exception
    {
        checkCancelled();

        // Optimize patient ID searches using cached results.
        if (QueryResultCache.isSinglePatientIdMatch(match))
        {
            List cachedResults = resultCache.get(QueryResultCache.getSinglePatientId(match));
            if (cachedResults != null)
            {
                DebugLog.trace("The IntelePACS SeriesSearcher implementation "
                        + "detected a patient ID search cache hit. Returning the search results from the cache.");
                // A cache hit is always reported as complete, with the quota-exceeded flag false.
                return new SeriesSearcherResults(cachedResults, false);
            }
        }

        String sessionQuery = buildSessionQuery();
        String matchQuery = this.queryBuilder.buildQuery(this.match);

        // The session part starts with "?UserName=" and ends with "&Action=appletsearch"; the
        // match query is appended directly after it.
        String query = sessionQuery + matchQuery;
        AppletPacsSearchClient pacsSearchClient = new AppletPacsSearchClient((PacsSearchSession)session.searchSession,
                query);
        pacsSearchClient.performSearch();

        // Codes 0, 2 and 3 all yield results, and only 3 is marked partial. For example, code 3
        // returns the results with the quota flag true and skips the cache. Any other code raises
        // an IOException carrying the client's error details.
        int resultCode = pacsSearchClient.getResultCode();
        boolean resultCodeSuccess = (resultCode == 0);
        boolean resultCodeNoResults = (resultCode == 2);
        boolean resultCodePartialResults = (resultCode == 3);

        // Checked before the result code, so an expired session throws even when the code would
        // count as success.
        if (pacsSearchClient.isSessionExpiredError())
        {
            throw new SessionException(SessionException.SESSION_EXPIRED);
        }
        else if (resultCodeSuccess || resultCodePartialResults || resultCodeNoResults)
        {
            List results = pacsSearchClient.getSearchResults();
            results = transformResults(results);

            boolean quotaExceededSearch = resultCodePartialResults;
            if (quotaExceededSearch == false && QueryResultCache.isSinglePatientIdMatch(match))
            {
                resultCache.put(QueryResultCache.getSinglePatientId(match), results);
            }
            
            return new SeriesSearcherResults(results, quotaExceededSearch);
        }
        else
        {
            throw new IOException("Could not search from a wavelet source. Result code: " + resultCode + " "
                    + pacsSearchClient.getErrorDetails());
        }
    }

    /**
     * A null result list becomes empty. Each study is wrapped as a data model, and as a side
     * effect its hidden series are added to the model cache.
     */
    private List transformResults(List searchResults)
    {
        if (searchResults == null)
        {
            searchResults = new ArrayList();
        }

        List newSeriesSearchResults = CollectionUtilities.collect(searchResults, new Transformer()
        {
            public Object transform(Object aStudy)
            {
                PatientStudyDataModel dataModel = new PatientStudyDataModel((Study)aStudy, getSettings(SeriesSearchTask.this));
                collectResults(SeriesSearchTask.this, (List)dataModel.getProperty(PatientStudyDataModel.HiddenSeriesProperty));
                return dataModel;
            }
        });
        return newSeriesSearchResults;
    }

    private void collectModels(List hiddenSeries)
    {
        for (Iterator iter = hiddenSeries.iterator(); iter.hasNext();)
        {
            DataModel model = (DataModel)iter.next();
            modelCache.add(model);
        }
    }

    /**
     * User name and session ID are URL-encoded as ISO-8859-1 before they are placed in the query.
     */
    private String buildSessionQuery()
    {
        StringBuffer queryBuilder = new StringBuffer();

        String userName = session.searchSession.getUsername();
        queryBuilder.append("?UserName=" + StringEncoder.urlEncodeISO_8859_1(userName, DebugManager.getDefault()));

        PacsSearchSession pacsSession = (PacsSearchSession)session.searchSession;
        queryBuilder.append("&SID=" + StringEncoder.urlEncodeISO_8859_1(pacsSession.getSessionId(), DebugManager.getDefault()));
        queryBuilder.append("&Action=appletsearch");

        return queryBuilder.toString();
    }

    /**
     * Only takes effect if it happens before call reaches its cancellation check; a search already
     * sent runs to completion.
     */
    public void cancel()
    {
        cancelled = true;
    }

    private void checkCancelled()
    {
        if (cancelled)
            throw new CancellationException("User Cancelled");
    }

    /**
     * Static accessors that let the anonymous transformer reach private state of the enclosing
     * task.
     */
    public static DataSource getSettings(SeriesSearchTask clientSeriesSearchRunnable)
    {
        return clientSeriesSearchRunnable.settings;
    }

    public static void collectResults(SeriesSearchTask searchTask, List results)
    {
        searchTask.collectModels(results);
    }
}
