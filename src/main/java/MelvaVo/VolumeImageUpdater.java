/*
 * Connects a wavelet series loader, reached through the inherited container, to a volume image
 * stack. onEvent attaches the stack, and applyImageData copies a cache container's pixels into
 * that stack's frame and records quality and byte counts in the frame's position state.
 * updateImage adjusts a frame's scale from the bytes requested, but does nothing until a volume
 * has been set. The remaining methods forward to the loader or to the inherited history, and
 * release clears the history and drops the volume.
 */
package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SolneRixException;

import CaltaLor.DataCacheContainer;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/*
 * This class holds an array of images from the server which can be used to create
 * and update a volume image stack.
 */
public final class VolumeImageUpdater extends AbstractSeriesImage {
  /**
   * Error logging in applyImageData is limited to once per 60 000 ms for each instance.
   */
  private static final long errorLogIntervalMs = 60000;
  private long lastErrorTime = 0;
  public AbstractImageStack volume = null;

  public final AbstractImageStack getVolume() {
    return volume;
  }

  public VolumeImageUpdater(WaveletSeriesLoader loader, int maxLevel) throws SolneRixException {
    super(loader, maxLevel);
  }

  private void updateAllImages(double minOffset) {
    // The loader stores minOffset before the image ids are walked.
    getCache().setOffset(minOffset);
    for (Iterator it = getImageIds().iterator(); it.hasNext();) {
      ImageId imageId = (ImageId) it.next();
      updateImage(imageId, minOffset);
    }
  }

  private void updateImage(ImageId imageId, double minOffset) {
    // Each of these checks returns early: no volume, no container, no frame, or an originX of at
    // least 1.
    if (volume == null) {
      return;
    } else {
      DataCacheContainer container = getContainer(imageId);
      if (container == null) {
        // no container for this image
        return;
      } else {
        FrameBuffer volumeFrame = volume.getImageStats(imageId);
        if (volumeFrame == null) {
          // no frame for this image
          return;
        }
        PositionState position = volumeFrame.accumulator;
        if (position.originX >= 1) {
          // we already have the final data
          return;
        }
        double requestedOriginX;
        // A non-negative request count becomes the scale directly. Otherwise a positive scale is
        // rescaled, for example minOffset 0.5 with progress 0.8 gives 0.4.
        if ((requestedOriginX = container.getBytesRequested()) >= 0) {
          position.scale = requestedOriginX;
        } else {
          // no data requested yet
          if (!(position.scale > 0)) {
            // no data loaded yet, do nothing
            return;
          } else {
            position.scale = minOffset*volumeFrame.getProgressValue();
          }
        }
      }
    }
  }

  private double getMemoryLimit() {
    return getCache().getOffset();
  }

  public final void applyImageData(AbstractImageStack volume, ImageId imageId, DataCacheContainer container) {
    FrameBuffer volumeFrame = volume.getImageStats(imageId);
    if (volumeFrame == null) {
      // no frame for this image
      return;
    } else if (!volumeFrame.ensureLoaded(container.isRoiComplete())) {
      return;
    } else {
      try {
        if (container.isOpen()) {
          // copy the image data into the frame, then update its state
          Object pendingValue = volumeFrame.takePendingValue();
          try {
            container.copyImage(volumeFrame, this.maxLevel, 1.0, 0.0);
          } finally {
            volumeFrame.setPendingValue(pendingValue);
          }
          PositionState position = volumeFrame.accumulator;
          double imageQuality = container.getImageQuality();
          long bytesTransferred = container.getBytesTransferred();
          double compressionFraction = container.getCompressionFraction();
          // The origin comes from quality and compression fraction, timestamp holds the bytes
          // transferred and scale holds the bytes requested.
          position.setOrigin(imageQuality, compressionFraction);
          position.timestamp = bytesTransferred;
          position.scale = container.getBytesRequested();
        }
      } catch (Throwable ex) {
        // log at most once per interval
        long now = System.currentTimeMillis();
        // lastErrorTime starts at 0, so the first error is always logged. Errors at t and t+30 s
        // log once, and one at t+60 s logs again.
        if (now >= lastErrorTime + errorLogIntervalMs) {
          this.lastErrorTime = now;
          // The exception's toString is appended directly after the message text.
          logError("Error updating volume image"+ex, ex);
        }
      }
    }
  }

  public final void evictImage(ImageId m) {
    getCache().attachObserver(m);
  }

  private DataCacheContainer getContainer(ImageId imageId) {
    return getCache().getDataCache(imageId);
  }

  public final boolean isCached(ImageId imageId) {
    return this.history.contains(imageId);
  }

  public final void refresh() {
  }

  public final void onEvent(AbstractImageStack volume) {
    this.volume = volume;
    getCache().releaseObserver();
  }

  private WaveletSeriesLoader getCache() {
    // The inherited container is cast to WaveletSeriesLoader, which throws ClassCastException for
    // any other type.
    return (WaveletSeriesLoader) this.container;
  }

  public final boolean apply(ImageLoadListener listener, Set imageIds,
      boolean visible) {
    // Returns false and changes nothing if the history already holds this listener and id set.
    // Otherwise it records them, refreshes the loader's active images, releases the observer and
    // returns true.
    if (this.history.isApplied(listener, imageIds)) {
      return false;
    } else {
      this.history.applyTo(listener, imageIds, visible);
      WaveletSeriesLoader cache = getCache();
      cache.updateActiveImages();
      cache.releaseObserver();
      return true;
    }
  }

  public final int getImageBytes(ImageId imageId) {
    DataCacheContainer container = getContainer(imageId);
    // Gives 0 when no container exists; the long byte count is narrowed to int by the cast.
    return container == null ? 0 : (int) container.getBytesTransferred();
  }

  public final void onImage(ImageId imageId) {
    getCache().requestFullImage(imageId);
    // With minOffset 1 and no request pending, a positive scale becomes the frame's progress value
    // itself.
    updateImage(imageId, 1);
  }

  public final void clearCache() {
    getCache().resumeConnection();
  }

  public final void cancelLoading() {
    getCache().pauseConnection();
  }

  public final void release() {
    this.history.clear();
    this.volume = null; // release the buffered volume
  }
}
