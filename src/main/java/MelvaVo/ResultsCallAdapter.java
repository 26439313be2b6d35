/*
 * Success handler for an asynchronous study search. It reports failures in the result map to the
 * owner's session and extracts the accumulated results. It then sorts them by searcher priority
 * and passes the sorted list to RetrieveMenuBuilder, together with the search pane and session.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.List;
import java.util.Map;

public final class ResultsCallAdapter extends CallAdapter {   
   private final DicomSearchPane callback;
   private final RetrieveStudiesAction owner;


   public ResultsCallAdapter(final RetrieveStudiesAction owner, final DicomSearchPane callback) {
      super();
      this.owner = owner;
      this.callback = callback;
   }


   public final void handleSuccess(final Object results) {
      // The result must be a Map, the form that extractResults reads; any other type throws
      // ClassCastException here.
      final Map map = (Map)results;
      SeriesLoadUtilities.reportFailures(RetrieveStudiesAction.getSession(owner), map);
      final List rawData = AccumulatingCallListener.extractResults(map);
      final List sorted = SeriesGrouping.sortByPreference(rawData, SeriesGrouping.getSearcherPriority());
      RetrieveMenuBuilder.retrieveSelected(callback, sorted, RetrieveStudiesAction.getSession(owner));
   }
}
