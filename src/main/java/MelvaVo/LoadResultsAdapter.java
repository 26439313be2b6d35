/*
 * Handles the finished result of a batch of load calls for a DicomSearchPane. Failures are
 * reported to the pane's data source, then the accumulated results are extracted and sorted by
 * searcher priority. They are handed back to the pane with the request type fixed at construction.
 */
package MelvaVo;

import SoldeRo.View.LoadRequestType;

import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.List;
import java.util.Map;

public final class LoadResultsAdapter extends CallAdapter
{
  private final LoadRequestType requestType;
  private final DicomSearchPane owner;

  public LoadResultsAdapter(DicomSearchPane owner, LoadRequestType groupType)
  {
    this.owner = owner;
    this.requestType = groupType;
  }

  public final void handleSuccess(Object result) {
    // The result must be a Map; any other type fails here with ClassCastException.
    Map resultMap = (Map)result;
    SeriesLoadUtilities.reportFailures(DicomSearchPane.getDataSource(this.owner), resultMap);
    List resultValues = AccumulatingCallListener.extractResults(resultMap);
    List sorted = SeriesGrouping.sortByPreference(resultValues, SeriesGrouping.getSearcherPriority());
    DicomSearchPane.applyResults(this.owner, sorted, this.requestType);
  }
}
