/*
 * Turns one map entry keyed by a DataSource into an AsynchronousCallable. When that callable runs
 * with a listener, it asks the source's SeriesSearcher for studies matching the entry's values and
 * returns the resulting TaskController.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import SoldeRo.Search.SeriesSearcher;

import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Transformer;

public final class StudyFinderTransformer implements Transformer {

	private StudySearch search;

	public StudyFinderTransformer(StudySearch search) {
	}

	public Object transform(final Object input) {
		Map.Entry entry = (Map.Entry)input;
		final DataSource key = (DataSource)entry.getKey();
		// The values are copied into a new set while transform runs, so later changes to the
		// entry's collection do not reach the search.
		final Set set = new HashSet((Collection)entry.getValue());
		
		return new AsynchronousCallable() {
			public TaskController call(CallListener call) {
				SeriesSearcher searcher = key.getSeriesSearcher();
				Match query = SeriesGrouping.matchPatientIds(set);
				return searcher.findStudies(query, -1, false, call);
			}
		};
	}
	

}
