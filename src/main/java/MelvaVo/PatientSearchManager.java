/*
 * Searches every source of a CompoundSeriesSearcher and passes each source's results to the status
 * view as they arrive, while the results model is told when the search begins and finishes. After
 * a search completes, the same search repeats every 10 minutes to keep the results current.
 * searchCancellable holds the handle of the work started last: the first search, then the periodic
 * task or a login attempt. cancelAll stops that work together with the 10-second status timer. If
 * a source's session has expired, the search ends with a login prompt, and a successful login
 * cancels everything and starts the same search again. Any source that fails in a periodic run
 * stops further periodic runs.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import DataStructures.CollectionUtilities;

import GuiUtilities.Util.StatusMessage;
import GuiUtilities.Worker.PeriodicTask;

import SoldeRo.Gui.PatientSearchStatus;
import SoldeRo.Search.SeriesSearcherResults;

import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.ExecutionException;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

/**
 * Abstracts out concurrent series searching details away from this series search
 * dialog. The methods on this class are not thread-safe and should always be invoked on
 * the EDT.
 */
public final class PatientSearchManager
{
    /**
     * One day in milliseconds divided by 144: 86,400,000 / 144 = 600,000 ms.
     */
    private static final int PERIODIC_INTERVAL_MS = 24 * 60 * 60 * 1000 / 144; // 10 Minutes

    private final SearchDialogCallbacks statusView;

    private final DicomSearchPane resultsModel;

    /**
     * Handle of the work started last; it is replaced as the search moves to periodic runs or a
     * login attempt.
     */
    private Cancellable searchCancellable;

    private TaskController periodicController;

    private Timer refreshTimer;

    /**
     * When the periodic search last started or succeeded, in milliseconds; the status timer counts
     * down from this time.
     */
    private long lastPeriodicTime;

    public PatientSearchManager(SearchDialogCallbacks statusView, DicomSearchPane resultsModel)
    {
        this.statusView = statusView;
        this.resultsModel = resultsModel;
    }

    /**
     * With no searchers, earlier work is still cancelled and only the no-source status is shown.
     * Each search gets its own listener, so cancelled, truncated and resultCount never carry over
     * from an earlier search.
     */
    public final void startSearch(final Match match, final CompoundSeriesSearcher searcher)
    {
        if (searcher.getSearchers().size() == 0) {
            cancelAll();
            statusView.showStatus(SearchResultUtilities.NO_SOURCE_SELECTED_STATUS);
            return;
        }

        CompositeCallListener listener = createSearchListener(match, searcher);
        cancelAll();
        statusView.showStatus(SearchResultUtilities.SEARCHING_STATUS);
        resultsModel.beginSearch();
        searchCancellable = searcher.findStudies(match, 1000, true, listener);
    }

    private CompositeCallListener createSearchListener(final Match match, final CompoundSeriesSearcher searcher)
    {
        return new CompositeCallListener() {
            // Set by the first truncated source, so the error text appears at most once per
            // search.
            private boolean truncated = false;

            private boolean cancelled = false;

            // Holds the latest source reported as expired; if several expire, only that one is
            // offered for login.
            private DataSource sessionExpiredSource = null;

            private int resultCount = 0;

            public final void handleCancel()
            {
                cancelled = true;
            }

            // finishSearch is called on every outcome, including cancellation, before anything
            // else. After that, a cancelled search stops, an expired session leads to the login
            // prompt instead of periodic searching, and otherwise periodic searching starts. In
            // the status, truncation beats the result count: 0 results with truncation shows the
            // truncated status, 0 without it shows no results, and any positive count shows done.
            public final void handleFinally()
            {
                resultsModel.finishSearch();
                if (cancelled) {
                    return;
                }

                if (sessionExpiredSource != null) {
                    handleSessionExpired(sessionExpiredSource, match, searcher);
                    return;
                }

                // The periodic task's handle replaces the finished search's handle, so cancelAll
                // can reach it.
                searchCancellable = startPeriodicSearch(match, searcher);
                statusView.showStatus(truncated ? SearchResultUtilities.RESULTS_TRUNCATED_STATUS
                        : resultCount == 0 ? SearchResultUtilities.NO_RESULTS_STATUS : SearchResultUtilities.SEARCH_DONE_STATUS);
            }

            // callableId is a ViewStateKey whose descriptor names the source. resultCount adds up
            // the results of all sources, so 3 and then 5 give 8.
            public final void handlePartialSuccess(Object result, Object callableId)
            {
                SeriesSearcherResults results = (SeriesSearcherResults)result;
                DataSource id = ((ViewStateKey)callableId).descriptor;
                List results1 = results.getResults();
                resultCount += results1.size();
                statusView.showComparison(results1, Collections.singletonList(id));
                if (results.isTruncated() && !truncated) {
                    truncated = true;
                    DebugLog.trace(new StringBuffer().append("Search results from ").append(id.getDescription())
                            .append(" were truncated.").toString());
                    statusView
                            .showError("Your search resulted in too many studies. "
                                    + "Please narrow your search by further defining your criteria.");
                }
            }

            // An expired session is only recorded here and handled in handleFinally once all
            // sources are done. Other errors are logged and shown right away, with a hint added
            // for a LocalDatabaseException.
            public final void handlePartialException(Exception ex, Object callableId)
            {
                if (SearchResultUtilities.isSessionExpired(ex)) {
                    DataSource id = ((ViewStateKey)callableId).descriptor;
                    DebugLog.trace(new StringBuffer().append("Session expired on ").append(id.getDescription())
                            .append(" while searching.").toString());
                    sessionExpiredSource = id;
                } else {
                    DebugLog.exception(new StringBuffer().append("Error occurred while searching: ")
                            .append(((ViewStateKey)callableId).descriptor.getDescription()).toString(), ex);
                    String reason = "";
                    if (ex instanceof LocalDatabaseException) {
                        reason = "Is DICOM service running?";
                    }
                    statusView.showMessage(new StringBuffer().append("Error occurred while searching: ")
                            .append(((ViewStateKey)callableId).descriptor.getName()).append(". ").append(reason).toString());
                }
            }
        };
    }

    /**
     * Shows the expiry as a warning status and then asks the user. If the user declines, no
     * periodic search runs, since handleFinally returned before starting one. If the user accepts,
     * the login runs through CallableUtilities.execute with EVENT_THREAD_INVOKER, and its handle
     * goes to searchCancellable so cancelAll can stop it.
     */
    private void handleSessionExpired(final DataSource expiredSource, final Match match, final CompoundSeriesSearcher searcher)
    {
        String name = expiredSource.getDescription();
        final String expiredMessage = new StringBuffer().append("Your session has expired on \"").append(name)
                .append("\": " + "unable to search from this source.").toString();
        String authorizeMessage = new StringBuffer().append("Login required to continue searching on ")
                .append(expiredSource.getDescription()).toString();
        showWarning(expiredMessage);
        if (statusView.confirm(authorizeMessage, expiredMessage)) {
            searchCancellable = CallableUtilities.execute(createRenewalCallable(expiredSource), new CallAdapter() {
                public final void handleSuccess(Object result)
                {
                    // If the login fails the warning is shown again. If it succeeds, anything
                    // still running is cancelled and the search is repeated with the same match
                    // and searcher.
                    boolean authorized = ((Boolean)result).booleanValue();
                    if (!authorized) {
                        showWarning(expiredMessage);
                    } else {
                        DebugLog.trace("Login successful, session has been renewed,"
                                + " performing same search again...");
                        cancelAll();
                        startSearch(match, searcher);
                    }
                }
            }, Invoker.EVENT_THREAD_INVOKER);
        }
    }

    private void showWarning(String message)
    {
        statusView.showStatus(new StatusMessage(message, "/Viewer/Gui/Icons/warning.png",
                SearchResultUtilities.ICON_SIZE));
    }

    /**
     * The constructor declares a checked ArgumentParseException, and sneakyThrow lets it propagate
     * unchanged instead of wrapping it.
     */
    private Callable createRenewalCallable(DataSource source)
    {
        try {
            return new SessionRenewalCallable(this, source);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Each handle is checked for null, so this can be called before any search has started and can
     * be called repeatedly.
     */
    public final void cancelAll()
    {
        if (periodicController != null) {
            periodicController.cancel();
        }
        if (searchCancellable != null) {
            searchCancellable.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.stop();
        }
    }

    /**
     * Records the start time, starts a timer that refreshes the status line every 10 seconds (1000
     * * 10 ms), and starts the PeriodicTask with a 600,000 ms interval. The task is returned as
     * the new handle.
     */
    private Cancellable startPeriodicSearch(final Match match, final CompoundSeriesSearcher searcher)
    {
        lastPeriodicTime = System.currentTimeMillis();
        CallListener listener = createPeriodicListener();
        AsynchronousCallable periodicSearch = new AsynchronousCallable() {
            public final TaskController call(CallListener param)
            {
                DebugLog.trace("Performing another global periodic search....");
                // Outcomes from all sources reach the periodic listener's handleSuccess together,
                // as one Map keyed by ViewStateKey.
                return searcher.findStudies(match, 1000, false,
                        new AccumulatingCallListener(param));
            }
        };

        ActionListener refreshAction = new ActionListener() {
            public final void actionPerformed(ActionEvent e)
            {
                // Time left until the next run is 600,000 minus the time since lastPeriodicTime.
                // For example, 240,000 ms after the last run delta is 360,000, and the last-search
                // message covers lastPeriodicTime to 600,000 ms later. Once more than 10 minutes
                // pass without a success resetting the time, delta goes negative and the searching
                // status is shown.
                long delta = 24 * 60 * 60 * 1000 / 144 - System.currentTimeMillis() + lastPeriodicTime;
                if (delta < 0) {
                    statusView.showStatus(SearchResultUtilities.SEARCHING_STATUS);
                    return;
                }
                PatientSearchStatus status = new PatientSearchStatus(lastPeriodicTime, lastPeriodicTime
                        + 24 * 60 * 60 * 1000 / 144);
                statusView.showStatus(SearchResultUtilities.lastSearchTimeMessage(status.getUiString()));
            }
        };
        // Stopping the previous timer ensures only one timer updates the status.
        if (refreshTimer != null) {
            refreshTimer.stop();
        }
        refreshTimer = new Timer(1000 * 10, refreshAction);
        refreshTimer.start();

        PeriodicTask result = new PeriodicTask(periodicSearch, listener, 24 * 60 * 60 * 1000 / 144);
        result.start(false);
        return result;
    }

    private CallListener createPeriodicListener()
    {
        return new CallAdapter() {
            // Resetting lastPeriodicTime restarts the countdown the status timer shows. Each map
            // value is either an ExecutionException for a failed source or a
            // SeriesSearcherResults.
            public final void handleSuccess(Object payload)
            {
                lastPeriodicTime = System.currentTimeMillis();
                List finishedResults = new ArrayList();
                final Map results = (Map)payload;
                final class FailureCollector {
                    /**
                     * Keyed by source, so a source reported twice counts as one failure.
                     */
                    private Map failed = new HashMap();

                    public final void record(Throwable ex, DataSource source)
                    {
                        failed.put(source, ex);
                    }

                    public final boolean hasFailures()
                    {
                        return failed.size() != 0;
                    }

                    /**
                     * A single failure gets a message naming the source, worded differently when
                     * its session expired. Two or more failures give only the count, for example
                     * "on 3 data sources".
                     */
                    public final String describeFailures()
                    {
                        if (failed.size() == 1) {
                            Map.Entry entry = (Map.Entry)failed.entrySet().iterator().next();
                            String srcDesc = ((DataSource)entry.getKey()).getDescription();
                            Throwable value = (Throwable)entry.getValue();
                            if (SearchResultUtilities.isSessionExpired(value)) {
                                return new StringBuffer().append("Your session has expired on \"").append(srcDesc)
                                        .append("\": unable to perform " + "a periodic search from this source.").toString();
                            }

                            return new StringBuffer().append("Error performing periodic search on \"").append(srcDesc)
                                    .append("\" data source. Search " + "results are incomplete.").toString();
                        }

                        return new StringBuffer().append("Error performing periodic search on ").append(failed.size())
                                .append(" data sources. Search results " + "are incomplete.").toString();
                    }
                }
                final FailureCollector failures = new FailureCollector();

                for (Iterator iterator = results.keySet().iterator(); iterator.hasNext();) {
                    final ViewStateKey descriptor = (ViewStateKey)iterator.next();
                    final DataSource source = descriptor.descriptor;
                    Object seriesList = results.get(descriptor);
                    if (seriesList instanceof ExecutionException) {
                        ExecutionException ex = (ExecutionException)seriesList;
                        Throwable cause = ex.getCause();
                        if (SearchResultUtilities.isSessionExpired(cause)) {
                            DebugLog.warn(new StringBuffer().append("Periodic search on \"").append(source.getDescription())
                                    .append("\" " + "produced no result since the session expired.").toString());
                        } else {
                            DebugLog.exception(new StringBuffer().append("Series searcher \"").append(source.getDescription())
                                    .append("\" threw an exception during periodic searching.").toString(), (Throwable)seriesList);
                        }

                        failures.record(cause, source);
                    } else {
                        SeriesSearcherResults sourceResults = (SeriesSearcherResults)seriesList;
                        finishedResults.addAll(sourceResults.getResults());
                    }
                }

                // The source list passed on includes failed sources too, since it is built from
                // every key in the map.
                List sources = CollectionUtilities.collect(results.keySet(), CompoundSeriesSearcher.unwrapper);
                DebugLog.trace("Done global periodic search.");
                statusView.showComparison(finishedResults, sources);
                if (failures.hasFailures()) {
                    // Any failure stops periodic searching and the status timer. Stopping the
                    // timer also keeps its 10-second updates from overwriting the warning shown
                    // next.
                    cancelAll();
                    statusView.showStatus(SearchResultUtilities.warningMessage(failures.describeFailures()));
                }
            }

            public final void handleException(Exception ex)
            {
                // Failures are reported per source in handleSuccess.
            }

        };
    }

    // Rethrows any throwable unchanged, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the original throwable is thrown even when it is a checked
        // exception. The method never returns; its return type only lets callers write throw
        // sneakyThrow(e).
        throw (T)thrown;
    }
}
