package MelvaVo;

import DataModels.CompositeDataModel;
import DataModels.DataModel;

import DataStructures.CollectionUtilities;

import SoldeRo.Data.Series;
import SoldeRo.Data.Study;
import SoldeRo.Search.SeriesIdentifier;
import SoldeRo.View.LoadRequestType;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.viewer.intelepacs.PatientSeriesDataModel;
import com.syrobex.viewer.intelepacs.PatientStudyDataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * Logic for finding and loading series.
 */
public final class SeriesLoadUtilities
{
    /**
     * Look up the locations of the given series, grouped by their data source,
     * and load them into the given window.
     * @param forWindow the viewer window to load the series into.
     * @param current the list of series to look up.
     * @return a handle to cancel the lookup.
     */
    public static Cancellable loadGrouped(
        final ViewerWindow forWindow, final List current)
    {
        // Keys the grouping by each series' data source, so each source gets its own lookup.
        final Transformer getSource =
            new Transformer()
            {
                public Object transform(final Object model)
                {
                    return ((DicomSeries) model).dataSource;
                }
            };

        // Each series is looked up by patient ID plus series instance UID; two series sharing both
        // collapse into one lookup key.
        final Transformer getResolveKey =
            new Transformer()
            {
                public Object transform(final Object model)
                {
                    final DicomSeries series =
                        (DicomSeries) model;

                    return new SeriesIdentifier(
                        series.study.listener.patientId,
                        series.seriesInstanceUid);
                }
            };

        // Maps each data source to the identifiers of its series, one group per distinct source.
        final Map sourceToSeries =
            CollectionUtilities.groupRelated(current, getSource, getResolveKey);

        // The callback resolves found locations back to models through this UID map, so every
        // series in current needs an entry.
        final Map modelToSeries =
                buildDataModelMap(current);

        // Built without a request type, so the callback only queues online loads and never prompts
        // for nearline retrieval.
        final SeriesLoadCallback loadCallback =
                new SeriesLoadCallback(forWindow, modelToSeries);

        // The accumulating listener hands the callback a single map of all results and exceptions
        // once every group has answered.
        final AccumulatingCallListener callback =
                new AccumulatingCallListener(loadCallback);

        // The returned handle cancels the grouped lookups.
        return SeriesGrouping.searchGroups(sourceToSeries, callback);
    }

    /**
     * Find the given series and show them in the window chosen for the
     * request type.
     * @param session the session whose layout selects the window.
     * @param requestType the way in which the series should be shown.
     * @param current the data models of the series to find.
     * @param serieses all series requested.
     * @return a handle that cancels the lookup and the started loads.
     */
    public static Cancellable loadSeries(
            final ViewerSession session,
            final LoadRequestType requestType,
            final List current,
            final List serieses)
    {
        // The window is picked and raised before the search starts, so it is in front even if the
        // lookup later fails or finds nothing.
        final ViewerWindow viewerWindow =
                SeriesLocator.selectByLoadType(
                    session.getLayoutManager(), requestType);

        viewerWindow.toFront();

        final List priorities =
            SeriesGrouping.getSearcherPriority();

        // Only the search order follows this sorted list.
        final List sorted =
                SeriesGrouping.sortByPreference(current, priorities);

        // Starts empty; the callback appends the handles of loads it starts, so the returned
        // handle cancels those as well as the search.
        final List cancellables = new ArrayList();

        // Uses the unsorted list; only the search order depends on searcher priority.
        final Map modelMap =
                SeriesGrouping.mapByUid(current);

        final SeriesLoadCallback callback =
                new SeriesLoadCallback(viewerWindow,
                        requestType,
                        serieses,
                        modelMap,
                        cancellables);

        final AccumulatingCallListener listener =
                new AccumulatingCallListener(callback);

        final Cancellable cancellable =
                SeriesGrouping.findSeriesGrouped(sorted, listener);

        // Added after the callback already holds the list; loads the callback starts are appended
        // behind the search handle.
        cancellables.add(cancellable);

        // Iterates the list when cancel is called, so loads started before then are cancelled too;
        // later ones are not.
        return new Cancellable()
        {
            public void cancel()
            {
                // Reads the list at the moment cancel is called.
                for (final Object cancellable : cancellables)
                {
                    ((Cancellable) cancellable).cancel();
                }
            }
        };
    }

    /**
     * Builds a series instance UID to composite model map; models sharing a UID keep only one
     * entry.
     */
    private static Map buildDataModelMap(final List current)
    {
        final Transformer resolveSeries =
            new Transformer()
            {
                public Object transform(final Object input)
                {
                    final DicomSeries current =
                        (DicomSeries) input;

                    final Series forDataModel =
                        SeriesLoadViewer.toSeries(current);

                    final Study study =
                        forDataModel.getStudy();

                    // Both halves carry the same data source, so properties read from the
                    // composite report the series' source.
                    final DataModel seriesModel =
                        new PatientSeriesDataModel(forDataModel,
                            current.dataSource);

                    final DataModel studyModel =
                        new PatientStudyDataModel(study, current.dataSource);

                    return new CompositeDataModel(seriesModel, studyModel);
                }
            };

        // One composite model per input series, in input order.
        final List models = CollectionUtilities.collect(current, resolveSeries);

        final Transformer uidExtracter =
                new Transformer()
                {
                    public Object transform(final Object input)
                    {
                        // The map key is the composite's series instance UID property.
                        return ((DataModel) input).getProperty(
                                DicomAttribute.SeriesInstanceUID);
                    }
                };

        // The null transformer makes the map values the models themselves.
        return CollectionUtilities.createMap(models, uidExtracter,
                CollectionUtilities.NULL_TRANSFORMER);
    }

    /**
     * Wrap each data model and create a series for it, registered with the
     * owner.
     * @param list the data models to wrap.
     * @param owner the window whose session creates the series.
     * @return a list of the created series
     */
    public static List wrapModels(
        final List            list,
        final ViewerWindow    owner)
    {
        // The session's state tracker creates the series; the owner window only registers them.
        final SeriesSet wrapper         = owner.session.stateTracker;
        // One series per model, in input order.
        final List      returnedSeries  = new ArrayList(list.size());

        // Each model's data source property is passed on as it stands, even when it is missing.
        for (final Object dataModel : list)
        {
            final DataModel currentModel    = (DataModel) dataModel;
            final DataModelWrapper dataModelWrapper = new DataModelWrapper(currentModel);

            final DicomSeries candidate =
                    wrapper.addSeriesWithCallback(
                            dataModelWrapper,
                            (DataSource) currentModel
                                    .getProperty(
                                            DataSource.DATA_SOURCE_PROPERTY));

            returnedSeries.add(candidate);

            // Registering before releasing the view reference keeps the registry holding the
            // series after this method lets go of it.
            owner.seriesRegistry.addSeries(candidate);
            candidate.releaseViewReference();
        }
        return returnedSeries;
    }

    /**
     * Make sure that the series we are loading are supported
     * @param models the models of series to examine
     * @return the models contains supported modalities
     */
    public static List filterSupported(final List models)
    {
        // Keeps a model only if its modality and series description are supported; either property
        // may be null here.
        return CollectionUtilities.filter(models, new Predicate()
        {
            public boolean evaluate(final Object model)
            {

                final DataModel dataModel = (DataModel) model;
                final String modality     =
                        (String) dataModel.getProperty(DicomAttribute.Modality);
                final String seriesDesc   =
                        (String) dataModel.getProperty(
                                DicomAttribute.SeriesDescription);

                // Either property may be null when passed here.
                return SeriesLoader.isSupported(modality, seriesDesc);
            }
        });
    }

    /**
     * Have the user aware of any datamodels which did not get the correct
     * series.
     * @param session the session to report the errors to.
     * @param failures the results from the searcher; only values that are
     *        throwables are reported.
     */
    public static void reportFailures(
        final ViewerSession session,
        final Map failures)
    {
        // Entries whose value is not a Throwable are results, not failures, and are skipped.
        for (final Object inputKey : failures.keySet())
        {
            final DataModel key = (DataModel) inputKey;
            final Object value = failures.get(key);

            if (!(value instanceof Throwable))
            {
                continue;
            }

            final Throwable destExc = (Throwable) value;

            final Object studyUid =
                    key.getProperty(DicomAttribute.StudyInstanceUID);
            // Assumes every failed model has a data source property; a missing one fails on
            // getDescription below.
            final DataSource searcher =
                    (DataSource) key.getProperty(DataSource.DATA_SOURCE_PROPERTY);

            final String debugMessage =
                    "Could not find the series for the study: "
                            + studyUid
                            + " with the series searcher: "
                            + searcher.getDescription();

            DebugLog.exception(debugMessage, destExc);

            ErrorNotifier.getInstance().recordError(
                    session,
                    "Could not load a study "
                            + studyUid
                            + " because its series could not be looked up: "
                            + studyUid
                            + " from "
                            + searcher.getName());
        }
    }

    /**
     * Null becomes the immutable empty list, so callers can iterate but must not add to the
     * result.
     */
    private static List nonNullList(final Object input)
    {
        // A non-null input is returned as the same list, not a copy.
        return (input != null)
                ? (List) input
                : Collections.EMPTY_LIST;
    }

    public static List asList(final Object input)
    {
        // Any non-null value that is not a List fails with a ClassCastException.
        return nonNullList(input);
    }

    /**
     * Add the requested series to the given viewer window.
     * @param toSee the viewer window to add the series to.
     * @param wrappedSeries the data models of the series to load.
     * @param requestType the preference for loading.
     * @return false if no series were added, otherwise whether the series
     *         were shown.
     */
    public static boolean tryAddSeries(
        final ViewerWindow toSee,
        final List wrappedSeries,
        final LoadRequestType requestType)
    {
        // Wrapping already registers each series with the window; the loop below registers them
        // again.
        final List wrappedList = wrapModels(wrappedSeries, toSee);

        if (!wrappedList.isEmpty())
        {
            for (final Object dicomSeries : wrappedList)
            {
                final DicomSeries currentSeries =
                    (DicomSeries) dicomSeries;

                // Each series is registered a second time, after wrapModels already added it.
                toSee.seriesRegistry.addSeries(currentSeries);
            }

            // Adding to the current view always reports success; replacing returns whatever the
            // view reports.
            if (requestType == LoadRequestType.ADD_TO_CURRENT)
            {
                toSee.seriesView.addToCurrent(wrappedList);

                return true;
            }
            else
            {
                return toSee.seriesView.replaceCurrent(wrappedList, true);
            }
        }

        // An empty input, or one that wraps to nothing, adds nothing and gives false.
        return false;
    }
}
