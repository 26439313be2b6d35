/*
 * Reads a series through a wavelet client that runs on its own thread, with one VolumeImageUpdater
 * slot per image. The client is reference counted, one count per slot. The constructor takes one
 * count, createSlots adds one for each further slot, and releasing a slot returns one. Once every
 * slot is released, a disconnect is requested. readImage also disconnects earlier when every held
 * slot's stack is fully loaded or displayable. Order matters: the client starts before initialize
 * reads the series header from it, and the slots are sized from getImageCount after initialize.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import SolneRix.ActiveImageSet;
import SolneRix.ImageId;
import SolneRix.SolneRixException;

import LandeNor.DebugManager;

import CaltaLor.DataCacheContainer;
import CaltaLor.WaveletClientManager;
import CaltaLor.WaveletConnectionParameters;

import java.util.Iterator;
import java.util.List;

public class WaveletSeriesLoader extends SeriesProcessor
{
    private static final int THREAD_PRIORITY = 4;
    /**
     * Shared by all instances and used only to number reader thread names.
     */
    private static volatile int readerCount = 0;

    private ImageUpdateManager observer;
    public WaveletClientManager client;
    /**
     * Null until createSlots finishes; each entry becomes null when its slot is released.
     */
    private VolumeImageUpdater[] slots = null;

    public WaveletSeriesLoader(WaveletConnectionParameters info, String logPrefix)
        throws SolneRixException
    {
        setLogPrefix(logPrefix + ": ");
        observer = new ImageUpdateManager(this);
        startClient(logPrefix, info);
        boolean success = false;
        // A SolneRixException from initialize or createSlots asks the client to disconnect with
        // code 3 and is rethrown. The finally block returns the count taken in startClient on any
        // failure.
        try {
            initialize(client.getSeriesHeader());
            createSlots();
            success = true;
        } catch (SolneRixException e) {
            client.requestDisconnect(
                3, 
                "Wavelet client error: " + e.toString());
            throw e;
        } finally {
            if (!success) {
                client.decrementReferenceCount();
            }
        }
    }

    private void startClient(String logPrefix, 
                             WaveletConnectionParameters info)
    {
        client = new WaveletClientManager(DebugManager.getDefault(), 
                                          info, logPrefix, observer);
        // The count is taken before the thread starts; the constructor's failure path gives it
        // back.
        client.incrementReferenceCount();
        final Thread thread = new Thread(client);
        thread.setName("WaveletSeriesReader-" + ++readerCount + ":" + logPrefix);
        thread.setPriority(THREAD_PRIORITY);
        thread.start();
    }

    public final WaveletConnectionParameters getConnectionParameters()
    {
        return client.getConnectionParameters();
    }

    public final WaveletClientManager getClient()
    {
        return client;
    }

    public final void setOffset(double fracOffset)
    {
        client.setDefaultCompressionFraction(fracOffset);
    }

    public final double getOffset()
    {
        return client.getDefaultCompressionFraction();
    }

    private void createSlots() throws SolneRixException
    {
        // The client already holds one count, so only slots.length - 1 more are added; 10 images
        // give 10 counts in total.
        final VolumeImageUpdater[] result = 
            new VolumeImageUpdater[getImageCount()];
        for (int imageIndex = 0; imageIndex < result.length; ++ imageIndex) {
            result[imageIndex] = new VolumeImageUpdater(this, imageIndex);
        }
        slots = result;
        for (int i = 1 ; i < slots.length ; ++ i) {
            client.incrementReferenceCount();
        }
    }

    public final VolumeImageUpdater getSlot(int imageIndex)
    {
        // Returns null both before createSlots and after the slot is released; imageIndex must be
        // in range.
        return slots == null ? null : slots[imageIndex];
    }

    public DatasetSeries readImage(DirectoryLock dlock, 
                             int imageIndex) 
    {
        // The slot for imageIndex must still be held.
        final VolumeImageUpdater slot = slots[imageIndex];
        final DatasetSeries ds = slot.createLoader(dlock);
        // Checked after every open. It disconnects once every unreleased slot has a stack that is
        // full quality or has all requested data.
        disconnectWhenDone();
        // The new dataset is queued for presentation after the disconnect check.
        ImageReaderSerializer.getInstance().addWork(ImagePresenterFactory.create(ds));
        return ds;
    }

    private void disconnectWhenDone()
    {
        // Full quality is checked first, so its message wins when both conditions hold. Released
        // slots are skipped, so with every slot released both checks pass.
        if (allFullQuality()) {
            logTrace("Images are at full quality, disconnecting from WaveletServer.");
            disconnect();
        }
        else if (allRequestedData()) {
            logTrace("Images have all requested data, disconnecting from " +
                     "WaveletServer");
            disconnect();
        }
    }

    private boolean allFullQuality()
    {
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i] == null) continue;
            final AbstractImageStack istack = slots[i].volume;
            if (istack == null || !istack.allImagesLoaded()) {
                return false;
            }
        }
        return true;
    }

    private boolean allRequestedData()
    {
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i] == null) continue;
            final AbstractImageStack istack = slots[i].volume;
            if (istack == null || !istack.allImagesDisplayable()) {
                return false;
            }
        }
        return true;
    }

    public final boolean hasImage(DataCacheContainer dc)
    {
        ImageId imageId = getImageId(dc);
        int imageIndex = getImageIndex(imageId);
        final VolumeImageUpdater slot = slots[imageIndex];
        return slot != null && slot.isCached(imageId);
    }

    public final ImageId getImageId(DataCacheContainer dc)
    {
        return seriesHeader.getImageId(dc.getImageIndex());
    }

    public final DataCacheContainer getDataCache(ImageId imageId)
    {
        // The ImageId's series header index selects the client cache. A SolneRixException is
        // logged and becomes null, which attachObserver passes on unchanged.
        final int imageIndex = imageId.getSeriesHeaderIndex();
        try {
            return client.getDataCache(imageIndex);
        } catch (SolneRixException e) {
            logError("Unable to get data cache for image " + imageId, e);
            return null;
        }
    }

    public final void updateActiveImages()
    {
        if (client == null) return;
        // Gathers the series header index of every ImageId in each held slot's history; released
        // slots contribute nothing.
        final ActiveImageSet as = new ActiveImageSet();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) continue;
            final List al = slots[i].history.getImageIds();
            for (Iterator j = al.iterator(); j.hasNext(); ) {
                final ImageId ii = (ImageId)j.next();
                as.add(new Integer(ii.getSeriesHeaderIndex()));
            }
        }
        client.setActiveImages(as);
    }

    public final void releaseObserver()
    {
        observer.considerAllImages();
    }

    public final void attachObserver(ImageId imageId)
    {
        final DataCacheContainer dc = getDataCache(imageId);
        observer.onContainerUpdate(dc);
    }

    public final void requestFullImage(ImageId imageId)
    {
        client.requestFullImage(imageId.getSeriesHeaderIndex());
    }

    public final void resumeConnection()
    {
        client.resumeConnection();
    }

    public final void pauseConnection()
    {
        client.pauseConnection();
    }

    public final boolean requiresCopy() { return true; }

    // Called with lock on this
    private boolean allSlotsFilled()
    {
        if (slots == null) return false;
        boolean result = true;
        final int imageCount = getImageCount();
        for (int i = 0; i < imageCount; ++i) {
            if (slots[i] == null) result = false;
        }
        return result;
    }

    // Called with lock on this
    private boolean allSlotsReleased()
    {
        if (slots == null) return false;
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i] != null) return false;
        }
        return true;
    }

    // Called with lock on this
    private void releaseSlot(int imageIndex)
    {
        // Only a held slot returns a client count, so repeated calls for the same index do
        // nothing.
        if (slots[imageIndex] != null) {
            client.decrementReferenceCount();
            slots[imageIndex] = null;
        }
    }
    
    public final void processImage(int imageIndex) 
    {
        // Locking on this keeps the release and the all-released check together.
        synchronized (this) {
            releaseSlot(imageIndex);
            // A disconnect is requested only once every slot has been released.
            if (allSlotsReleased()) { 
                disconnect();
            }
        }
    }
    
    private void disconnect()
    {
        // Uses code 0, unlike the 3 sent when construction fails.
        client.requestDisconnect(0,
                                 "Dataset reader closed by client");
    }
}
