/*
 * Builds an ImageSeries of key images from the DICOM objects of a KeyImageSeriesReader.
 * buildPresentationState creates the series once and collects the UIDs of series whose images are
 * not yet available. loadSeries finds their locations, either asynchronously through a
 * ReferencedImageLocator or directly through SeriesLocator, and hands them to the TaskRunner with
 * this object as listener. Each time a series becomes ready, through the listener callbacks or a
 * SeriesUpdatedEvent, onSeriesLoaded runs on the event thread and swaps placeholder images for
 * snapshots. Once every image resolves to a non-empty series, the builder is cancelled, or the
 * counts stop matching, stopListening unregisters from both sources.
 */
package MelvaVo;

import DataModels.SearchFramework.ReferencedImageLocator;
import DataModels.SearchFramework.SeriesLocation;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Event.EventQueueUtilities;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import Notification.NotificationSeverity;
import Notification.NotificationType;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.tools.Sequences;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class KeyImageSeriesBuilder
    implements SeriesLoadListener2, EventListener
{

    public KeyImageSeriesBuilder(KeyImageSeriesReader keyImageFactory, ReferencedImageLocator referencedImageLocator, ViewerSession eventManager, TaskRunner seriesBuilderCallback)
    {
        this.referencedImageLocator = referencedImageLocator;
        studyContext = keyImageFactory;
        this.eventManager = eventManager;
        this.seriesBuilderCallback = seriesBuilderCallback;
        // Registered for SeriesUpdatedEvent events from the constructor on, until stopListening removes it.
        this.eventManager.addEventListener(listenerClass == null ? (listenerClass = loadClass("MelvaVo.SeriesUpdatedEvent")) : listenerClass, this);
    }

    /**
     * Synchronized and cached, so only the first successful call reads the reader and later calls
     * return the same ImageSeries. Each object becomes an ImageSnapshot; those with no image
     * source add their referenced series UID to a set, so a series referenced by several key
     * images is requested once.
     */
    public final synchronized ImageSeries buildPresentationState()
        throws DicomException
    {
        if(presentationState != null)
            return presentationState;
        int i = 0;
        // The count is read with index 0 and bounds the loop over objects 0 to j-1, the first of
        // which also decides the presentation-state check.
        int j = studyContext.getInstanceCount(i);
        presentationState = createPresentationState(studyContext.getDicomObject(i));
        Set set = new HashSet();
        for(; i < j; i++)
        {
            DicomObject dicomobject = studyContext.getDicomObject(i);
            ImageSnapshot imagesnapshot = new ImageSnapshot(eventManager.stateTracker, dicomobject);
            presentationState.addImage(imagesnapshot);
            if(imagesnapshot.getImageSource() == null)
            {
                String seriesUid = getReferencedSeriesUid(dicomobject);
                set.add(seriesUid);
            }
        }

        // Refreshed once after every snapshot is added and before the missing series are
        // requested.
        presentationState.updateLoadedState();
        loadSeries(set);
        return presentationState;
    }

    private ImageSeries createPresentationState(DicomObject dicomobject)
        throws DicomException
    {
        // The value read at 81 is compared with the PR modality string; any other value, including
        // null, throws before presentationState is assigned.
        String modality = dicomobject.getS(81);
        if(!Modality.PR.getModalityString().equals(modality))
            throw new DicomException("DICOM object is not a Presentation State (PR) object");
        else
            return new ImageSeries(studyContext);
    }

    /**
     * Logs the count and returns at once when nothing is missing. With a locator, one study UID
     * per series UID is passed, all taken from the reader's header, and results arrive in
     * handleSuccess; without one, SeriesLocator answers directly. In both paths loading starts
     * only when a location was found for every UID; otherwise the gap is reported and nothing is
     * loaded.
     */
    private void loadSeries(final Collection seriesUids)
    {
        int i = seriesUids.size();
        studyContext.logMessage((new StringBuffer()).append("Need to load ").append(i).append(" series.").toString());
        if(i == 0)
            return;
        List list = null;
        if(referencedImageLocator != null)
        {
            String studyInstanceUid = studyContext.getSeriesHeader().getStudyInstanceUid();
            List studyUids = Collections.nCopies(seriesUids.size(), studyInstanceUid);
            CallAdapter calladapter = new CallAdapter() {

                public final void handleSuccess(Object result)
                {
                    // Only SeriesLocation values are counted, so with three UIDs and two locations
                    // found reportMissingLocations runs and no listener is added.
                    Map map = (Map)result;
                    List locations = new ArrayList();
                    for(Object location : map.values())
                        if(location instanceof SeriesLocation)
                            locations.add(location);
                    if(locations.size() != seriesUids.size())
                    {
                        reportMissingLocations(seriesUids, locations);
                        return;
                    } else
                    {
                        seriesBuilderCallback.addListener(KeyImageSeriesBuilder.this);
                        seriesBuilderCallback.loadSeries(locations, locations.size());
                        return;
                    }
                }

                public final void handleException(Exception exception)
                {
                    // A failed lookup is only logged; no notification is raised and loading does
                    // not start.
                    DebugLog.exception("Unexpected exception in KeyImageSeriesBuilder", exception);
                }
            };
            AccumulatingCallListener accumulatingcalllistener = new AccumulatingCallListener(calladapter);
            referencedImageLocator.findSeries(studyUids, new ArrayList(seriesUids), accumulatingcalllistener);
            return;
        }
        list = SeriesLocator.getSeriesLocations(eventManager.searchSession, new ArrayList(seriesUids));
        if(list.size() != i)
        {
            reportMissingLocations(seriesUids, list);
            return;
        } else
        {
            seriesBuilderCallback.addListener(this);
            seriesBuilderCallback.loadSeries(list, list.size());
            return;
        }
    }

    /**
     * The notification text lists both the requested series UIDs and the locations that were
     * found.
     */
    private void reportMissingLocations(Collection collection, List list)
    {
        String message = "Could not find locations for all referenced series";
        ErrorNotifier.getInstance().notifyWithStack(eventManager, message, (new StringBuffer()).append(message).append(": series UIDs = ").append(collection).append(", locations = ").append(list).toString(), NotificationSeverity.MAJOR, NotificationType.DATA_ERROR, "IV_11");
    }

    /**
     * Requires a SOP instance UID, exactly one item in the sequence read at 109 and exactly one
     * item in its nested sequence at 113, then reads the series UID from item 0; each failure
     * throws a DicomException naming the instance.
     */
    private static String getReferencedSeriesUid(DicomObject dicomobject)
        throws DicomException
    {
        String sopInstanceUid = dicomobject.getS(63);
        if(sopInstanceUid == null)
            throw new DicomException("Dicom object is missing a SOP instance UID");
        if(dicomobject.getSize(109) != 1)
            throw new DicomException((new StringBuffer()).append("Expected a PR dicom object with a single series for instance ").append(sopInstanceUid).toString());
        Sequences sequences = new Sequences(dicomobject);
        if(sequences.getSize(109, 0, 113) != 1)
            throw new DicomException((new StringBuffer()).append("Expected a PR dicom object with a single referenced image for instance ").append(sopInstanceUid).toString());
        String seriesUid = sequences.getS(109, 0, 426);
        if(seriesUid == null)
            throw new DicomException((new StringBuffer()).append("Could not determine series UID for instance ").append(sopInstanceUid).toString());
        else
            return seriesUid;
    }

    /**
     * Makes the same checks as getReferencedSeriesUid, then reads the UID one level deeper, inside
     * the single referenced-image item.
     */
    private static String getReferencedSopInstanceUid(DicomObject dicomobject)
        throws DicomException
    {
        String sopInstanceUid = dicomobject.getS(63);
        if(sopInstanceUid == null)
            throw new DicomException("Dicom object is missing a SOP instance UID");
        if(dicomobject.getSize(109) != 1)
            throw new DicomException((new StringBuffer()).append("Expected a PR dicom object with a single series for instance ").append(sopInstanceUid).toString());
        Sequences sequences = new Sequences(dicomobject);
        if(sequences.getSize(109, 0, 113) != 1)
            throw new DicomException((new StringBuffer()).append("Expected a PR dicom object with a single referenced image for instance ").append(sopInstanceUid).toString());
        String referencedUid = sequences.getS(109, 0, 113, 0, 116);
        if(referencedUid == null)
            throw new DicomException((new StringBuffer()).append("Could not determine referenced sop instance UID for instance ").append(sopInstanceUid).toString());
        else
            return referencedUid;
    }

    /**
     * A view reference is taken before scheduling and given back in finally after onSeriesLoaded,
     * so the series stays referenced while the task waits to run.
     */
    public final void onSeriesReady(final DicomSeries series)
    {
        final String uid = series.seriesInstanceUid;
        studyContext.logDebug((new StringBuffer()).append("KeyImageSeriesBuilder.seriesOpen: got seriesOpen event for UID = ").append(uid).toString());
        series.addViewReference();
        EventQueueUtilities.invokeNowOrLater(new Runnable() {

            public final void run()
            {
                try
                {
                    onSeriesLoaded(uid);
                }
                finally
                {
                    series.releaseViewReference();
                }
            }
        });
    }

    /**
     * Returns at once if buildPresentationState has not set presentationState. When the reader's
     * object count differs from the series' image total, images can no longer be matched by index
     * and listening stops. Otherwise each key image k referencing seriesUid gets a fresh
     * ImageSnapshot in place of image k, but only if that series' header already lists the
     * referenced SOP instance.
     */
    private void onSeriesLoaded(String seriesUid)
    {
        boolean snapshotAdded = false;
        // done starts true and turns false when any image still resolves to no series or an empty
        // one; cancellation sets it back to true and ends the loop.
        boolean done = true;
        if(presentationState == null)
            return;
        int i = studyContext.getInstanceCount(0);
        int j = presentationState.getImageTotal();
        if(i != j)
        {
            studyContext.logMessage((new StringBuffer()).append("got seriesLoaded event for UID = ").append(seriesUid).append(".  Have ").append(i).append(" DICOM objects, but ").append(presentationState.getImageTotal()).append(" key images.  Removing listener.").toString());
            stopListening();
            return;
        }
        for(int k = 0; k < i; k++)
        {
            DicomObject dicomobject = studyContext.getDicomObject(k);
            Object header = presentationState.getSeriesHeader();
            ImageId imageId = ((SeriesHeader)header).getImageId(k);
            // A DicomException for one key image is logged and the loop goes on with the next.
            try
            {
                String referencedSeriesUid = getReferencedSeriesUid(dicomobject);
                if(referencedSeriesUid.equals(seriesUid))
                {
                    String referencedSopInstanceUid = getReferencedSopInstanceUid(dicomobject);
                    boolean available = hasReferencedImage(referencedSeriesUid, referencedSopInstanceUid);
                    studyContext.logDebug((new StringBuffer()).append("Key image #").append(k).append(" references series ").append(referencedSeriesUid).toString());
                    studyContext.logDebug((new StringBuffer()).append("    referenced SOP instance available: ").append(available).toString());
                    if(available)
                    {
                        ImageSnapshot imageSnapshot = new ImageSnapshot(eventManager.stateTracker, dicomobject);

                        // An empty dataset means the referenced series was closed in the meantime,
                        // so the existing image is kept.
                        if(imageSnapshot.getDataset().isEmpty())
                        {
                            studyContext.logMessage((new StringBuffer()).append("Referenced series [").append(referencedSeriesUid).append("] was closed before creating ImageSnapshot in KeyImageSeriesBuilder").toString());
                        } else
                        {
                            presentationState.replaceImage(imageId, imageSnapshot);
                            snapshotAdded = true;
                        }
                    }
                }
            }
            catch(DicomException dicomexception)
            {
                studyContext.logError("Error loading referenced series", dicomexception);
            }
            if(presentationState.isCancelled())
            {
                studyContext.logDebug("Key image series is closed.");
                done = true;
                break;
            }
            // Checked for every image, not just those of this series, so listening goes on until
            // all are present: with key images from series A and B, after A loads, if B's image
            // still resolves to no series or an empty one, done becomes false.
            DatasetSeries model = presentationState.resolveSeries(imageId);
            if(model == null || model.isEmpty())
                done = false;
        }

        // updateLoadedState runs once after the loop, and only when at least one snapshot was
        // replaced.
        if(snapshotAdded)
            presentationState.updateLoadedState();
        if(done)
        {
            stopListening();
            studyContext.logDebug((new StringBuffer()).append(studyContext.getSeriesUid()).append(": KeyImageSeriesBuilder done listening for seriesLoaded events.").toString());
        }
    }

    /**
     * True only when stateTracker knows the series header and that header finds the SOP instance.
     */
    private boolean hasReferencedImage(String seriesUid, String sopInstanceUid)
        throws DicomException
    {
        SeriesHeader seriesheader = eventManager.stateTracker.getSeriesHeader(seriesUid);
        if(seriesheader == null)
            return false;
        if(seriesheader.findImageId(sopInstanceUid, -1) == null)
            return false;
        else
            return true;
    }

    /**
     * The message parts are captured now and recorded later on the AWT event thread; a null
     * location is shown as "[unknown series]".
     */
    public final void onSeriesLocated(SeriesLocation location, final String reason)
    {
        final String seriesInstanceUid = presentationState.getSeriesHeader().getSeriesInstanceUid();
        final String seriesUid = location != null ? location.getSeriesUid() : "[unknown series]";
        EventQueue.invokeLater(new Runnable() {

            public final void run()
            {
                ErrorNotifier.getInstance().recordError(eventManager, (new StringBuffer()).append("Error loading key image series ").append(seriesInstanceUid).append(". Could not load referenced series ").append(seriesUid).append(": ").toString() + reason);
            }
        });
    }

    /**
     * The message is ignored; the series is handled as if it had just become ready.
     */
    public final void warnCannotReload(DicomSeries series, String message)
    {
        onSeriesReady(series);
    }

    /**
     * Removes this object from the TaskRunner listeners and from the SeriesUpdatedEvent listeners,
     * and resets the reader's series when a reader is set.
     */
    public final void stopListening()
    {
        seriesBuilderCallback.removeListener(this);
        if(studyContext != null)
            studyContext.resetSeries();
        eventManager.removeEventListener(listenerClass == null ? (listenerClass = loadClass("MelvaVo.SeriesUpdatedEvent")) : listenerClass, this);
    }

    /**
     * Only SeriesUpdatedEvent is handled; a series that stateTracker does not return is ignored.
     */
    public final void eventReceived(EventObject eventobject)
    {
        if(eventobject instanceof SeriesUpdatedEvent)
        {
            DicomSeries series = eventManager.stateTracker.getSeries(((SeriesUpdatedEvent)eventobject).seriesInstanceUid);
            // getSeries adds a view reference, given back once the series is handled.
            if(series != null)
            {
                try
                {
                    onSeriesReady(series);
                }
                finally
                {
                    series.releaseViewReference();
                }
            }
        }
    }

    /**
     * Looks a class up by name for the cached listenerClass; a missing class is rethrown as
     * NoClassDefFoundError carrying the original exception as cause.
     */
    private static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private ViewerSession eventManager;
    private TaskRunner seriesBuilderCallback;
    /**
     * Set by the first buildPresentationState call that passes the PR check; onSeriesLoaded does
     * nothing while it is null.
     */
    private ImageSeries presentationState;
    private KeyImageSeriesReader        studyContext;
    private ReferencedImageLocator      referencedImageLocator;
    /**
     * Cached SeriesUpdatedEvent class, filled on first use by the constructor or stopListening.
     */
    public static Class listenerClass;
}
