/*
 * Loads series for a list of either series records or data models and hands each finished series
 * to a SeriesLoadListener. load picks a path from the first element, and each path for a non-empty
 * list ends by recording matched series in an AssociatedSeriesSet and queueing their locations on
 * the session's task runner. A load listener on that runner, plus per-image listeners, call
 * openSeries, which delivers a series through loader.onResult once none of its images reports
 * errors, or otherwise registers image listeners to try again later. Each delivered or failed
 * series leaves the set, and when the set is empty the load listener is removed.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.SeriesLocation;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import SoldeRo.Data.Series;
import SoldeRo.Gui.SearchSession;

import LandeNor.Debug;
import LandeNor.DebugManager;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ProcessingSeriesLoader
{
    private final SearchSession searchSession;
    private final ViewerSession context;
    /**
     * Series still awaited, looked up by series instance UID; its size reaching zero ends
     * listening.
     */
    private final AssociatedSeriesSet seriesSet;
    /**
     * Receives each ready series and each load error.
     */
    private final SeriesLoadListener loader;
    private final SeriesLoadListener2 loadCallback;
    private final ImageLoadListener imageCallback;

    public ProcessingSeriesLoader(SearchSession searchSession,
                                  ViewerSession context,
                                  SeriesLoadListener loader)
    {
        this.seriesSet = new AssociatedSeriesSet();

        this.searchSession = searchSession;
        this.context = context;
        this.loader = loader;
        this.loadCallback = createLoadCallback();
        this.imageCallback = createImageCallback();
    }

    /**
     * Matches each series record to its locations by UID with a nested scan, so a record is added
     * once per matching location; every location returned is then queued.
     */
    private void loadSeries(List series)
    {
        List uids = SeriesLocator.extractSeriesUids(series);
        List locations = SeriesLocator.getSeriesLocations(this.searchSession,
                                                          uids);
        Iterator i = series.iterator();
        while (i.hasNext()) {
            SeriesHeader header = new SeriesRow((Series)i.next());
            Iterator j = locations.iterator();
            while (j.hasNext()) {
                SeriesLocation location = (SeriesLocation)j.next();
                if (header.getSeriesInstanceUid().equals(location.getSeriesUid())) {
                    this.seriesSet.addSeriesFromHeader(this.context.stateTracker,
                                                       header, location);
                }
            }
        }
        TaskRunner loadQueue = getLoadQueue();
        loadQueue.enqueue(locations, 0);
    }

    public void load(List modelsOrSeries)
    {
        TaskRunner loadQueue = getLoadQueue();
        // Registered before any series is queued, so no load event for these series is missed.
        loadQueue.addListener(this.loadCallback);

        if (modelsOrSeries.isEmpty()) {
            /* nothing to do */
            return;
        }
        // Only the first element decides the path; the rest of the list is taken to be the same
        // kind.
        Object item = modelsOrSeries.get(0);
        if (item instanceof Series) {
            loadSeries(modelsOrSeries);
            return;
        }

        // A model without a series instance UID needs a series search first, before matching.
        boolean missingSeries = isSeriesMissing(item);
        if (missingSeries) {
            fetchSeriesData(modelsOrSeries);
            return;
        }
        fetchAndMatch(modelsOrSeries);
    }

    private static boolean isSeriesMissing(Object seriesOrModel)
    {
        // The cast requires every non-Series element to be a DataModel.
        DataModel model = (DataModel)seriesOrModel;
        Object seriesUidObj = model
            .getProperty(DicomAttribute.SeriesInstanceUID);
        boolean missingSeries = (seriesUidObj == null);
        return missingSeries;
    }

    /**
     * Searches for the series of the given models, orders the results by SeriesGrouping's searcher
     * preference, then continues with fetchAndMatch on those results in place of the original
     * models.
     */
    private void fetchSeriesData(final List dataModels)
    {
        CallAdapter searchCallback = new CallAdapter() {
            public void handleSuccess(Object results)
            {
                Map resultMap = (Map)results;
                List models =
                    AccumulatingCallListener.extractResults(resultMap);
                List primarySearcherId =
                    SeriesGrouping.getSearcherPriority();
                models = SeriesGrouping.sortByPreference(models,
                                                                primarySearcherId);
                fetchAndMatch(models);
            }
        };
        SeriesGrouping.findSeries(dataModels, searchCallback);
    }

    /**
     * Finds grouped series locations for the models; the accumulator gathers the results into a
     * map, which startFetch receives together with the models.
     */
    private void fetchAndMatch(final List models)
    {
        CallAdapter searchListener = new CallAdapter() {
            public void handleSuccess(Object results)
            {
                Map resultMap = (Map)results;
                List locatedSeries = AccumulatingCallListener.extractResults(resultMap);
                startFetch(models, locatedSeries);
            }
        };
        AccumulatingCallListener accumulator =
            new AccumulatingCallListener(searchListener);
        SeriesGrouping.findSeriesGrouped(models, accumulator);
    }

    /**
     * Pairs each location with the model of the same series UID, registers each matched series,
     * and queues only the matched locations.
     */
    private void startFetch(List models, List locations)
    {
        // match models to locations
        Map seriesUid2Model = new HashMap();
        Iterator i = models.iterator();
        while (i.hasNext()) {
            DataModel model = (DataModel)i.next();
            Object uidObject = model.getProperty(DicomAttribute.SeriesInstanceUID);
            // If two models share a UID the later one wins; a model without a UID is stored under
            // a null key.
            seriesUid2Model.put(uidObject, model);
        }
        i = locations.iterator();
        while (i.hasNext()) {
            SeriesLocation location = (SeriesLocation)i.next();
            DataModel model = (DataModel)seriesUid2Model.get(location.getSeriesUid());
            if (model == null) {
                // no model matches this location
                i.remove(); // can't find the appropriate header
                continue;
            }
            SeriesHeader header = new DataModelWrapper(model);
            Object data = model.getProperty(DataSource.DATA_SOURCE_PROPERTY);
            DataSource source = (DataSource)data;
            // The same model is wrapped twice: once for the state tracker and once as the header
            // kept in the series set.
            DicomSeries uidSeries = this.context.stateTracker.addSeriesWithCallback(new DataModelWrapper(model), source);
            this.seriesSet.addSeriesFromHeader(this.context.stateTracker,
                                               header, location);
            // Releases the reference addSeriesWithCallback took; the series set keeps its own entry.
            uidSeries.releaseViewReference();
        }
        TaskRunner loadQueue = getLoadQueue();
        // Unmatched locations were removed from the list above, so only matched series are loaded.
        loadQueue.enqueue(locations, 0);
    }

    private TaskRunner getLoadQueue()
    {
        return this.context.taskRunner;
    }

    /**
     * Called once per series that was delivered or failed; the last one removes the load listener.
     */
    private void onLoadFinished(String seriesInstanceUid)
    {
        this.seriesSet.removeSeriesById(seriesInstanceUid);
        if (this.seriesSet.size() == 0) {
            getLoadQueue().removeListener(this.loadCallback);
            Debug debugger = DebugManager.getDefault();
            debugger.printDebug("ProcessingSeriesLoader: finished listening for load events");
        }
    }

    /**
     * Detaches the image listener from every image before retiring the series, so later image
     * events no longer reopen it.
     */
    private void finishSeries(DicomSeries series)
    {
        for (int i = 0; i < series.getImageCount(); i++) {
            DatasetSeries ctx = series.getImageAt(i);
            ctx.imageEvents.removeListener(this.imageCallback);
        }
        onLoadFinished(series.seriesInstanceUid);
    }

    private void openSeries(DicomSeries suppliedSeries)
        throws ServiceException
    {
        // The set's own instance is used even if the runner supplied another object for the same
        // UID; the mismatch is only logged.
        DicomSeries series = this.seriesSet
            .getSeries(suppliedSeries.seriesInstanceUid);
        if (series == null) {
            // series was not associated; nothing to do
            return;
        }
        if (series != suppliedSeries) {
            Debug debugger = DebugManager.getDefault();
            StringBuffer sb = new StringBuffer();
            sb.append
                ("Series opened is different from that in our associated series set [");
            sb.append(series.seriesInstanceUid);
            sb.append("]");
            debugger.printWarning(sb.toString());
        }

        if (allImagesLoaded(series)) {
            try {
                this.loader.onResult(series);
            } finally {
                finishSeries(series);
            }
        } else {
            registerListeners(series);
        }
    }

    /**
     * Images are judged by the absence of recorded errors, and only the first image decides
     * whether the series is server-backed, so the series needs at least one image.
     */
    private boolean allImagesLoaded(DicomSeries series)
    {
        DatasetSeries firstImage = series.getImageAt(0);
        // series that are not server-backed count as loaded
        if (!firstImage.isServerBacked())
            return true;

        for (int i = 0; i < series.getImageCount(); i++) {
            DatasetSeries image = series.getImageAt(i);
            if (!hasNoErrors(image))
                return false;
        }
        return true;
    }

    private static boolean hasNoErrors(DatasetSeries image)
    {
        // Checks the error list of the series each image id resolves to; one error anywhere makes
        // the image not ready.
        List imageIds = image.getImageIds();
        Iterator i = imageIds.iterator();
        while (i.hasNext()) {
            ImageId imageId = (ImageId)i.next();
            if (!image.resolveSeries(imageId).imageEvents.getErrors().isEmpty())
                return false;
        }
        return true;
    }

    private void registerListeners(DicomSeries series)
    {
        // Every image gets the same shared callback, so any loaded image triggers a scan of all
        // awaited series.
        for (int i = 0; i < series.getImageCount(); i++) {
            DatasetSeries ctx = series.getImageAt(i);
            ctx.imageEvents.addListener(this.imageCallback);
        }
    }

    private SeriesLoadListener2 createLoadCallback()
    {
        return (new SeriesLoadListener2() {
            // Both this and onSeriesReady go through openSeries, which either delivers the series
            // or waits on its images.
            public void warnCannotReload(DicomSeries series, String s)
                throws ServiceException
            {
                ProcessingSeriesLoader.this.openSeries(series);
            }

            // Handles a failed load: it logs the location and reason, passes the reason to the
            // loader as an exception, and retires the series so the listener can still be removed.
            public void onSeriesLocated(SeriesLocation location, String s)
            {
                Debug debugger = DebugManager.getDefault();
                StringBuffer sb =
                    new StringBuffer().append("Failed to load ").append(location);
                sb.append(" due to ").append(s);
                String warning = sb.toString();
                debugger.printWarning(warning);
                Exception cause = new Exception(s) {
                    private ProcessingSeriesLoader processingLoader;

                };
                ProcessingSeriesLoader.this.loader.onError(location, cause);
                ProcessingSeriesLoader.this.onLoadFinished(location
                                                               .getSeriesUid());
            }

            public void onSeriesReady(DicomSeries series)
                throws ServiceException
            {
                ProcessingSeriesLoader.this.openSeries(series);
            }
        });
    }

    private ImageLoadListener createImageCallback()
    {
        return (new ImageLoadListener() {
            // Only a loaded image matters here; completion and failure are ignored.
            public void onLoadComplete() { /* empty */ }

            public void onLoadFailed(Throwable throwable) { /* empty */ }

            public void onImageLoaded(ImageId imageId) throws ServiceException
            {
                ProcessingSeriesLoader.this.openReadySeries();
            }
        });
    }

    /**
     * Rechecks every awaited series, not just the one whose image arrived, and opens each that now
     * passes allImagesLoaded.
     */
    private void openReadySeries()
        throws ServiceException
    {
        List readySeries = this.seriesSet.getAllSeries();
        Iterator i = readySeries.iterator();
        while (i.hasNext()) {
            DicomSeries series = (DicomSeries)i.next();
            if (allImagesLoaded(series))
                openSeries(series);
        }
    }
}
