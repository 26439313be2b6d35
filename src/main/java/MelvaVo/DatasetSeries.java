/*
 * Abstract base for a series shown in the viewer: it ties a ViewTool's container (series header,
 * image list, load offset) to per-image load statistics, which subclasses supply through
 * getImageStats. It builds and keeps a navigation context over the image list, wraps the scale
 * store so that scale changes and removals notify the image listeners, and turns the per-image
 * stats into load state and an overall progress figure. updateLoadedState fires the completion
 * event once, and cancel stops the source and drops the listeners.
 */
package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.SampleSource;
import com.syrobex.lib.imaging.WindowLevel;

import java.io.PrintStream;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.math.IntRange;

public abstract class DatasetSeries
{
  /**
   * Upper bound for a progress figure that is not yet complete; computeOverallFraction only
   * reports 1.0 above it once every image is displayable or fully loaded.
   */
  private static double fillThreshold = 0.99;
  public final ViewTool source;
  private boolean fullyLoaded = false;
  public DicomSeries datasetSeries = null;
  public volatile boolean cancelled = false;
  public ImageEventDispatcher imageEvents = new ImageEventDispatcher();
  /**
   * Built on the first getContext call and then reused; no shown code clears it, so later changes
   * to the image list don't rebuild it.
   */
  private ImageNavigator cachedContext = null;
  public final ImageScaleStore wrappedSource;
  public boolean active = true;

  public DatasetSeries(ViewTool source, ImageScaleStore scales) {
    this.source = source;
    // The wrapper only captures this instance, so no abstract method runs during construction.
    this.wrappedSource = wrapSource(scales);
  }

  // Wraps the store so that scale changes are reported to the image listeners.
  private ImageScaleStore wrapSource(final ImageScaleStore store) {
    return new ImageScaleStore() {
      public final void setScale(ImageId id, double scale) {
        store.setScale(id, scale);
        // The store is updated before the listeners are notified, so a listener that reads the
        // scale sees the new value.
        DatasetSeries.this.imageEvents.notifyImage(id);
      }

      public final double getScale(ImageId id) {
        return store.getScale(id);
      }

      public final boolean hasScale(ImageId id) {
        // A locked grid counts as having a scale even when the underlying store holds none for the
        // image.
        return DatasetSeries.this.getImageState(id).grid.locked || store.hasScale(id);
      }

      public final void remove(ImageId id) {
        store.remove(id);
        DatasetSeries.this.imageEvents.notifyImage(id);
      }
    };
  }

  public ImageNavigator buildContext() {
    return SeriesIndexing.create(getSeriesHeader(), getImageIds());
  }

  public final ImageNavigator getContext() {
    // buildContext is overridable, so subclasses can supply another navigator; whatever it returns
    // on the first call is kept for good.
    if (this.cachedContext == null)
      this.cachedContext = buildContext();
    return this.cachedContext;
  }

  public ImageStack getContextSeries() {
    return getContext().owner;
  }

  public final NavigationStrategy getContextData() {
    return getContext().getStrategy();
  }

  public void cancel() {
    // The flag is set before the source is reset, so code that checks isCancelled sees the cancel
    // before the reset; the listeners are cleared last, so later events reach no one.
    this.cancelled = true;
    this.source.reset();
    this.imageEvents.clearListeners();
  }

  public final boolean isCancelled() {
    return this.cancelled;
  }

  public final boolean isEmpty() {
    return getImageTotal() == 0;
  }

  public abstract boolean isLoadable();

  public final boolean isServerBacked() {
    return this instanceof ImageSeries;
  }

  public final DicomSeries getDatasetSeries() {
    return this.datasetSeries;
  }

  public final ImageEventDispatcher getImageEvents() {
    return this.imageEvents;
  }

  public final void setDatasetSeries(DicomSeries newSeries) {
    // The already-set check comes first, so a second call throws IllegalStateException even when
    // its argument is null.
    if (this.datasetSeries != null)
      throw new IllegalStateException("The Dataset Series can only be set once.");
    if (newSeries == null)
      throw new NullPointerException("Cannot set null Series");
    this.datasetSeries = newSeries;
  }

  public final SeriesHeader getSeriesHeader() {
    return this.source.container.getSeriesHeader();
  }

  public final List getImageIds() {
    // A new SeriesKey is built and the container queried on every call, so each loop below takes a
    // fresh list.
    return this.source.container.getImages(createRequest());
  }

  public ImageId getCurrentImageId() {
    return this.source.container.getImage(getCurrentIndex());
  }

  public final boolean isContextReady() {
    return getContext().isReady();
  }

  public abstract int getCurrentIndex();

  public final SeriesKey createRequest() {
    return new SeriesKey(this);
  }

  public abstract int getImageTotal();

  public DatasetSeries resolveSeries(ImageId id) {
    return this;
  }

  public ImageId resolveImageId(ImageId id) {
    return id;
  }

  public abstract ImageSlice getImageState(ImageId paramImageId);

  public final ImageScaleStore getImageSource() {
    return this.wrappedSource;
  }

  public final FrameOfReference getPresentation() {
    return ImageDates.getSeriesFrameOfReference(getSeriesHeader());
  }

  public final StackPosition loadImage(ViewState iq, ImageId imgId, ItemFilter filter)
  {
    return getContext().findNeighbour(iq, imgId, filter);
  }

  public final StackPosition loadImage(ViewState iq, ImageId imgId) {
    return loadImage(iq, imgId, ItemFilter.ALL);
  }

  public abstract FrameBuffer getImageStats(ImageId paramImageId);

  public final SampleSource getSampleSource(ImageId image, long level)
  {
    // Unlike the accessors below, this doesn't handle missing stats, so the image must have a
    // FrameBuffer.
    return getImageStats(image).toSampleSource(level);
  }

  public final double getLoadedFraction(ImageId image) {
    FrameBuffer dip = getImageStats(image);
    // An image with no stats yet counts as not loaded (0.0).
    if (dip == null)
      return 0.0D;
    return dip.accumulator.originX;
  }

  public final boolean isFullyLoaded(ImageId model) {
    return getLoadedFraction(model) >= 1.0D;
  }

  public final boolean allImagesLoaded() {
    // An empty image list passes, so an empty series counts as all loaded.
    for (ImageId image : (List<ImageId>) getImageIds()) {
      if (!isFullyLoaded(image)) return false;
    }
    return true;
  }

  public abstract void requestImage(ImageId paramImageId);

  public final boolean hasDisplayableImage(ImageId image) { 
    FrameBuffer snapshot = getImageStats(image);
    if (snapshot == null) return false;
    return snapshot.accumulator.dirty;
  }

  public final boolean allImagesDisplayable() {
    for (ImageId image : (List<ImageId>) getImageIds()) 
      if (!hasDisplayableImage(image)) return false;
    return true;
  }

  /**
   * Only when the source loads its images (see isSourceCancelled) are images below the new
   * threshold marked not displayable; the threshold is passed on in every case.
   */
  public void applyThreshold(double newThreshold) {
    // Images are only ever marked not displayable here, never marked displayable.
    if (isSourceCancelled())
      for (ImageId id : (List<ImageId>) getImageIds()) {
        FrameBuffer level = getImageStats(id);
        if (level != null && !passesThreshold(level, newThreshold))
          level.accumulator.dirty = false;
      }
    this.source.container.setOffset(newThreshold); 
  }

  public static boolean passesThreshold(FrameBuffer item, double threshold) {
    PositionState info = item.accumulator;
    // A fully loaded image passes at any threshold; otherwise its level is compared. For example,
    // with originX 0.4 and originY 0.6, a threshold of 0.5 passes and 0.7 fails.
    if (info.originX >= 1.0D) return true;
    if (info.originY >= threshold) return true;
    return false;
  }

  public double getLoadFactor() {
    return this.source.container.getOffset();
  }

  public final double getImageLevel(ImageId image) {
    FrameBuffer s = getImageStats(image);
    return s == null ? 0.0D : s.accumulator.originY;
  }

  public final Modality getModality() {
    return Modality.getInstance(getSeriesHeader().getSeriesModality());
  }

  public final double getImageWeight(ImageId id) {
    FrameBuffer snapshot = getImageStats(id);
    // The -1 for missing stats keeps such an image out of the weighted sums in
    // computeOverallFraction.
    return snapshot == null ? -1.0D : snapshot.accumulator.scale;
  }

  public final double getImageQuality(ImageId inside) {
    FrameBuffer snap = getImageStats(inside);
    return snap == null ? 0.0D : snap.accumulator.timestamp;
  }

  public boolean isLoaded()
  {
    return this.fullyLoaded;
  }

  /**
   * Fires notifyComplete at most once: the latch is set only after every image is fully loaded, and
   * any missing flag ends the scan.
   */
  public final void updateLoadedState() {
    // Once the latch is set, later calls return at once, so listeners get notifyComplete once per
    // series.
    if (isLoaded())
      return;
    for (ImageId id : (List<ImageId>) getImageIds()) {
      if (!isFullyLoaded(id))
        return;
    }
    this.fullyLoaded = true;
    this.imageEvents.notifyComplete();
  }

  /**
   * Gives a weighted progress figure: each image's quality is capped at its weight. For example,
   * with three images, two weighted 10 with qualities 5 and 20 (capped to 10): achieved is 15,
   * total 20, scaled by 3/2 to 30, so the result is 0.5.
   */
  public double computeOverallFraction() {
    double total = 0.0D;
    double achieved = 0.0D;

    int imageTotal = getImageTotal();
    int imageCount = 0;

    boolean allDirty = true;
    for (ImageId id : (List<ImageId>) getImageIds()) {
      double loaded = getImageQuality(id);
      double required;
      // Images with weight 0 or less, including those without stats, stay out of both sums but
      // still count in the displayability check.
      if ((required = getImageWeight(id)) > 0.0D) {
        imageCount++;
        if (isFullyLoaded(id)) {
          // A fully loaded image counts at full weight even if its reported quality is lower.
          loaded = required;
        }
        if (loaded > required) {
          loaded = required;
        }
        achieved += loaded;
        total += required;
      }
      // A fully loaded image counts as displayable, as a frame read back at full quality is.
      if (!hasDisplayableImage(id) && !isFullyLoaded(id)) {
        allDirty = false;
      }
    }
    // Scales the total as if the unweighted images had the average weight of the weighted ones;
    // with no weighted images, nothing is scaled.
    if (imageCount < imageTotal && imageCount > 0) {
      double factor = (double) imageTotal / imageCount;
      total *= factor;
    }
    if (total <= 0.0D) {
      // Avoids dividing by zero when no image has weight; achieved is then 0, so the result is 0.
      total = 1.0D;
    }
    double answer = achieved / total;
    // Holds at fillThreshold until every image is displayable or fully loaded, so 1.0 is reported
    // only when all images can be drawn.
    if (answer > fillThreshold) {
      // For example, 0.995 with one image neither displayable nor fully loaded is reported as
      // 0.99.
      answer = allDirty ? 1.0D : fillThreshold;
    }
    if (answer > 1.0D) {
      return 1.0D;
    }
    return answer;
  }

  public final ViewTool getSource() {
    return this.source;
  }

  public String toString()
  {
    return new StringBuffer().append(getClass().getName()).append("[").append(getSeriesHeader().getSeriesInstanceUid()).append(":").append(getCurrentIndex()).append("]").toString();
  }

  public abstract void dump(PrintStream paramPrintStream, int paramInt);

  public static boolean isProjectionModality(Modality modality) {
    // Only these three modalities count as projection modalities.
    return (modality == Modality.CR) || (modality == Modality.DX) || (modality == Modality.MG);
  }

  public WindowLevel getWindowLevel(ImageId imageId) {
    String photometric = getSeriesHeader().getElementValueString(imageId, 462, 
      "");
    // Monochrome and palette images take a series-wide window from the centre and width values of
    // all images, not just the given one.
    if (ImageDates.isMonochromeOrPalette(photometric))
      return WindowLevels.windowLevelFromCentreWidth(getSeriesHeader(), getImageIds());
    IntRange storedRange;
    // Falls back from the stored value range to the smallest image value range, then to 0–255.
    if ((storedRange = ImageDates.getStoredValueRange(getSeriesHeader(), imageId)) == null) {
      storedRange = ImageDates.getSmallestImageValueRange(getSeriesHeader(), imageId);
    }
    if (storedRange == null) {
      storedRange = new IntRange(0, 255);
    }
    return WindowLevel.createWindowLevelFromRange(storedRange.getMinimumDouble(), storedRange.getMaximumDouble());
  }

  public WindowLevelPreset[] getWindowLevelPresets(ImageId imageId) {
    return WindowLevels.windowLevelsForSeries(getSeriesHeader(), getImageIds());
  }

  public WindowLevel getDefaultWindowLevel(ImageId imageId) {
    return WindowLevels.combinedWindowLevel(getSeriesHeader(), getImageIds());
  }

  public final boolean isActive() {
    return this.active;
  }

  public final void setActive(boolean active) {
    this.active = active;
  }

  public void addImages(SeriesHeader header, Collection images) {
    // Subclasses that accept more images must override this; the base class always throws.
    throw new UnsupportedOperationException(new StringBuffer().append("Cannot add new imags to this dataset ").append(getClass().getName()).toString());
  }

  /**
   * Whether the source loads the images itself (streamed, or read from the series' files), so
   * that an image is displayable only once loaded to the load threshold.
   */
  public final boolean isSourceCancelled() {
    // Decided by the container's requiresCopy, which applyThreshold reads to choose whether to
    // clear the displayable flags.
    return this.source.container.requiresCopy();
  }
}
