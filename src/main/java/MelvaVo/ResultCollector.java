/*
 * Receives a successful result as a Map, turns it into a list of series headers, sorts that list
 * and hands it to ReportSeriesAction with the stored action.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.List;
import java.util.Map;

public final class ResultCollector extends CallAdapter {
	
	private final ReportSeriesAction c;

	public ResultCollector(ReportSeriesAction c) {
		this.c = c;
	}

	public void handleSuccess(Object result) {
		Map results = (Map)result;
		List seriesHeaders = AccumulatingCallListener.extractResults(results);
		// The order comes from the searcher priority that SeriesGrouping supplies, not from the
		// order in which results arrived.
		List sorted = SeriesGrouping.sortByPreference(seriesHeaders, SeriesGrouping.getSearcherPriority());
		ReportSeriesAction.openSeriesOf(c, sorted);
	}
		

}
