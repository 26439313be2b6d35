package MelvaVo;

import DataModels.DataModel;
import DataModels.DataModelBuilder;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.SeriesLocation;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.ProgressMeter;

import SoldeRo.Search.SeriesIdentifier;
import SoldeRo.Search.SeriesSearcher;

import LandeNor.DebugManager;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableExecutor;
import com.syrobex.tools.lib.concurrent.BasicCompositeTaskController;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CompositeAsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.tools.lib.concurrent.TaskControllerHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

/**
 * Static helpers that search for DICOM series across data sources, pick one copy of each series by
 * source priority, and download the chosen series.
 */
public final class SeriesGrouping {
	/**
	 * At most two series searches run at once in findSeries.
	 */
	private static final int concurrencyLimit = 2;
	
	/**
	 * Maps a DicomSeries to its assigned location, which is null until assignLocations sets it.
	 */
	public static final Transformer blockTransformer = new Transformer() {
		@Override
		public final Object transform(Object input) {
			final DicomSeries series = (DicomSeries)input;
			return series.location;
		}
	};
	
	public static final Transformer seriesUidTransformer = new Transformer() {
		@Override
		public final Object transform(Object input) {
			return ((DataModel)input).getProperty(DicomAttribute.SeriesInstanceUID);
		}
	};
	
	/**
	 * Starts one search per model, at most two at a time, and reports them together through an
	 * accumulating listener on the event thread.
	 */
	public static TaskController findSeries(List series, CallListener listener) {
    	AccumulatingCallListener accum = new AccumulatingCallListener(listener);
    	List allSeries = (List) CollectionUtils.collect(series, new SearchBundleTransformer());
    	return AsynchronousCallableExecutor.doAllFunctions(allSeries, accum, Invoker.EVENT_THREAD_INVOKER, concurrencyLimit);
    }

	/**
	 * Returns a map from data source to the SeriesIdentifiers of that source's models, each built
	 * from the study UID and the series UID.
	 */
	private static Map groupBySeries(final List series) {
		Transformer seriesTrans = new Transformer() {
			@Override
			public final Object transform(Object input) {
				//We create the series identifier which has both the studyuid and series uid
				final DataModel model = (DataModel)input;
				final String seriesUid = (String)model.getProperty(DicomAttribute.SeriesInstanceUID);
				final String studyUid = (String)model.getProperty(DicomAttribute.StudyInstanceUID);
				return new SeriesIdentifier(studyUid, seriesUid);
			}
		};
		//group series by datasource.  Then, within each DataSource, we have a series to SeriesIdentifier mapping.
		return CollectionUtilities.groupRelated(series, new DataModelBuilder.GetPropertyTransformer(DataSource.DATA_SOURCE_PROPERTY), seriesTrans);
	
	}

	/**
	 * The series are grouped by data source and searched as a group of series for each source.
	 */
	public static TaskController findSeriesGrouped(List series, CompositeCallListener listener) {
		Map mapped = groupBySeries(series);
		return searchGroups(mapped, listener);
	}
	
	/**
	 * The returned controller finishes only after every per-source search has called
	 * handleFinally, so each searcher must report finally exactly once.
	 */
	public static TaskController searchGroups(Map mapped, CompositeCallListener _listener) {
		final List pending = new ArrayList();
		// Cancelling the composite task cancels every per-source search that has been started so
		// far.
		Cancellable cancel = new Cancellable() {
			public final void cancel() {
				Iterator iter = pending.iterator();
				while (iter.hasNext()) {
					Cancellable element = (Cancellable)iter.next();
					element.cancel();
				}
			}
		};
		final BasicCompositeTaskController controller = new BasicCompositeTaskController(cancel, _listener, Invoker.EVENT_THREAD_INVOKER);
		final int total = mapped.size();
		CompositeCallListener seriesListener = new CompositeCallListener() {

			// Counts finished sources; handleFinally is synchronized so calls from any thread are
			// counted.
			int count = 0;
			public final void handleCancel() {				
			}

			public final synchronized void handleFinally() {
				count ++;
				// The count is compared against the number of sources in the map, so the
				// controller finishes only after every source has reported.
				if(count == total) {
					controller.finished();
				}
			}

			public final void handlePartialException(Exception e, Object context) {					
				controller.addPartialException(e, context);
			}

			public final void handlePartialSuccess(Object results, Object context) {
				controller.addPartialSuccess(results, context);
			}

		};

		Set keys = mapped.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			DataSource source = (DataSource)iter.next();
			List seriesForSource = (List)mapped.get(source);
			SeriesSearcher searcher = source.getSeriesSearcher();

			// The same listener is shared by every source, so partial results and errors from all
			// sources meet in one controller.
			TaskController findLocationsResult = searcher.findLocations(seriesForSource, seriesListener);	
			pending.add(findLocationsResult);
		}
		if (total == 0) {
			controller.finished();
		}
		return controller;
	}

	/**
	 * Sort the list of series by the preferred order of the searchers, then get a unique list by series UID
	 */
	public static List sortByPreference(List series, final List orderedSources) {
		// Sources absent from orderedSources get index -1 and therefore sort ahead of every listed
		// source.
		Comparator c = new Comparator() {
			public final int compare(Object left, Object right) {
				DataModel leftModel = (DataModel)left;
				DataModel rightModel = (DataModel)right;
				Object leftProvider = leftModel.getProperty(DataSource.DATA_SOURCE_PROPERTY);
				Object rightProvider = rightModel.getProperty(DataSource.DATA_SOURCE_PROPERTY);
				int leftPos = orderedSources.indexOf(leftProvider);
				int rightPos = orderedSources.indexOf(rightProvider);
				// The subtraction is safe from overflow because both values are list indexes of at
				// least -1.
				return leftPos-rightPos;
			}
		};

		List sorted = CollectionUtilities.sort(series, c);
		// Sorting comes first so that uniqueBySeries keeps the copy from the most preferred
		// source.
		return uniqueBySeries(sorted);
	}

	/**
	 * Keeps the first model of each series UID.
	 */
	private static List uniqueBySeries(List series) {
		// A HashMap does not keep order, so the result follows neither the input order nor the
		// preference order. Models without a series UID collapse into one entry under the null
		// key.
		Map uidMap = new HashMap();
		Iterator iter = series.iterator();
		while (iter.hasNext()) {
			DataModel model = (DataModel)iter.next();
			String uid = (String)model.getProperty(DicomAttribute.SeriesInstanceUID);
			if (!uidMap.containsKey(uid)) {
				uidMap.put(uid, model);
			}
		}
		List result = new ArrayList(uidMap.values());
		return result;
	}

	public static List getSearcherPriority() {
		List searchers = ViewerDataModel.getInstance().getDataStore().getPriorities();
		return searchers;
	}
	
	/*
	 * matchPatientAccession needs both patient id and accession
	 */
	public static Match matchPatientAccession(String accession, String patientId) {
		Term[] terms = {
			new Term(DicomAttribute.PatientID.getName(), Operator.EQUALS, patientId),
			new Term(DicomAttribute.AccessionNumber.getName(), Operator.EQUALS, accession)};
		return MatchValidator.buildMatch(terms);
	}
	
	public static Match matchStudy(String studyUid) {
		Term[] terms = {
			new Term(DicomAttribute.StudyInstanceUID.getName(), Operator.EQUALS, studyUid)};
		return MatchValidator.buildMatch(terms);			
	}
	
	/*
	 * matchPatient needs patient id
	 */
	public static Match matchPatient(String patientId) {
		Term[] terms = {
			new Term(DicomAttribute.PatientID.getName(), Operator.EQUALS, patientId)};
		return MatchValidator.buildMatch(terms);
	}
	
	/*
	 * matchPatientIds takes a collection of patient ids
	 */
	public static Match matchPatientIds(Collection patientIds) {
		// The collection is copied into a list because joinOperand takes a list; all ids go into a
		// single CONTAINSANY term.
		List oids = new ArrayList(patientIds);
		String templist = Operator.joinOperand(oids);
		Term[] terms = {
			new Term(DicomAttribute.PatientID.getName(), Operator.CONTAINSANY, templist)
		};
		return MatchValidator.buildMatch(terms);
	}
	
	/**
     *  For each model, gets or creates its series in the series set and adds it to the associated series.
     * 
     * @param models
     * @param stateTracker the set in which we store the series.
     * @param series
     */
	public static void retrieveBlocks(List models, SeriesSet stateTracker, AssociatedSeriesSet series) {
        Iterator iter = models.iterator();
        while (iter.hasNext()) {
            DataModel model = (DataModel)iter.next();
            // addSeriesWithCallback takes a view reference, so it is released right after
            // the series is added to the set.
            DicomSeries blockSeries = stateTracker.addSeriesWithCallback(new DataModelWrapper(model), (DataSource)model.getProperty(DataSource.DATA_SOURCE_PROPERTY));
            series.addSeries(blockSeries);
            blockSeries.releaseViewReference();
        }
    }
    
    /**  
     * Assigns locations to the series in order to derive data block based on series ID 
     * @param locations All retrieved locations from all data sources
     * @param series The series which we need to assign the retrieved location
     */
    public static void assignLocations(List locations, AssociatedSeriesSet series) {
        Iterator iter = locations.iterator();
        while (iter.hasNext()) {
            SeriesLocation location = (SeriesLocation)iter.next();
            DicomSeries blockSeries = series.getSeries(location.getSeriesUid());
            // Locations whose series UID is not in the set are skipped.
            if(blockSeries == null) continue;
            blockSeries.setSeriesLocation(location);            
        }
    }

    /** 
     * Download then load blocks for the supplied series
     * @param session
     * @param series data block to be processed 
     * @param maxLoadWidth
     * @param downloadCallback 
     * 
     * @return the errors, by series location
     */
    public static Map loadSeriesBlocking(final ViewerSession session, AssociatedSeriesSet series, double maxLoadWidth, LoadCallback downloadCallback) {
    	Map errors = new HashMap();
        // Series that have no location yet are dropped here and are never loaded.
        List locations = CollectionUtilities.collectIgnoreNull(series.getAllSeries(), SeriesGrouping.blockTransformer);
        final SeriesSet stateTracker = session.stateTracker;
        final TaskRunner taskRunner = session.taskRunner;
        
        //Download locations in the order supplied.
        Iterator iter = locations.iterator();
        while (iter.hasNext()) {
            SeriesLocation location = (SeriesLocation)iter.next();
            // This assumes every located series is also in the session's stateTracker; otherwise
            // the next line throws outside the try, which aborts the loop.
            DicomSeries dicomSeries = stateTracker.getSeries(location.getSeriesUid());
            dicomSeries.releaseViewReference();
            
            try {
            	Modality modality = dicomSeries.getModality();
            	// Presentation-state series only need their header loaded, not their pixel data.
            	if(modality == Modality.PR) {
            		PresentationStateLoader.loadSeriesHeader(session, location);
            	} else {
            		BlockingSeriesLoader seriesLoader = new BlockingSeriesLoader(taskRunner, location, maxLoadWidth);
            		seriesLoader.load(ProgressMeter.NULL_PROGRESS_METER);	
            	}
            
            	DebugManager.getDefault().printTrace("LoaderUtilities.waitForAllDataBlocking() successfully downloaded -> " + location.getSeriesUid() + " from " +
            			dicomSeries.dataSource.getDescription());
            	downloadCallback.onResult(dicomSeries);
            	// Only successfully loaded series are removed, so the set passed in ends up
            	// holding just the ones that failed.
            	series.removeSeries(dicomSeries);
            } catch(Throwable e) {
            	// Throwable is caught so that one bad series, even one raising an Error, does not
            	// stop the others.
            	errors.put(location, e);
            	downloadCallback.onError(location, e);
            }
        }
        return errors;
	}

    /**  
     * Group a list of series locations by their availability
     * @param series
     * @return the locations, by availability
     */
    public static Map groupByAvailability(List series) {
        Map availabilityMap = CollectionUtilities.groupRelated(series, new Transformer() {
            public final Object transform(Object model) {
                return ((SeriesLocation)model).getAvailability();
            }
		}, CollectionUtilities.NULL_TRANSFORMER);
        return availabilityMap;    	
    }
	
	/**
	 * Keys the models by series UID; what happens with duplicate UIDs depends on
	 * CollectionUtilities.createMap.
	 */
	public static Map mapByUid(List series) {
		return CollectionUtilities.createMap(series, seriesUidTransformer, CollectionUtilities.NULL_TRANSFORMER);	
	}

/**
 * start Series Search in parallel
 * 
 * Finds the studies matching the match, then searches the series of those studies.
 */
public static TaskController startSeriesSearch(final Match match, final List searchers, CallListener listener) {
	final TaskControllerHelper helper = new TaskControllerHelper(listener, Invoker.EVENT_THREAD_INVOKER);
	CompositeAsynchronousCallable findStudies = new CompositeAsynchronousCallable() {
		public final TaskController compositeCall(CompositeCallListener innerListener) {
			CompoundSeriesSearcher searcher = new CompoundSeriesSearcher(searchers);
			return searcher.findStudies(match, 1000, true, innerListener);
		}
	};

	helper.startNewTask(findStudies, (CompositeCallListener) new AccumulatingCallListener(studyResultsListener(helper)));
	return helper.getTaskController();
}

private static CallListener studyResultsListener(final TaskControllerHelper helper) {
	return new StudyResultsListener(helper);
}

private static CallListener seriesResultsListener(final TaskControllerHelper helper) {
	CallListener innerListener = new CallAdapter() {
		public final void handleSuccess(Object result) {
			Map values = (Map)result;
			AccumulatingCallListener.logErrors("Error getting Series ", values);
			List flatten = AccumulatingCallListener.extractResults(values);

			// An empty result skips sorting and the priority lookup.
			if (flatten.size() == 0) {
				helper.setResult(flatten);
				return;
			}

			List series = sortByPreference(flatten, getSearcherPriority());
			
			DebugLog.trace("Unique series found: " + series.size());
			helper.setResult(series);	
		}

		public final void handleException(Exception e) {
			// AccumulatingCallListener delivers errors inside the success map, so this path is not
			// expected to run.
			throw new IllegalStateException("This should never happen because we are being used from an AccumulatingCallListener.");
		}
	};
	
	return innerListener;
}

	/**
	 * Renders the terms as "first (second third...)". Only one opening parenthesis is added after
	 * the first term, and the terms that follow are run together with no separator. A null clause
	 * gives an empty string.
	 */
	public static String describeClause(Clause clause) {
		if (clause == null) {
			return "";
		}
		StringBuffer text = new StringBuffer();
		boolean first = true;
		for (Iterator iter = clause.termIterator(); iter.hasNext();) {
			Term term = (Term) iter.next();
			DicomAttribute tag = DicomAttribute.getAttributeFromName(term.getAttribute());
			if (tag != null) {
				text.append(tag.getDescription() + ": " + term.getValue());
			} else {
				text.append(term.getAttribute() + ": " + term.getValue());
			}
			if (iter.hasNext() && first) {
				text.append(" (");
				first = false;
			}
		}
		if (!first) {
			text.append(")");
		}
		return text.toString();
	}

public static CallListener seriesListener(final TaskControllerHelper helper) {
	return seriesResultsListener(helper);
}

}
