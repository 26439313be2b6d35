/*
 * Exports the selected series through an ExportTarget as a cancellable task, along with any series
 * that their PR objects reference. call() drives runExport, which checks locations, loads every
 * header once through ReferencedSeriesLoader in ensureLoaded, gives the writer a timeout based on
 * total byte size, and then lets exportSeries walk the locations. exportOne chooses how each
 * series is written: PR series from their header alone, other series after a blocking download,
 * either in full or together with the referenced SOP instances. The header map, location list and
 * referenced-instance map are shared state that ensureLoaded fills and later steps read. The
 * request is released once, after which exportSeries refuses to run.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Dialog.ProgressMeter;

import SolneRix.DicomSeriesHeader;
import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.TaskControllerHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Exports several series. Not reentrant.
 */
public final class SeriesExportTask implements CancellableCallable
{
    private ViewerSession workspace;

    /**
     * Series that were selected for export. SeriesExportTask owns this variable
     */
    private List seriesLocations;

    /**
     * map of seriesUid to SeriesHeader for all series to export, including referenced series. This is null until
     * we have loaded the header.
     */
    private Map headersByUid;

    /**
     * Map of all series that are referenced by other series. The key is the series uid, and the Set is a set of
     * SOP instance UIDs of all referenced images.
     */
    private Map loadedSeries;

    /**
     * The series to export.
     */
    private final AssociatedSeriesSet request;

    /**
     * Set to true when canceled. Checked by ensureActive().
     */
    private volatile boolean cancelled;

    /**
     * Supplies the task controller that warnAboutQuality cancels when the user answers No.
     */
    private TaskControllerHelper taskHelper;

    private final ExportTarget outputWriter;
    private ExportProgressDialog statusReporter;
    /**
     * Root progress meter; runExport divides it between header loading and the export.
     */
    private ProgressAggregator progressMonitor;
    /**
     * Makes closeRequest run only once. Once it is set, exportSeries throws IllegalStateException,
     * so each instance exports at most one time.
     */
    private boolean closed = false;

    /**
     * True when the warning for pushing an image in lossless quality has been shown.
     */
    private boolean qualityWarningShown = false;

    public SeriesExportTask(ViewerSession workspace, AssociatedSeriesSet request,
                                  ExportTarget outputWriter,
                                  ExportProgressDialog statusReporter,
                                  ProgressAggregator progressMonitor, TaskControllerHelper taskHelper)
    {
        this.workspace = workspace;

        this.request = request;
        this.taskHelper = taskHelper;

        this.outputWriter = outputWriter;
        this.statusReporter = statusReporter;
        this.progressMonitor = progressMonitor;

        // Locations are captured now, and ensureLoaded later appends referenced series to this
        // same list. A series without a location adds null here and is rejected only when
        // runExport calls validateLocations.
        collectLocations();
    }

    /**
     * Init the seriesLocations list.
     */
    private void collectLocations()
    {
        List all = request.getAllSeries();
        this.seriesLocations = new ArrayList(all.size());
        for(Iterator iter = all.iterator(); iter.hasNext(); )
        {
            DicomSeries series = (DicomSeries)iter.next();
            this.seriesLocations.add(series.location);
        }
    }

    /**
     * Registers the referenced series with their loaded headers.
     */
    private void attachHeaders(Collection referencedSeries)
    {
        for(Iterator iter = referencedSeries.iterator(); iter.hasNext(); )
        {
            SeriesLocation seriesLocation = (SeriesLocation)iter.next();
            String uid = seriesLocation.getSeriesUid();
            SeriesHeader header = (SeriesHeader)headersByUid.get(uid);
            // The header comes from headersByUid, which ReferencedSeriesLoader filled for
            // referenced series as well.
            request.addSeriesFromHeader(workspace.stateTracker, header, seriesLocation);
            DicomSeries series = request.getSeries(uid);
            // The state tracker is updated with the series the request holds for this uid, after
            // addSeriesFromHeader has registered it from the header.
            workspace.stateTracker.updateSeries(series, header);
        }
    }

    private void closeRequest()
    {
        // Both runExport's finally block and finalize call this, so the flag keeps releaseAll to a
        // single call.
        if(closed)
        {
            return;
        }
        request.releaseAll();
        closed = true;
    }

    public final void finalize() throws Throwable
    {
        closeRequest();
        super.finalize();
    }

    /**
     * Download the headers synchronously.
     */
    private void ensureLoaded(ProgressMeter progressMeter)
        throws DicomSizeException
    {
        // Headers are loaded once. Later calls from totalSizeInBytes and exportSeries reuse
        // headersByUid and ignore their progress meter argument.
        if (headersByUid != null)
        {
            return;
        }

        // The constructor finishes all loading before it returns, including headers of series
        // referenced by PR objects, so headersByUid can hold more series than seriesLocations had.
        ReferencedSeriesLoader seriesLoader = new ReferencedSeriesLoader(workspace, seriesLocations, progressMeter);
        headersByUid = seriesLoader.getLoadedSeries();

        if (outputWriter.isCancelled())
        {
            loadedSeries = seriesLoader.getReferencedInstanceUids();
            Collection referencedSeries = seriesLoader.getReferencedSeries();
            seriesLocations.addAll(referencedSeries);
            attachHeaders(referencedSeries);
        }
        else
        {
            // With an empty map, isReferenced is false for every uid, so exportOne writes each
            // non-PR series in full.
            loadedSeries = Collections.EMPTY_MAP;
        }
    }

    /**
     * Test if a series has images that are referenced by a PR series.
     */
    private boolean isReferenced(String uid)
    {
        return loadedSeries.containsKey(uid);
    }

    private int getSeriesCount()
    {
        return seriesLocations.size();
    }

    private List getSeriesLocations()
    {
        return seriesLocations;
    }

    private int countDicomObjects()
        throws DicomSizeException
    {
        ensureLoaded(null);
        int count = 0;
        for (Iterator iter = headersByUid.values().iterator(); iter.hasNext();)
        {
            DicomSeriesHeader header = (DicomSeriesHeader)iter.next();
            count += header.getNumberOfDicomObjects();
        }
        return count;
    }

    /**
     * Return the total of getSeriesSizeInBytes for all series that are being exported.
     */
    private long totalSizeInBytes()
        throws DicomSizeException
    {
        ensureLoaded(null);
        // The total covers every header in headersByUid, referenced series included; any object
        // whose size fails ends it with DicomSizeException.
        long result = 0;
        for (Iterator iter = headersByUid.values().iterator(); iter.hasNext();)
        {
            DicomSeriesHeader header = (DicomSeriesHeader)iter.next();
            result += getSeriesSizeInBytes(header);
        }
        return result;
    }

    private Object exportSeries(ProgressMeter progressMeter)
        throws DicomSizeException
    {
        if (closed)
        {
            throw new IllegalStateException("DataExportController is closed");
        }
        ensureLoaded(null);
        // The weight is twice the byte total because each series uses two size-steps. For example,
        // a 100-byte image series takes nextStep(100) to download and nextStep(100) to write, and
        // a 40-byte PR takes nextStep(80), giving 280 = 2 × 140.
        ProgressAggregator aggregator = new ProgressAggregator(progressMeter, 2 * totalSizeInBytes());

        // seriesLocations also holds the referenced series added by ensureLoaded
        for (Iterator iter = seriesLocations.iterator(); iter.hasNext();)
        {
            // Checked before each series, so a cancel() stops the loop between series with
            // CancellationException and the remaining series are not written.
            ensureActive();
            SeriesLocation location = (SeriesLocation) iter.next();
            String uid = location.getSeriesUid();
            DicomSeriesHeader info = (DicomSeriesHeader) headersByUid.get(uid);
            exportOne(location, info, aggregator);
            // The written series is dropped from the request at once, and closeRequest later
            // releases whatever remains.
            request.removeSeriesById(uid);
        }

        Object ret = outputWriter.getResult();
        aggregator.advance();
        return ret;
    }

    /**
     * @param location  the location of the series to export
     * @param seriesHeader  the series header for the series at location
     * @param aggregator used to track the progress of the export
     */
    private void exportOne(SeriesLocation location, DicomSeriesHeader seriesHeader, ProgressAggregator aggregator)
        throws DicomSizeException
    {
        long size = getSeriesSizeInBytes(seriesHeader);
        String modality = seriesHeader.getSeriesModality();
        if (Modality.getInstance(modality) == Modality.PR)
        {
            // A PR series gets a single step of twice its size, in place of a download step and a
            // write step, and is written from its header without downloading images.
            aggregator.nextStep(2 * size);
            outputWriter.loadSeries(seriesHeader, aggregator.createChildMeter());
        }
        else
        {
            BlockingSeriesLoader downloader = new BlockingSeriesLoader(workspace.taskRunner, location);
            aggregator.nextStep(size);
            DicomSeries series = downloader.load(aggregator.createChildMeter());
            aggregator.nextStep(size);
            // Series with no SOP instances referenced by a PR are written whole; referenced ones
            // also pass their set of referenced SOP instance UIDs.
            if (!isReferenced(series.seriesInstanceUid))
            {
                // The lossy check and dialog happen at most once per task. The ensureActive right
                // after them stops the export before writing if cancel() was called in the
                // meantime.
                if (hasLossyImage(series) && ! qualityWarningShown)
                {
                    warnAboutQuality();
                    ensureActive();
                    qualityWarningShown = true;
                }

                outputWriter.loadImage(series, seriesHeader, aggregator.createChildMeter());

            }
            else
            {
                Set referencedImages = (Set)loadedSeries.get(series.seriesInstanceUid);
                outputWriter.loadSeriesSet(referencedImages, seriesHeader, series, aggregator.createChildMeter());
            }
        }
    }

    /**
     * Returns true at the first image id whose loaded fraction is below 1. A series with no
     * images, or with all images fully loaded, returns false.
     */
    private static boolean hasLossyImage(DicomSeries series)
    {
        for (int i = 0; i < series.getImageCount(); i++)
        {
            DatasetSeries dataset = series.getImageAt(i);
            List imageIds = dataset.getImageIds();
            for (Iterator iter = imageIds.iterator(); iter.hasNext();)
            {
                ImageId id = (ImageId) iter.next();
                if (dataset.getLoadedFraction(id) < 1)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the user whether to continue when not all data can be exported lossless; cancels the task on "No".
     */
    private void warnAboutQuality()
    {
        try
        {
            // invokeAndWait holds the export thread until the dialog is answered on the event
            // dispatch thread. It throws an Error if called from that thread, so this must run on
            // a worker thread.
            SwingUtilities.invokeAndWait(new Runnable(){
                public void run()
                {
                    int answer =
                        MultiMonitorOptionDialog.showConfirmDialog(
                            new JFrame(),
                            "Cannot increase image quality to lossless for all data being exported. Do you wish to continue the export?",
                            "Quality Warning",
                            JOptionPane.YES_NO_OPTION);
                    // Any answer other than NO_OPTION lets the export continue.
                    if (answer == JOptionPane.NO_OPTION)
                    {
                        taskHelper.getTaskController().cancel();
                    }
                }
            });
        }
        catch (InterruptedException e)
        {
            // Interruption and dialog failures come back as an unchecked WrappedException, since
            // this method declares no checked exceptions.
            throw new WrappedException(e);
        }
        catch (InvocationTargetException e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Verify that all DicomSeries have SeriesLocations.
     */
    private static void validateLocations(AssociatedSeriesSet request)
    {
        // Runs first in runExport, so a series without a location fails before any header is
        // downloaded.
        for (Iterator iter = request.getAllSeries().iterator(); iter.hasNext();)
        {
            DicomSeries series = (DicomSeries)iter.next();
            if (series.location == null)
            {
                throw new IllegalStateException("Cannot export series, does not have a SeriesLocation.");
            }
        }
    }

    private Object runExport(AssociatedSeriesSet request, ProgressAggregator callback, ExportProgressDialog statusReporter)
        throws UserMessageException
    {
        validateLocations(request);

        try
        {
            statusReporter.setStatusText("Download Headers...");
            ensureActive();
            // Download the headers
            ensureLoaded(new ProgressAggregator(callback.nextStep(0.3), request.size()).nextStep(0.0));

            // The writer's timeout is the total byte size of all loaded headers, referenced series
            // included.
            outputWriter.setTimeout(totalSizeInBytes());

            // Save the data
            statusReporter.setStatusText("Retrieving data...");
            ensureActive();
            // Header loading took a 0.3 share of the callback; the export itself gets a 0.6 share.
            return exportSeries(callback.nextStep(0.6));
        }
        catch (DicomSizeException hs)
        {
            // Size and loading failures reach the caller as a UserMessageException with the same
            // message and the original as its cause.
            throw new UserMessageException(hs.getMessage(), hs);
        }
        finally
        {
            // Runs on success, failure and cancellation alike, so the request is always released
            // once the export ends.
            closeRequest();
        }
    }

    public final Object call()
        throws Exception
    {
        try
        {
            // Only OutOfMemoryError is translated; every other throwable from runExport passes
            // through unchanged.
            return runExport(request, progressMonitor, statusReporter);
        }
        catch(OutOfMemoryError e)
        {
            // Report running out of memory to the user
            throw new UserMessageException("Not enough memory (RAM) to export these series.\n" +
                    "Please try again with fewer series.", e);
        }
    }

    private void ensureActive()
    {
        if (cancelled)
        {
            throw new CancellationException();
        }
    }

    public final void cancel()
    {
        // Only sets the flag; the running export notices it at its next ensureActive check.
        cancelled = true;
    }

    private static long getSeriesSizeInBytes(DicomSeriesHeader header)
        throws DicomSizeException
    {
        List dicomObjects = header.getDicomObjects();
        Iterator iter = dicomObjects.iterator();
        // A header with no DICOM objects has size 0.
        long size = 0;

        while (iter.hasNext())
        {
            DicomObject dicomObject = (DicomObject)iter.next();

            Exception rootException = null;
            try
            {
                size += JdtUtil.getDicomObjectSizeInBytes(dicomObject, 8193);
            }
            catch (IOException e)
            {
                rootException = e;
            }
            catch (DicomException e)
            {
                rootException = e;
            }
            if(rootException != null)
            {
                // Both failure types become one DicomSizeException that names the series and keeps
                // the original stack trace.
                DicomSizeException dicomSizeEx = new DicomSizeException("Error getting size of dicom object for series "
                        + header.getSeriesInstanceUid() + ": " + rootException.toString());
                dicomSizeEx.setStackTrace(rootException.getStackTrace());
                throw dicomSizeEx;
            }
        }
        return size;
    }
}
