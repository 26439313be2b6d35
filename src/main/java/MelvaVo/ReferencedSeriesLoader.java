package MelvaVo;

import DataModels.SearchFramework.ReferencedImageLocator;
import DataModels.SearchFramework.SeriesLocation;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.ProgressMeter;

import SolneRix.DicomSeriesHeader;

import SoldeRo.Search.SeriesIdentifier;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.tools.Sequences;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.AsynchronousUtilities;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.ExecutionException;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Transformer;

/**
 * Loads a PR series, and finds the referenced series.
 */
public final class ReferencedSeriesLoader
{
    private ViewerSession workspace;

    private Map seriesLocationsByUid = new HashMap();

    /*
     * Filled by loadSeries()
     */
    public Collection referencedSeries; // A SeriesLocation collection

    public Map loadedSeries;

    /**
     * Series uid to the set of referenced SOP instance UIDs of that series.
     */
    public Map referencedInstanceUids;

    private List pendingReferences = new LinkedList();

    /**
     * Initialize the new request object, preloading the data for the series locations provided in the
     * initSeriesLocation list.
     *
     * Loading is complete when the constructor returns.
     *
     * @param initSeriesLocations the initial data to load
     * @param progressMeter completeness callback. May be null, in which case there is no
     *  callback.
     */
    public ReferencedSeriesLoader(ViewerSession workspace, List initSeriesLocations, ProgressMeter progressMeter)
        throws DicomSizeException
    {
        // Must run before loadSeries, because findLocator looks up each referring PR series in
        // this index while scanning.
        indexLocations(initSeriesLocations);
        loadedSeries = new HashMap();
        referencedInstanceUids = new HashMap();
        this.workspace = workspace;
        // Loading is synchronous; any IO or DICOM failure surfaces here as DicomSizeException and
        // the object is never returned.
        loadSeries(initSeriesLocations, progressMeter);
    }

    /**
     * Transformer takes a SeriesLocation and maps it to a seriesUid string.
     */
    private void indexLocations(List seriesLocations)
    {
        Transformer uidTransformer = new Transformer()
        {
            public Object transform(Object object)
            {
                SeriesLocation loc = (SeriesLocation)object;
                return loc.getSeriesUid();
            }
        };
        // Keys are series UIDs; values are the SeriesLocation objects themselves, since the value
        // transformer is NULL_TRANSFORMER.
        seriesLocationsByUid = CollectionUtilities.createMap(seriesLocations, uidTransformer,
                                                             CollectionUtilities.NULL_TRANSFORMER);
    }

    /**
     * Returns a map, where the key is the series uid, and each value is a SeriesHeader for a series that was loaded.
     * This map may be modifiable.
     */
    public final Map getLoadedSeries()
    {
        return loadedSeries;
    }

    /**
     * Returns a map, where the key is the series uid, and each value is a set of SOP instance UIDs
     * for images which were referenced for that series.
     */
    public final Map getReferencedInstanceUids()
    {
        return referencedInstanceUids;
    }

    /**
     * Returns a collection of SeriesLocation objects for all referenced series.
     */
    public final Collection getReferencedSeries()
    {
        return referencedSeries;
    }

    /**
     * Load the series and referenced series.
     *
     * @param initialSeries the series to preload, which may contain referenced series
     * @param progressMeter progress callback - may be null
     * @throws DicomSizeException if a series could not be loaded
     */
    private void loadSeries(List initialSeries, ProgressMeter progressMeter)
        throws DicomSizeException
    {
        // Sync load initial set of series
        loadSeriesData(initialSeries, progressMeter);

        // Find all series referenced by a PR
        scanPrSeries();

        // Computed after scanPrSeries, which fills pendingReferences; with no PR references this
        // is an empty list.
        referencedSeries = collectReferencedSeries();

        // Load the referenced series
        loadSeriesData(referencedSeries, null);
    }

    /**
     * Retrieve the headers; update the progress after each series.
     */
    private void loadSeriesData(Collection seriesLocations, ProgressMeter progressMeter)
        throws DicomSizeException
    {
        // Counts only series actually loaded, so skipped duplicates do not advance the meter.
        int counter = 0;
        for (Iterator iter = seriesLocations.iterator(); iter.hasNext();)
        {
            SeriesLocation seriesLoc = (SeriesLocation)iter.next();
            String seriesUid = seriesLoc.getSeriesUid();
            // Skip series that are already loaded
            if (loadedSeries.containsKey(seriesUid))
            {
                continue;
            }
            Exception rootEx = null;

            // Use the DicomSeries from the stateTracker if there is one, otherwise load the header from its location
            try
            {
                // A series obtained from the state tracker holds a view reference, released in the
                // finally block even if header extraction fails.
                DicomSeries series = workspace.stateTracker.getSeries(seriesUid);
                if (series != null)
                {
                    try
                    {
                        DicomSeriesHeader seriesHeader = PresentationStateLoader.getSeriesHeader(workspace, series);
                        loadedSeries.put(seriesUid, seriesHeader);
                    }
                    finally
                    {
                        series.releaseViewReference();
                    }
                }
                else
                {
                    DicomSeriesHeader seriesHeader = PresentationStateLoader.loadSeriesHeader(workspace, seriesLoc);
                    loadedSeries.put(seriesUid, seriesHeader);
                }
            }
            catch (IOException e)
            {
                rootEx = e;
            }
            catch (DicomException e)
            {
                rootEx = e;
            }

            if (rootEx != null)
            {
                // IO and DICOM errors are rethrown as one exception type, keeping the original
                // stack trace but only the message text of the cause.
                DicomSizeException dicomSizeEx = new DicomSizeException(rootEx.toString());
                dicomSizeEx.setStackTrace(rootEx.getStackTrace());
                throw dicomSizeEx;
            }

            // Update the progress monitor
            if (progressMeter != null)
            {
                // Reports the number of series loaded so far, not a fraction.
                progressMeter.advanceMeter(++counter);
            }
        }
    }

    /**
     * @return a List of SeriesLocations
     */
    private Collection collectReferencedSeries()
        throws DicomSizeException
    {
        if (pendingReferences.isEmpty())
        {
            // Returns a shared immutable list; callers that only iterate or addAll are unaffected.
            return Collections.EMPTY_LIST;
        }

        Transformer referencedLocatorTransformer = new Transformer()
        {
            public Object transform(Object obj)
            {
                PendingReference r = (PendingReference)obj;
                return r.locator;
            }
        };

        Transformer seriesIdTransformer = new Transformer()
        {
            public Object transform(Object o)
            {
                PendingReference r = (PendingReference)o;
                return new SeriesIdentifier(r.studyUid, r.seriesUid);
            }
        };

        // Group the series identifiers by their locator
        Map locatorToSeriesMap = CollectionUtilities.groupRelated(pendingReferences, referencedLocatorTransformer,
                                                                  seriesIdTransformer);

        Transformer seriesUidTransformer = new Transformer()
        {
            public Object transform(Object object)
            {
                SeriesIdentifier id = (SeriesIdentifier)object;
                return id.getSeriesInstanceUid();
            }
        };

        Transformer studyUidTransformer = new Transformer()
        {
            public Object transform(Object object)
            {
                SeriesIdentifier id = (SeriesIdentifier)object;
                return id.getStudyInstanceUid();
            }
        };

        List result = new LinkedList();
        for (Iterator iter = locatorToSeriesMap.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iter.next();
            ReferencedImageLocator locator = (ReferencedImageLocator)entry.getKey();
            Collection identifierList = (Collection)entry.getValue();

            // References are grouped by locator, so series whose referring location had no locator
            // are resolved together by UID through the search session.
            if (locator == null)
            {
                // No locator: look the series up through the search session
                List seriesUids = CollectionUtilities.collect(identifierList, seriesUidTransformer);
                List locations = SeriesLocator.getSeriesLocations(workspace.searchSession, seriesUids);
                // A null entry means some UID could not be located; the whole load fails rather
                // than exporting an incomplete set.
                if (locations.contains(null))
                {
                    throw new DicomSizeException(MISSING_SERIES_MESSAGE);
                }
                result.addAll(locations);
            }
            else
            {
                result.addAll(findReferencedSeries(locator, identifierList, seriesUidTransformer, studyUidTransformer));
            }
        }
        return result;
    }

    /**
     * Searches for referenced series through the specified locator.
     */
    private List findReferencedSeries(final ReferencedImageLocator referencedLocator, final Collection identifierList,
                                      final Transformer seriesUidTransformer, final Transformer studyUidTransformer)
        throws DicomSizeException
    {
        AsynchronousCallable operation = new AsynchronousCallable()
        {
            public TaskController call(CallListener callback)
            {
                List studyUids = CollectionUtilities.collect(identifierList, studyUidTransformer);
                List seriesUids = CollectionUtilities.collect(identifierList, seriesUidTransformer);

                AccumulatingCallListener listener = new AccumulatingCallListener(callback);
                // The accumulating listener collects results and exceptions into a map instead of
                // throwing, so failures are read back after blocking.
                return referencedLocator.findSeries(studyUids, seriesUids, listener);
            }
        };

        Map resultMap;
        try
        {
            resultMap = (Map)AsynchronousUtilities.blockForResult(operation);
        }
        catch (CancellationException e)
        {
            // Cancellation yields no referenced series instead of failing the load.
            DebugLog.warn("Someone tried to cancel this sub-task operation by calling interrupt. Who said I could be interrupted?");
            return Collections.EMPTY_LIST;
        }
        catch (ExecutionException e)
        {
            DebugLog.exception("Unexpected exception during download! No idea what to do with this. This should not happen owing to the fact that we're using a AccumulatingCallListener and that does not throw.", e);
            return Collections.EMPTY_LIST;
        }

        // Only the first exception becomes the cause; the rest are reported by count alone.
        List exceptions = AccumulatingCallListener.extractExceptions(resultMap);
        if (exceptions.size() > 0)
        {
            if (exceptions.size() > 1)
            {
                DebugLog.trace("Got " + exceptions.size() + " exceptions while looking for SeriesLocations while exporting to a DicomDir.." +
                               " Throwing the first exception...");
            }
            DicomSizeException dicomSizeEx = new DicomSizeException(MISSING_SERIES_MESSAGE, (Throwable)exceptions.get(0));
            throw dicomSizeEx;

        }
        return AccumulatingCallListener.extractResults(resultMap);
    }

    /**
     * Looks for all PR's and looks for referenced series. All series that are
     * loadedSeries will be ignored.
     */
    private void scanPrSeries()
        throws DicomSizeException
    {
        // Only headers loaded so far are scanned, so PR series found among referenced series are
        // not scanned again.
        for (Iterator iter = loadedSeries.values().iterator(); iter.hasNext();)
        {
            DicomSeriesHeader header = (DicomSeriesHeader)iter.next();
            String modality = header.getSeriesModality();
            if (Modality.PR != Modality.getInstance(modality))
            {
                continue;
            }

            List dicomObjects = header.getDicomObjects();
            Iterator iter2 = dicomObjects.iterator();
            while (iter2.hasNext())
            {
                DicomObject dcm = (DicomObject)iter2.next();
                try
                {
                    recordReferencedImages(header.getStudyInstanceUid(), header.getSeriesInstanceUid(), dcm);
                }
                catch (DicomException e)
                {
                    // The message includes the value of element 426 from the failing object.
                    throw new DicomSizeException("Unable to get referenced series instance UID for PR series " + dcm.get(426), e);
                }
            }
        }
    }

    /**
     * Records, for each series referenced by this PR object, the referenced instance UIDs and a
     * pending lookup, skipping series already loaded.
     */
    private void recordReferencedImages(String parentStudyUid, String referringSeriesUid, DicomObject dcm)
        throws DicomException
    {
        Sequences sequences = new Sequences(dcm);

        // Iterate over the referenced series items
        int seriesItemSize = dcm.getSize(109);
        for (int i = 0; i < seriesItemSize; i++)
        {
            String referencedSeriesUid = sequences.getS(109, i, 426);
            // Dont bother processing already loaded series.
            if (loadedSeries.containsKey(referencedSeriesUid))
            {
                continue;
            }
            // One set per referenced series accumulates across all PR objects; LinkedHashSet drops
            // duplicate instance UIDs and keeps first-seen order.
            Set imageSet = (Set)referencedInstanceUids.get(referencedSeriesUid);
            if (imageSet == null)
            {
                imageSet = new LinkedHashSet();
                referencedInstanceUids.put(referencedSeriesUid, imageSet);
            }

            int referencedImageSize = sequences.getSize(109, i, 113);
            for (int j = 0; j < referencedImageSize; j++)
            {
                String studyUid = sequences.getS(109, i, 113, j, 116);
                // Despite the variable name, the value read is element 116 of each item of
                // sequence 113.
                imageSet.add(studyUid);
            }
            ReferencedImageLocator locator = findLocator(referringSeriesUid);
            // One pending reference is added per sequence item, so a series referenced several
            // times appears several times here.
            pendingReferences.add(new PendingReference(parentStudyUid, locator, referencedSeriesUid));
        }
    }

    private ReferencedImageLocator findLocator(String referringSeriesUid)
    {
        SeriesLocation referringLocation = (SeriesLocation)seriesLocationsByUid.get(referringSeriesUid);
        // Assumes the referring series was among the initial locations; a UID absent from the
        // index would give a null location.
        return referringLocation.getReferencedImageLocator();
    }

    private static final String MISSING_SERIES_MESSAGE =
        "Error, could not find a referenced series for a PR on the PACS.";
}
