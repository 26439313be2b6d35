/*
 * Finds series related to a set of loaded models, in two asynchronous stages. First, the patient
 * IDs of the models are deduplicated and one study search per data source runs in parallel. When
 * every source has finished, failed sources are reported, the successful results are merged, and
 * SeriesGrouping.findSeries starts the second stage on them. That stage orders the found models by
 * preference against the local data store, filters them, wraps them into the host window and
 * refreshes its content panel. The task field always holds the handle of the stage currently
 * running, so cancel stops whichever one is active.
 */
package MelvaVo;

import DataModels.DataModelBuilder;
import DataModels.SearchFramework.Match;

import DataStructures.CollectionUtilities;

import SoldeRo.Search.SeriesSearcher;
import SoldeRo.Search.SeriesSearcherResults;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableBundle;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableExecutor;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.ExecutionException;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * Utility class for doing the initial and kicking off the series searching in
 * the viewer.
 */
public final class RelatedSeriesSearcher implements Cancellable {

  private final ViewerWindow host;
  /**
   * Built once in the constructor, so later changes to the model list do not affect the search.
   */
  private final Set patientIds;
  private Cancellable task;
  /**
   * Each element is cast to DataSource in searchSeries and reportErrors, so the list must hold
   * only data sources.
   */
  private List searchers;

  public RelatedSeriesSearcher(final ViewerWindow host, final List models,
      final List sources) {
    this.host = host;
    this.searchers = sources;
    this.patientIds = collectPatientIds(models);
  }

  /**
   * start must run before cancel, since it is what first sets task.
   */
  public final void start() {
    // launch async all patient searchers
    final List callables = searchSeries(this.patientIds);

    // set up a call listener that waits for all searchers to succeed/fail
    final AccumulatingCallListener allFinishedCallback = new AccumulatingCallListener(
        new CallAdapter() {

          @Override
          public void handleSuccess(final Object result) {
            // search1 finished for all searchers
            final Map resultMap = (Map) result;
            // The result map is keyed by DataSource, because each callable is bundled with its
            // source in searchSeries.
            reportErrors(resultMap);

            final List searchResults = AccumulatingCallListener
                .extractResults(resultMap);

            // Results from every source are merged into one list, and the handle of the stage-two
            // search then replaces the stage-one handle in task.
            final List models = flattenResults(searchResults);

            // start series search2 on everything found previously
            // store the controller so this job can be stopped later
            task = search(host, models);
          }

          private List flattenResults(final List searchResults) {
            final List models = new ArrayList();
            for (final Iterator it = searchResults.iterator(); it.hasNext();) {
              final SeriesSearcherResults sourceResults = (SeriesSearcherResults) it
                  .next();
              models.addAll(sourceResults.getResults());
            }
            return models;
          }

          private void reportErrors(final Map resultMap) {
            // Keeps only entries whose value is an ExecutionException, which marks a source whose
            // search failed.
            final Map errors = CollectionUtilities.filter(resultMap,
                new Predicate() {

                  public boolean evaluate(final Object o) {
                    return (((Map.Entry) o).getValue() instanceof ExecutionException);
                  }
                });
            final Set errorSet = errors.keySet();
            for (final Iterator it = errorSet.iterator(); it.hasNext();) {
              final DataSource source = (DataSource) it.next();
              final Exception e = (Exception) errors.get(source);
              // Each failing source produces both a user-facing error naming its description and a
              // debug log entry with its name and exception.
              ErrorNotifier.getInstance().recordError(host.model,
                  "Error while finding related series from: " +
                  source.getDescription());
              DebugLog.exception("Could not find related series from: " +
                  source.getName(), e);
            }

          }

          @Override
          public void handleException(final Exception e) {
            // errors are reported in handleSuccess
          }

        });

    // launch the accumulating call listener and start search1
    this.task = AsynchronousCallableExecutor.doAllFunctions(callables,
        allFinishedCallback, Invoker.EVENT_THREAD_INVOKER, -1);
  }

  /**
   * Throws until start has stored a handle; afterwards it cancels whichever stage currently owns
   * task.
   */
  public final void cancel() {
    if (this.task == null) {
      throw new IllegalStateException(
          "Cannot cancel RelatedSeriesSearcher since it hasn't been started yet!");
    }
    this.task.cancel();
  }

  private static Set collectPatientIds(final List series) {
    final DataModelBuilder.GetPropertyTransformer getPatientIds = new DataModelBuilder.GetPropertyTransformer(
        DicomAttribute.PatientID);
    final Collection patientIdsWithDupes = CollectionUtilities.collect(series,
        getPatientIds);
    // The HashSet removes duplicates, so three series of one patient produce a single ID.
    final Set patientIdSet = new HashSet(patientIdsWithDupes);
    return patientIdSet;
  }

  private List searchSeries(final Set patientIds) {
    // One Match covering all patient IDs is built once and shared by every source's search.
    final Match searchMatch = SeriesGrouping.matchPatientIds(patientIds);
    return CollectionUtilities.collect(this.searchers, new Transformer() {

      public Object transform(final Object source) {
        final SeriesSearcher searcher = ((DataSource) source).getSeriesSearcher();
        final AsynchronousCallable callable = new AsynchronousCallable() {

          public TaskController call(final CallListener listener) {
            return searcher.findStudies(searchMatch, -1, true, listener);
          }
        };
        // Bundling the callable with its source is what makes the source the key in the result
        // map.
        final AsynchronousCallableBundle result = new AsynchronousCallableBundle(
            callable, source);
        return result;
      }
    });
  }

  private static Cancellable searchRelated(final ViewerWindow host,
      final List models) {
    return SeriesGrouping.findSeries(models, new CallAdapter() {

      public void handleSuccess(final Object result) {
        // search2 done for all series
        final Map resultMap = (Map) result;
        // Stage-two failures go through SeriesLoadUtilities rather than reportErrors.
        SeriesLoadUtilities.reportFailures(host.model, resultMap);

        final List remoteModels = AccumulatingCallListener
            .extractResults(resultMap);
        final List locations = ViewerDataModel.getInstance().getDataStore().findItems(
            host.model);
        // Found models are ranked against the items the data store already holds for the host's
        // model, before unsupported ones are filtered out.
        final List matches = SeriesGrouping.sortByPreference(remoteModels,
            locations);
        final List sorted = SeriesLoadUtilities.filterSupported(matches);
        SeriesLoadUtilities.wrapModels(sorted, host);

        host.contentPanel.refresh();
      }

    });
  }

  /**
   * A static entry point, so the second stage can run without an instance or a first stage.
   */
  public static Cancellable search(final ViewerWindow host, final List models) {
    return searchRelated(host, models);
  }

}
