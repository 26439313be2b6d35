/*
 * Renders a range of a series' images to JPEG files in a directory, one file for each index from
 * firstImage to lastImage inclusive. Subclasses supply the ImageView to render and the pixel size
 * for each image. loadImages positions the view at the first image, then for each file paints the
 * view into an RGB buffer, writes it, and applies the loader step. The public flags report
 * progress through loadedCount, and cancel stops the loop before the next file.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;

public abstract class SeriesImageLoader {

  public BaseViewerFrame seriesInfo;

  public int firstImage;

  public int lastImage;

  public File directory;

  public boolean cancelled;

  public boolean loaded;

  public int loadedCount;

  public boolean fitImage;

  public String filePrefix;
  
  public SeriesImageLoader(final BaseViewerFrame series, final boolean fitImage, final int first, 
                           final int last, final File directory, final String filePrefix) {
    seriesInfo = series;
    this.fitImage = fitImage;
    firstImage = first;
    lastImage = last;
    this.directory = directory;
    this.filePrefix = filePrefix;
    loadedCount = 0;
    loaded = false;
    cancelled = false;
  }

  public final int getFirstIndex() {
    return firstImage;
  }

  public final int getLastIndex() {
    return lastImage;
  }

  public final int getLoadedCount() {
    return loadedCount;
  }

  public final File getDirectory() {
    return directory;
  }

  public final boolean isLoaded() {
    return loaded;
  }

  public final boolean isCancelled() {
    return cancelled;
  }

  public final void cancel() {
    cancelled = true;
  }

  /**
   * Resets the flags and count, then runs loadImages in the calling thread; loaded is set to true
   * afterward even if the run was cancelled partway.
   */
  public final void reload() {
    loaded = false;
    cancelled = false;
    loadedCount = 0;
    loadImages();
    loaded = true;
  }
  
  public abstract Dimension computeImageSize(ImageView imageView);

  public abstract ImageView getView();

  public final void renderImage(final BufferedImage bufferedImage, final File imageFile, 
                                final ImageView imageView) {
    ScreenshotUtil.paintView(bufferedImage, imageView, fitImage);
    PrintHelper.writeJpeg(bufferedImage, 1.0F, imageFile);
  }

  public final void loadImages() {
    ImageView imageView = getView();
    SeriesViewState imageFactory = imageView.getZoomState();
    // Converts the series index into a slice index by subtracting the display's stack offset; for
    // example, firstImage 10 with offset 4 starts at slice 6.
    int sliceImageIndex = firstImage - imageView.getDisplayState().getStackOffset();
    imageFactory.loader.applyTo(new StackPosition(sliceImageIndex));
    // The number of files equals the range size, so first 10 and last 14 give 5 files.
    File[] imageFiles = ScreenshotUtil.createImageFiles(
        directory, filePrefix, lastImage - firstImage + 1);
    BufferedImage image = null;
    for (int i = 0; i < imageFiles.length && !cancelled; i++) {
      Dimension size = computeImageSize(imageView);
      // The buffer is reused between images and is only reallocated when computeImageSize returns
      // a different width or height.
      if (image == null || image.getWidth() != size.width || image.getHeight() != size.height) {
        image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
      }

      renderImage(image, imageFiles[i], imageView);
      // Applied once after each written image, before the next one is painted.
      imageFactory.loader.transform(1.0, true);
      loadedCount++;
    }

    // Runs after the loop whether it finished or was cancelled.
    imageView.resetRenderState();
  }
}
