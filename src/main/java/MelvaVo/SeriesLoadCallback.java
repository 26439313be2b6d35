package MelvaVo;

import DataModels.DataModelBuilder;
import DataModels.SearchFramework.SeriesLocation;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import SoldeRo.Data.Series;
import SoldeRo.Data.Study;
import SoldeRo.View.LoadRequestType;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.ExecutionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * Receives the accumulated search results, reports lookup errors, shows online series and offers
 * to retrieve nearline ones.
 */
public final class SeriesLoadCallback
    extends CallAdapter
{
    /** Viewer window to impart loaded images to. */
    private final ViewerWindow window;

    /** Map from series UID to its data model. */
    private final Map seriesMap;

    /** Request type for this load. */
    private final LoadRequestType requestType;

    /** Set to true if requestType is set. */
    private final boolean hasRequestType;

    /**
     * All series requested for this load.
     */
    private List requestedSeries;

    /** Collects the cancellable handles of the loads started by this callback. */
    private List loadedSeries;

    /**
     * Build the callback.
     * @param forWindow the viewer window to show the series to.
     * @param newRequestType the way in which the images should be viewed.
     * @param toSee the series requested for the dialog.
     * @param newSeriesMap a series UID to data model mapping.
     * @param loaded list collecting the handles of the started loads, used
     * if a request type is given that is not add to current
     */
    public SeriesLoadCallback(
            final ViewerWindow forWindow,
            final LoadRequestType newRequestType,
            final List toSee,
            final Map newSeriesMap,
            final List loaded)
    {
        // Copied and made unmodifiable, so later changes to the caller's list do not reach this
        // callback.
        this.requestedSeries = Collections.unmodifiableList(
                new ArrayList(toSee));
        this.requestType = newRequestType;
        this.window = forWindow;

        // Copied, so the caller's map can change without affecting UID lookups here.
        this.seriesMap = new HashMap(newSeriesMap);
        // A null request type marks a search-only load: nothing is shown directly and the
        // retrieval prompt is skipped.
        this.hasRequestType = (newRequestType != null);
        // May be null; it is only used when a request type other than ADD_TO_CURRENT is set.
        this.loadedSeries = loaded;
    }

    /**
     * Build the callback if loading for searching purposes.
     * @param forWindow viewer window to impart loaded images to.
     * @param newSeriesMap a mapping between the series UID
     *        and the corresponding data model
     */
    public SeriesLoadCallback(final ViewerWindow forWindow,
            final Map newSeriesMap)
    {
        // Null loaded list is fine because that path needs a request type, which is null here.
        this(forWindow, null, new ArrayList(), newSeriesMap, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleSuccess(final Object results)
    {
        final Map resultMap =
                (Map) results;

        // Successful results and exceptions are split so lookup errors are reported while the rest
        // still load.
        final List modelOnly =
                AccumulatingCallListener.extractResults(resultMap);
        final List errors =
                AccumulatingCallListener.extractExceptions(resultMap);

        reportLocationErrors(errors);

        final Map separateModels =
                SeriesGrouping.groupByAvailability(modelOnly);

        final List nearline =
                SeriesLoadUtilities.asList(separateModels.get(SeriesLocation.NEARLINE));
        final List online =
                SeriesLoadUtilities.asList(separateModels.get(SeriesLocation.ONLINE));

        final Transformer modelConverter =
                new Transformer()
                {
                    public Object transform(final Object input)
                    {
                        // Locations whose UID is not in the map give null and are dropped by
                        // collectIgnoreNull.
                        return getSeriesMap(SeriesLoadCallback.this).get(
                                ((SeriesLocation) input)
                                        .getSeriesUid());
                    }
                };

        final List onlineSerieses =
                CollectionUtilities.collectIgnoreNull(online, modelConverter);
        final List nearlineSerieses =
                CollectionUtilities.collectIgnoreNull(nearline, modelConverter);

        final List serieses =
                SeriesLoadUtilities.filterSupported(onlineSerieses);
        // Keeps only online locations whose series passed the support filter, so unsupported
        // series are never queued.
        final List pendingSerieses = filterByUids(online, serieses);

        // If showing the series fails, nothing is queued and nearline series are not offered.
        if (hasRequestType
                && !onlineSerieses.isEmpty()
                && !SeriesLoadUtilities.tryAddSeries(window, serieses, requestType))
        {
            return;
        }

        // Keep the handles of the loads started here if requestType is not
        // add to current
        if (hasRequestType && requestType != LoadRequestType.ADD_TO_CURRENT)
        {
            // loadedSeries is the caller's cancellable list, so these loads are cancelled with the
            // search.
            loadedSeries.addAll(window.loadSeries(requestType,
                    onlineSerieses, requestedSeries));
        }

        // Queued even without a request type, so search-only loads still fetch online series.
        window.session.taskRunner.execute(pendingSerieses, 1);

        // The emptiness check comes first, so the user is only asked when there is something
        // offline.
        if (!nearlineSerieses.isEmpty()
                && confirmRetrieveOffline(nearlineSerieses))
        {
            OfflineRetrieval.retrieveSeries(window.session,
                    nearlineSerieses,
                    hasRequestType);
        }
    }

    /**
     * Returns the locations whose series UID appears among the models' series instance UIDs.
     */
    private static List filterByUids(final List serieses, final List models)
    {
        /**
         * Keeps only the locations whose series UID is in the given set.
         */
        final class AddedSeriesFilter
        implements Predicate
        {
            private final Set allowedUids;

            public AddedSeriesFilter(final Set uids)
            {
                this.allowedUids = uids;
            }

            public boolean evaluate(final Object input)
            {
                final SeriesLocation location =
                        (SeriesLocation) input;

                return allowedUids.contains(location.getSeriesUid());
            }
        }

        final Set uids = new HashSet();

        final Transformer uidGetter =
                new DataModelBuilder.GetPropertyTransformer(
                        DicomAttribute.SeriesInstanceUID);

        uids.addAll(CollectionUtilities.collect(models, uidGetter));
        return CollectionUtilities.filter(serieses, new AddedSeriesFilter(uids));
    }

    /**
     * Have the user know that some of the locations weren't found.
     * @param errors the list of errors from the retrievers
     */
    private void reportLocationErrors(final List errors)
    {
        if (errors.isEmpty())
        {
            return;
        }

        // Every entry from extractExceptions is assumed to be an ExecutionException; another type
        // fails the cast.
        for (final Object error : errors)
        {
            DebugLog.exception(
                    "Could not get a SeriesLocation",
                    (ExecutionException) error);
        }

        final String message = "Error getting the series location of "
            + errors.size()
            + " series. These series will not be loaded.";

        ErrorNotifier.getInstance().recordError(window.session, message);
    }

    /**
     * Prompt the user to allow retrieval of offline images.
     * @param serieses the list of models representing the serieses which
     *                   aren't online.
     * @return true if the series should be loaded offline (after
     *                   retrieval)
     */
    private boolean confirmRetrieveOffline(final List serieses)
    {
        final List series =
                CollectionUtilities.collectIgnoreNull(serieses,
                        OfflineRetrieval.SERIES_OF_MODEL);

        // If every study is already being retrieved, the user is not asked again; an empty list
        // also counts as all retrieving.
        if (allStudiesRetrieving(series))
        {
            return true;
        }

        final String promptMessage =
            "Not all images are online.\n"
                + "Would you like to retrieve images from archive?\n"
                + "(Retrieval may take a few minutes)";

        final String promptTitle = "Retrieve offline images?";

        // Without a request type no dialog is shown and retrieval goes ahead; any answer but the
        // first option declines.
        if (hasRequestType
                && (JOptionPane.YES_OPTION != MultiMonitorOptionDialog.showConfirmDialog(
                    window,
                    promptMessage,
                    promptTitle,
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE)))
        {
            return false;
        }

        return true;
    }

    private boolean allStudiesRetrieving(final List toTest)
    {
        for (final Object o : toTest)
        {
            final Series series = (Series) o;
            final Study study   = series.getStudy();

            if (!window.session.retriever.isStudyBeingRetrieved(study))
            {
                return false;
            }
        }
        return true;
    }

    public static Map getSeriesMap(final SeriesLoadCallback thisCallback)
    {
        return thisCallback.seriesMap;
    }
}
