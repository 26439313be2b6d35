/*
 * Builds a digital-subtraction series over a base series: each displayed frame is the original
 * frame minus a scaled mask frame, plus an offset. The static create method wraps a filtered copy
 * of the base header and loads the series; the constructor installs a mask source whose images are
 * SubtractedPixelData renderers. Those renderers read the unsubtracted frames through
 * getOriginalImage and the mask through getMaskImageId, and rebuild their cache whenever an image
 * loads. setMaskScale and setMaskShift change the subtraction and notify listeners, so the frames
 * are computed again.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import SolneRix.ImageId;
import SolneRix.J2cMissingValueException;

import LandeNor.DebugManager;

import com.syrobex.lib.dicomtools.Uid;
import com.syrobex.lib.imaging.WindowLevel;

import java.util.List;

public final class DsaDataset extends DerivedImageSeries
{
  /**
   * Weight of the mask frame in the subtraction; it also scales the offset added back, so 1.0
   * subtracts the full mask and adds the full offset.
   */
  private double maskScale = 1.0D;
  /**
   * Stack position in the context series of the frame used as the mask.
   */
  private int maskShift = 0;
  private final ImageViewerContext maskSource;
  /**
   * Set once in the constructor from the current image's window centre; setMaskScale and
   * setMaskShift do not change it.
   */
  private int offset;

  public DsaDataset(ViewTool factory, DatasetSeries dataset, SourceTargetImageMap target)
  {
    super(factory, dataset, target);
    // Every image this source creates is a SubtractedPixelData tied to this dataset, so
    // getImageStats hands out subtracted frames.
    maskSource = new ImageSeriesSource(this)
    {
      public final FrameBuffer createImage() {
        return new SubtractedPixelData(this);
      }
    };
    offset = computeOffset();
  }

  public final void cancel()
  {
    if (maskSource != null) {
      // The mask source is refreshed before the base series is cancelled.
      maskSource.refresh();
    }

    super.cancel();
  }

  /**
   * Maps the default window centre of the current image through that image's real-value transform
   * and rounds it. If the image state fails to load, the identity is used, so a centre of 40.4
   * gives 40.
   */
  private int computeOffset()
  {
    DatasetSeries series = super.baseSeries;
    WindowLevel windowLevel = series.getDefaultWindowLevel(series.getCurrentImageId());
    ImageData transform;
    try
    {
      transform = series.getImageState(series.getCurrentImageId()).getRealTransform();
    } catch (ImageLoadException e) {
      transform = ImageData.identity();
    }
    double windowCentre = windowLevel.getCentre();
    double realValue = transform.transform(windowCentre);
    int offset = (int)Math.round(realValue);
    return offset;
  }

  public static DsaDataset create(SeriesSet headerSet, DatasetSeries base, List frameNumbers)
  {
    // The header is limited to frameNumbers, gets a fresh random series UID and keeps the base
    // series description.
    FilteredSeriesHeader header = new FilteredSeriesHeader(base.getSeriesHeader(), Uid.getRandomUid(), base.getSeriesHeader().getSeriesDescription(), frameNumbers)
    {
      public final Object getElementValue(int number, int subId) {
        return subId == 464 ? null : super.getElementValue(number, subId);
      }

      // Every image in the derived header reports frame number 0.
      public final int getImageFrameNumber(int number) {
        return 0;
      }
    };
    SourceTargetImageMap map = DerivedImageSeries.buildImageSet(header);
    LayoutContext builder = new LayoutContext()
    {
      // The loader calls this back to build the series, which is why create can cast the loaded
      // result to DsaDataset.
      public final DatasetSeries createImageSet(DirectoryLock directory, ViewTool tool) {
        return new DsaDataset(tool, base, map);
      }
    };
    ViewportLayoutFactory factory = new ViewportLayoutFactory(header, base, builder);

    return (DsaDataset)SeriesDataLoader.loadSeries(headerSet, factory, InternalSeriesLocation.INTERNAL);
  }

  public final FrameBuffer getOriginalImage(ImageId id)
  {
    // Goes around the subtraction to the base series' frame; the renderer needs this to get its
    // unsubtracted inputs.
    return super.getImageStats(id);
  }

  public final FrameBuffer getImageStats(ImageId id)
  {
    ImageId resolvedId = imageSet.getTargetImageId(id);
    ImageId maskId = getMaskImageId();
    maskId = imageSet.getTargetImageId(maskId);
    DatasetSeries dataset = super.baseSeries;

    // The less-loaded of the frame and its mask decides the reported progress, so a frame counts
    // only as loaded as its mask.
    if (dataset.getLoadedFraction(maskId) < dataset.getLoadedFraction(resolvedId)) {
      resolvedId = maskId;
    }
    // The image comes from the mask source, not from the base series. Its accumulator takes the
    // load fraction, level and displayable flag of the chosen id.
    FrameBuffer resolvedFrame = maskSource.getImage(id);
    PositionState state = resolvedFrame.accumulator;
    state.setOrigin(dataset.getLoadedFraction(resolvedId), dataset.getImageLevel(resolvedId));
    state.dirty = dataset.hasDisplayableImage(resolvedId);

    return resolvedFrame;
  }

  public final ImageId getMaskImageId()
  {
    return getContextSeries().getImage(new StackPosition(maskShift));
  }

  public final void setMaskScale(double scale) {
    maskScale = scale;
    notifyImageChanged(null);
  }

  public final void setMaskShift(int shift) {
    maskShift = shift;
    notifyImageChanged(null);
  }

  private int getOffset() {
    return offset;
  }

  public static double getMaskScale(DsaDataset series)
  {
    return series.maskScale;
  }

  public static int getMaskOffset(DsaDataset series)
  {
    return series.offset;
  }

  private final class SubtractedPixelData extends CachingRenderer
    implements ImageLoadListener
  {
    private static final int MASK_16 = 65535;
    private static final int SHIFT_8 = 8;
    private static final int ROUND_128 = 128;
    public short[] outputBuffer = null;
    public short[] maskBuffer = null;

    public SubtractedPixelData(VolumeImageManager imageSet) {
      super(imageSet, imageSet.imageSource.getCurrentImageId());
      state = CacheState.INITIALIZED;
      DsaDataset.this.imageEvents.addListener(this);
    }

    public final void dispose()
    {
      DsaDataset.this.imageEvents.removeListener(this);
      super.discard();
    }

    public final void applyPresentation(PixelBuffer buffer, boolean frame)
    {
      // Both inputs come through getOriginalImage, so neither is already subtracted.
      FrameBuffer mask = DsaDataset.this.getOriginalImage(DsaDataset.this.getMaskImageId());
      FrameBuffer originalFrame = DsaDataset.this.getOriginalImage(imageId);
      int pixelCount = size();

      // If the sizes don't match, a warning is logged and the buffer is not written.
      if ((mask.size() != pixelCount) || (originalFrame.size() != pixelCount)) {
        DebugManager.getDefault().printWarning("DsaDataset cannot compute image: Mismatched buffer sizes");
        return;
      }

      // The buffers are kept between calls and replaced only when the pixel count changes.
      if ((outputBuffer == null) || (outputBuffer.length != pixelCount)) {
        outputBuffer = new short[pixelCount];
      }
      if ((maskBuffer == null) || (maskBuffer.length != pixelCount)) {
        maskBuffer = new short[pixelCount];
      }
      mask.readPixels(frame, maskBuffer, 0, pixelCount);
      originalFrame.readPixels(frame, outputBuffer, 0, pixelCount);

      // With maskScale 0.5 and offset 100, shift is 50 and scale is 128, which is 0.5 in 8-bit
      // fixed point.
      int shift = (int)Math.round(DsaDataset.getMaskScale(DsaDataset.this) * DsaDataset.getMaskOffset(DsaDataset.this));
      int scale = (int)Math.round(DsaDataset.getMaskScale(DsaDataset.this) * 256.0D);

      // Subtract the mask scaled in 8-bit fixed point, add back the offset and clamp to 16 bits
      for (int i = 0; i < maskBuffer.length; ++i) {
        // Pixels are read as unsigned 16-bit. With scale 128, a mask of 900 and an original of
        // 1000: (128*900+128)>>8 is 450, so the result is 1000-450+50 = 600, then clamped to
        // 0..65535.
        int maskedValue = (outputBuffer[i] & MASK_16) - (scale * (maskBuffer[i] & MASK_16) + ROUND_128 >> SHIFT_8) + shift;
        if (maskedValue > 65535) {
          maskedValue = 65535;
        }
        if (maskedValue < 0) {
          maskedValue = 0;
        }
        outputBuffer[i] = (short)(maskedValue & MASK_16);
      }

      buffer.setPixelValues(outputBuffer, 0, 0, pixelCount);
    }

    public final void onImageLoaded(ImageId id)
    {
      // When any image loads, the cached subtraction is dropped so the next render reads the new
      // pixels.
      invalidateCache();
    }

    public final void onLoadFailed(Throwable error)
    {
    }

    public final void onLoadComplete()
    {
    }
  }
}
