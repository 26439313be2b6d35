/*
 * Factory interface that builds a cancellable task for a given data model.
 */
package DataModels.SearchFramework;

import DataModels.DataModel;

import com.syrobex.tools.lib.concurrent.CancellableCallable;

public interface SeriesLocationProvider
{
   CancellableCallable createSeriesLocationProvider( DataModel model );
}
