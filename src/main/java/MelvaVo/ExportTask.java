/*
 * Runs an export as a chain of asynchronous steps through one TaskControllerHelper. Models without
 * a series UID are first resolved to series, then the series are filtered, registered in the
 * session and located. Series found nearline are retrieved from archive and located again, and
 * finally a SeriesExportTask runs, followed by the ExportTarget's post-processing task if it has
 * one. Each step starts the next from its success listener, so the steps run one after another.
 * Errors from every step collect in one shared list and are reported together as an
 * ExportExceptionSummary, and the collected series are released in the wrapped callback's finally
 * handler.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.SeriesLocation;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.ProgressMeter;

import SoldeRo.Search.SeriesIdentifier;

import LandeNor.DebugManager;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallListenerWrapper;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CompositeAsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.CompositeCallListenerWrapper;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.tools.lib.concurrent.TaskControllerHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Transformer;

/**
 * Task that manages exporting the data models, which involves finding the series, getting the locations, retrieving from archive if required and then exporting.
 * 
 * 
 */
public final class ExportTask implements Cancellable {
	/**
	 * Session whose stateTracker holds the series set that attachSeriesSessions looks up and adds
	 * to.
	 */
	private ViewerSession context;
	/**
	 * Copy of the caller's models; findSeries reads it again after the search, so later changes to
	 * the caller's list have no effect.
	 */
	private final List models;
	private ExportTarget postProcessor;
	/**
	 * Series registered for this export; filled by attachSeriesSessions, passed to location
	 * assignment and SeriesExportTask, and released in the callback's handleFinally.
	 */
	private AssociatedSeriesSet collector;
	/**
	 * Shared by all steps; whenever a step sees it non-empty, it reports an ExportExceptionSummary
	 * holding every error recorded so far.
	 */
	private final List errors = new ArrayList();
	/**
	 * Hands out consecutive slices of the dialog's progress bar; the total of 1.05 equals the 0.2,
	 * 0.8 and 0.05 slices the steps request.
	 */
	private final ProgressAggregator meterFactory;
	/**
	 * Volatile so a cancel made on another thread is seen by fetchLocations.
	 */
	private volatile boolean cancelled;
	/**
	 * Sorted and filtered series from fetchLocations; routeByLocation maps nearline locations back
	 * to these by UID.
	 */
	private List series;
	/**
	 * Runs one step at a time and reports results and exceptions to the wrapped callback through
	 * the event-thread invoker.
	 */
	private final TaskControllerHelper taskHelper;
	private final ExportProgressDialog statusReporter;

	public ExportTask(ViewerSession context, List models, ExportProgressDialog statusReporter, ExportTarget postProcessor, CallListener callback) {
		meterFactory = new ProgressAggregator(statusReporter, 1.05);
		this.statusReporter = statusReporter;
		this.context = context;
		this.models = new ArrayList(models);
		this.postProcessor = postProcessor;

		collector = new AssociatedSeriesSet();

		// Wraps the caller's callback so the collected series are released before the caller's own
		// finally handling, whatever the outcome.
		CallListenerWrapper cb = new CallListenerWrapper(callback) {

			public final void handleFinally() {
				collector.releaseAll();
				super.handleFinally();
			}
		};
		// Each step starts the next itself, so the helper running out of tasks is unexpected and
		// is only traced.
		TaskControllerHelper.TaskControllerHelperListener taskControllerHelperListener = new TaskControllerHelper.TaskControllerHelperListener() {

			public final void endOfTasks(TaskControllerHelper taskControllerHelper) {
				DebugManager.getDefault().printTrace("In DataModelExporter, taskControllerHelperListener.endOfTasks() was called. This should not have happened!");
			}

		};
		taskHelper = new TaskControllerHelper(cb, Invoker.EVENT_THREAD_INVOKER, taskControllerHelperListener);
	}

	public final void export() {

		// An empty list sets an exception but does not return; both partitions then stay empty, so
		// no step is started.
		if (models.size() == 0) {
			taskHelper.setException(new UserMessageException("Nothing to export!"));
		}

		// Partition based on whether the data model has a series UID.
		List withoutSeriesUid = new ArrayList();
		List withSeriesUid = new ArrayList();
		for (Iterator iterModels = models.iterator(); iterModels.hasNext();) {
			partitionModel((DataModel) iterModels.next(), withSeriesUid, withoutSeriesUid);
		}

		// Models without a series UID have their series searched for first, and the
		// models with one join them for finding locations.
		if (withoutSeriesUid.size() != 0) {
			// Only the models without a UID are searched; findSeries partitions all models again
			// afterwards, so the models that have a UID are not lost.
			findSeries(withoutSeriesUid);
		} else if (withSeriesUid.size() != 0) {
			fetchLocations(withSeriesUid);
		}
	}

	/**
	 * A model counts as having a series when its SeriesInstanceUID property is non-null; each
	 * model goes into exactly one of the two lists.
	 */
	private static void partitionModel(DataModel model, List withSeriesUid, List withoutSeriesUid) {
		if (model.getProperty(DicomAttribute.SeriesInstanceUID) != null) {
			withSeriesUid.add(model);
		} else {
			withoutSeriesUid.add(model);
		}
	}

	/**
	 * Searches for the series of the models without a UID. On success the results are merged with
	 * every model that already has a UID and passed to fetchLocations, unless any error has been
	 * recorded.
	 */
	private void findSeries(List withoutSeriesUid) {
		statusReporter.setStatusText("Finding series...");

		CallAdapter cb = new CallAdapter() {
			public final void handleSuccess(Object result) {
				Map map = (Map) result;

				// Copied so that partitionModel can append the models that already had a UID to
				// it.
				List results = new ArrayList(AccumulatingCallListener.extractResults(map));
				List exceptions = AccumulatingCallListener.extractExceptions(map);
				for (Iterator iter = exceptions.iterator(); iter.hasNext();) {
					Throwable e = (Throwable) iter.next();
					// Search failures are recorded with an empty user message and keep the
					// original cause.
					recordError(new UserMessageException("", e));
				}
				// Receives the models that still lack a UID; the list is not used afterwards, so
				// those models take no further part in the export.
				List withoutSeriesUid = new ArrayList();
				for (Iterator iterModels = ExportTask.this.models.iterator(); iterModels.hasNext();) {
					partitionModel((DataModel) iterModels.next(), results, withoutSeriesUid);
				}

				// Any recorded error, from this search or from earlier, stops the export here.
				if (errors.size() != 0) {
					taskHelper.setException(new ExportExceptionSummary(errors));
					return;
				}

				fetchLocations(results);
			}

		};

		AsynchronousCallable callable = new AsynchronousCallable() {

			public final TaskController call(CallListener callback) {
				return SeriesGrouping.findSeries(withoutSeriesUid, callback);
			}
		};

		taskHelper.startNewTask(callable, cb);
	}

	/**
	 * Prepares the series and then looks up each series' location in grouped parallel calls,
	 * advancing the progress bar as each series reports.
	 */
	private void fetchLocations(List models) {

		if (cancelled) {
			return;
		}

		// Sorted by searcher priority before unsupported series are removed; an empty result ends
		// the export with a user message.
		series = SeriesGrouping.sortByPreference(models, SeriesGrouping.getSearcherPriority());
		series = SeriesLoadUtilities.filterSupported(series);
		if (series.size() == 0) {
			taskHelper.setException(new UserMessageException("No exportable series found."));
			return;
		}
		statusReporter.setStatusText("Finding locations...");

		// Adds each series to collector, which routeByLocation later passes to assignLocations.
		attachSeriesSessions(series);

		// Checked again so that a cancel made during registration stops the task before the lookup
		// is started.
		if (cancelled) {
			return;
		}

		// Find the location of each series:
		CompositeAsynchronousCallable compositeAsynchronousCallable = new CompositeAsynchronousCallable() {
			public final TaskController compositeCall(CompositeCallListener compositeCallListener) {
				return SeriesGrouping.findSeriesGrouped(series, compositeCallListener);
			}
		};

		CallListener cb = createLocationListener();

		// The location lookup fills 0.2 of the aggregator's total of 1.05.
		ProgressMeter progressMeter = meterFactory.nextStep(0.2);
		taskHelper.startNewTask(compositeAsynchronousCallable, wrapWithProgress(cb, progressMeter, series.size()));
	}

	/**
	 * The accumulated map is keyed by SeriesIdentifier and holds either a location or a Throwable
	 * for each series; a single failed series fails the whole export.
	 */
	private CallListener createLocationListener() {
		CallAdapter cb = new CallAdapter() {
			public final void handleSuccess(Object result) {
				Map map = (Map) result;
				if (hasLocationErrors(map)) {
					return;
				}

				ExportTask.this.routeByLocation(AccumulatingCallListener.extractResults(map));
			}

			// Check for exceptions
			private boolean hasLocationErrors(Map locations) {
				// Records one error per failed series but then tests the shared list, so errors
				// from earlier steps also stop the export.
				for (Iterator iterSeries = locations.keySet().iterator(); iterSeries.hasNext();) {
					SeriesIdentifier seriesId = (SeriesIdentifier) iterSeries.next();
					if (locations.get(seriesId) instanceof Throwable) {
						recordError(
								new UserMessageException("Error exporting series " + seriesId.getSeriesInstanceUid(), "Error getting series location for series "
										+ seriesId.getSeriesInstanceUid(), (Throwable) locations.get(seriesId)));
					}
				}
				boolean hasExceptions = errors.size() > 0;
				if (hasExceptions) {
					taskHelper.setException(new ExportExceptionSummary(errors));
				}
				return hasExceptions;
			}

			public final void handleException(Exception exception) {
				// Should never get here because exception should be passed in
				// locations Map.
				throw new IllegalStateException("Exceptions should be passed in the result map when using an AccumulatingCallListener.");
			}
		};
		return cb;
	}

	/**
	 * Assigns locations to the collected series and groups the results by availability. If no
	 * model is nearline the export starts; otherwise the nearline models are mapped back to their
	 * series by UID and retrieved, and the retrieval results come back through this method.
	 */
	private void routeByLocation(List models) {
		SeriesGrouping.assignLocations(models, collector);

		Map modelsByLocation = SeriesGrouping.groupByAvailability(models);
		// The NEARLINE key being absent, which gives null, is what lets the export start.
		List nearlineModels = (List) modelsByLocation.get(SeriesLocation.NEARLINE);

		Map estimatedSeriesMap = SeriesGrouping.mapByUid(series);

		// Maps each nearline SeriesLocation to the sorted series with the same UID, giving the
		// series list that retrieveSeries passes to groupAndRetrieve.
		Transformer transformer = new Transformer() {

			public final Object transform(Object obj) {
				return estimatedSeriesMap.get(((SeriesLocation) obj).getSeriesUid());
			}

		};

		if (nearlineModels == null) {
			startExport();
		} else {
			retrieveSeries(CollectionUtilities.collect(nearlineModels, transformer));
		}
	}

	private void retrieveSeries(List nearlineSeries) {
		statusReporter.setStatusText("Retrieving series from archive...");

		CompositeAsynchronousCallable compositeAsynchronousCallable = new CompositeAsynchronousCallable() {

			public final TaskController compositeCall(CompositeCallListener callback) {
				return OfflineRetrieval.groupAndRetrieve(nearlineSeries, callback);
			}
		};
		taskHelper.startNewTask(compositeAsynchronousCallable, createRetrieveListener());
	}

	/**
	 * Retrieval results arrive as one map. Successes go back through routeByLocation, while any
	 * failure records errors and ends the export.
	 */
	private CompositeCallListener createRetrieveListener() {
		AccumulatingCallListener callback = new AccumulatingCallListener(new CallAdapter() {
			public final void handleSuccess(Object result) {
				Map map = (Map) result;
				if (hasRetrieveErrors(map)) {
					return;
				}

				ExportTask.this.routeByLocation(AccumulatingCallListener.extractResults(map));
			}

			// Check for exceptions
			private boolean hasRetrieveErrors(Map models) {
				List exceptions = AccumulatingCallListener.extractExceptions(models);
				boolean hasExceptions = exceptions.size() > 0;

				if (hasExceptions) {
					for (Iterator iter = exceptions.iterator(); iter.hasNext();) {
						recordError(new UserMessageException("Error while retrieving series from archive.", (Throwable) models.get(iter.next())));
					}

					taskHelper.setException(new ExportExceptionSummary(errors));
				}
				return hasExceptions;

			}

			public final void handleException(Exception exception) {
				// Should never get here because exceptions should be passed in
				// models Map.
				throw new IllegalStateException("Exceptions should be passed in the result map when using an AccumulatingCallListener.");
			}
		});
		return callback;
	}

	/**
	 * Accumulates the per-source results into one map for wrapped and advances meter after each
	 * partial success or failure. With total 4, for example, the meter reads 0.25, 0.5, 0.75 and
	 * then 1.0.
	 */
	private static CompositeCallListener wrapWithProgress(CallListener wrapped, final ProgressMeter meter, final int total) {
		AccumulatingCallListener listener = new AccumulatingCallListener(wrapped);

		return new CompositeCallListenerWrapper(listener) {
			// Count of finished calls
			public int count = 0;

			public final void handlePartialSuccess(Object sourceId, Object sourceModels) {
				super.handlePartialSuccess(sourceId, sourceModels);
				advanceProgress(meter, total, ++count);
			}

			public final void handlePartialException(Exception exception, Object sourceId) {
				super.handlePartialException(exception, sourceId);
				advanceProgress(meter, total, ++count);
			}
		};
	}

	private static void advanceProgress(final ProgressMeter meter, final int total, int count) {
		// count / total is the finished fraction of this step, e.g. 3 of 4 gives 0.75; total is at
		// least 1 because fetchLocations returns early when no series are left.
		meter.advanceMeter((double) count / total);
	}

	/*
	 * PRE: We know what kind of location each series is.
	 */
	private void startExport() {
		// The export fills 0.8 of the outer bar, subdivided by a nested aggregator with a total of
		// 1.0 that SeriesExportTask draws from.
		ProgressAggregator progressAggregator = new ProgressAggregator(meterFactory.nextStep(0.8), 1.0);
		SeriesExportTask task = new SeriesExportTask(context, collector, postProcessor, statusReporter, progressAggregator, taskHelper);
		CallAdapter callListener = new CallAdapter() {
			public final void handleSuccess(Object result) {
				finish(result);
			}

			public final void handleException(Exception ex) {
				fail(ex, "An error occured while exporting.");
			}
		};
		AsynchronousCallable exportCallable = CallableUtilities.buildAsynchronousCallable(task, Invoker.EVENT_THREAD_INVOKER);
		taskHelper.startNewTask(exportCallable, callListener);
	}

	/**
	 * With no post-processing task, the export result becomes the final result; otherwise the
	 * post-processing result replaces it.
	 */
	private void finish(Object result) {
		Callable postProcessingTask = postProcessor.createTask();

		if (postProcessingTask == null) {
			taskHelper.setResult(result);
			return;
		}

		ProgressMeter progress = meterFactory.nextStep(0.05);
		// The 0.05 slice is filled at once; the post-processing listener never advances it.
		progress.advanceMeter(1.0);
		CallAdapter postProcessingListener = new CallAdapter() {
			public final void handleSuccess(Object result) {
				taskHelper.setResult(result);
			}

			public final void handleException(Exception exception) {
				fail(exception, "An error occured while exporting.");
			}
		};

		AsynchronousCallable postProcessingCallable = CallableUtilities.buildAsynchronousCallable(postProcessingTask, Invoker.EVENT_THREAD_INVOKER);
		taskHelper.startNewTask(postProcessingCallable, postProcessingListener);
	}

	/**
	 * A UserMessageException is kept as it is, and any other exception is wrapped with the given
	 * message; either way the export ends reporting every recorded error.
	 */
	private void fail(Exception exception, String errorMessage) {
		if (exception instanceof UserMessageException) {
			recordError((UserMessageException) exception);
		} else {
			recordError(new UserMessageException(errorMessage, exception));
		}
		taskHelper.setException(new ExportExceptionSummary(errors));
	}

	/*
	 * 
	 * PRE: All current models have series.
	 */
	private void attachSeriesSessions(List models) {
		// Looks up each model's series by UID in the session's series set and adds it when absent,
		// using the model's attributes and data source.
		SeriesSet seriesSet = context.stateTracker;

		for (Iterator iterModels = models.iterator(); iterModels.hasNext();) {
			DataModel model = (DataModel) iterModels.next();
			DicomSeries series = seriesSet.getSeries((String) model.getProperty(DicomAttribute.SeriesInstanceUID));
			if (series != null) {
				// A series without a data source is only logged and is still collected.
				if (series.dataSource == null) {
					DebugManager.getDefault().printError("A series found using the old SeriesSession based engine found. This is not allowed.");
				}
			} else {
				series = seriesSet.addSeriesWithCallback(new DicomAttributeModel(model), (DataSource) model.getProperty(DataSource.DATA_SOURCE_PROPERTY));
			}

			collector.addSeries(series);
			// The view reference is released once the series is in collector; the collector's own
			// release happens later in releaseAll.
			series.releaseViewReference();
		}
	}

	/**
	 * Logs each error and appends it to the shared list that every summary exception reports.
	 */
	private void recordError(UserMessageException exception) {
		DebugManager.getDefault().printException("Exception while exporting/burning:", exception);
		errors.add(exception);
	}

	/**
	 * Cancels the current export.
	 */
	public final void cancel() {
		// The running step is cancelled before the flag is set; fetchLocations is the only place
		// the flag is read.
		taskHelper.getTaskController().cancel();
		cancelled = true;
		DebugManager.getDefault().printTrace("User cancelled the export/burn.");
	}

}
