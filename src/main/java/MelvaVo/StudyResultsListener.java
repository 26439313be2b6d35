/*
 * Receives the accumulated study search results and starts the series stage. Each
 * SeriesSearcherResults is replaced by its own results, and these are flattened into one series
 * list. An empty list ends the search at once; otherwise SeriesGrouping.findSeries runs on the
 * same helper, whose listener sets the final result.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import SoldeRo.Search.SeriesSearcherResults;

import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.tools.lib.concurrent.TaskControllerHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

public final class StudyResultsListener extends CallAdapter {
    private final TaskControllerHelper helper;

    public StudyResultsListener(TaskControllerHelper helper) {
        this.helper = helper;
    }

    public final void handleSuccess(Object result) {
        Map values = (Map)result;
        List flatten = AccumulatingCallListener.extractResults(values);
        AccumulatingCallListener.logErrors("Error getting Studies ", values);
        // Transforms the list in place, so each element becomes the collection returned by
        // getResults().
        CollectionUtils.transform(flatten, new Transformer() {
        	public final Object transform(Object input) {
        		SeriesSearcherResults results = (SeriesSearcherResults) input;
        		return results.getResults();
        	}
        });
        
        final List allSeries = CollectionUtilities.flatten(flatten);
        // With no series found, the helper is given an empty list, and no second task starts.
        if (allSeries.isEmpty()) {
            helper.setResult(Collections.EMPTY_LIST);
            return;
        }

        AsynchronousCallable dd = new AsynchronousCallable() {
			public final TaskController call(CallListener listener) {
				return SeriesGrouping.findSeries(allSeries, listener);
			}
        };
        // The task reuses the same helper, so the caller's controller stays open until the series
        // stage sets its result.
        helper.startNewTask(dd, SeriesGrouping.seriesListener(helper));	
    }

    public final void handleException(Exception e) {
        DebugLog.error("This error should be impossible since this callable is being used with an AccumulatingCallListener");
    }
}
