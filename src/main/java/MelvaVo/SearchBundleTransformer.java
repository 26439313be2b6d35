/*
 * Wraps each DataModel in an AsynchronousCallableBundle with a deferred series search. When the
 * callable runs, it looks up the model's data source and hands the search to that source's
 * SeriesSearcher.
 */
package MelvaVo;

import DataModels.DataModel;

import SoldeRo.Search.SeriesSearcher;

import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableBundle;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.TaskController;

import org.apache.commons.collections.Transformer;

public final class SearchBundleTransformer implements Transformer {
	public final Object transform(final Object input) {
		final DataModel model = (DataModel)input;
		AsynchronousCallable du = new AsynchronousCallable() {
			public final TaskController call(CallListener innerListener) {
				// The input must be a DataModel whose data source property holds a DataSource. The
				// property is read when the search runs, not when transform is called.
				DataSource source = (DataSource)model.getProperty(DataSource.DATA_SOURCE_PROPERTY);
				SeriesSearcher searcher = source.getSeriesSearcher();
				return searcher.findSeries(model, innerListener);
			}
		};
		return new AsynchronousCallableBundle(du, model);
	}
}
