/*
 * Works through a series' images one at a time. processNext picks a pending image, runs the
 * subclass's processImage on it, removes it from the pending set, notifies listeners and then
 * sleeps. Images already in the source history are picked first, and the rest follow in the order
 * that session.getImageIds returned. Once the session is cancelled, processNext and both pending
 * checks report false.
 */
package MelvaVo;

import SolneRix.ImageId;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public abstract class ImagePrefetchTask {

    public DatasetSeries session;
    public Set pendingImages;
    public Predicate pendingFilter;
    
    public ImagePrefetchTask(DatasetSeries session) {
        // The filter reads pendingImages at evaluation time, so it may be created before that
        // field is assigned.
        pendingFilter = new Predicate() {
            public final boolean evaluate(Object object) {
                ImageId imageId = (ImageId) object;
                return pendingImages.contains(imageId);
            }
        };
        this.session = session;
        // LinkedHashSet keeps the series order, which decides the fallback pick in findNextImage.
        this.pendingImages = new LinkedHashSet(session.getImageIds());
    }

    public final boolean processNext() {
        if (session.cancelled)
            return false;

        ImageId nextImage = findNextImage();
        if (nextImage == null)
            return false;

        long beginTime = System.currentTimeMillis();
        processImage(nextImage);
        long elapsed = System.currentTimeMillis() - beginTime;

        pendingImages.remove(nextImage);
        onProcessed(nextImage);

        // An interrupt ends the pause early, and the method still returns true.
        try {
            // Pause for as long as the image took to process
            Thread.sleep(elapsed);
        } catch (InterruptedException interruptedException) {
        }
        return true;
    }

    public void onProcessed(ImageId imageId) {
        session.imageEvents.notifyImage(imageId);
    }

    public final SeriesKey getState() {
        return session.createRequest();
    }

    public abstract void processImage(ImageId imageid);

    public final ImageId findNextImage() {
        List loadedImages = session.source.history.getImageIds();
        ImageId imageId = (ImageId) CollectionUtils.find(loadedImages, pendingFilter);
        if (imageId == null && !pendingImages.isEmpty())
            imageId = (ImageId) pendingImages.iterator().next();
        return imageId;
    }

    public final boolean hasPendingImages() {
        List loadedImages = session.source.history.getImageIds();
        if (session.cancelled)
            return false;

        // Unlike hasPendingWork, this is true only while some pending image is also in the history
        // list.
        if (CollectionUtils.find(loadedImages, pendingFilter) != null)
            return true;
        else
            return false;
    }

    public final boolean hasPendingWork() {
        if (session.cancelled)
            return false;

        if (!pendingImages.isEmpty())
            return true;
        else
            return false;
    }
}
