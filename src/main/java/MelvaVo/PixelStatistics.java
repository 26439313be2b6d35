package MelvaVo;

import SolneRix.ImageId;

import LandeNor.DebugManager;

/**
 * Collects the count, mean and standard deviation of real pixel values
 * over a region of interest.
 */
public final class PixelStatistics
{
  /** Source of the image data. */
  private final DatasetSeries imageModel;

  /** Maintain a count of valid pixels. */
  private double count;

  /** Maintain a rolling sum of pixels. */
  private double sum;

  /** Maintain a rolling sum of squares. */
  private double sumOfSquares;

  /**
   * Creates a PixelStatistics representing the pixels
   * of the region of interest iterated from the start image.
   *
   * @param imageModel delivery-system to use for accumulation.
   * @param startId The image in which to seed the loading process.
   */
  public static PixelStatistics compute(DatasetSeries imageModel, ImageId startId, ImageListSource selectedIds)
  {
    PixelStatistics statistics = new PixelStatistics(imageModel);
    RoiIterator pixels = new RoiIterator(startId, selectedIds);
    while (pixels.hasNext())
    {
      RoiChunk chunk = (RoiChunk)pixels.next();
      statistics.accumulate(chunk);
    }
    return statistics;
  }

  private PixelStatistics(DatasetSeries imageModel)
  {
    this.imageModel = imageModel;
    count = 0;
    sum = 0;
    sumOfSquares = 0;
  }

  /** Add all the samples of the chunk to the accumulators. */
  private void accumulate(RoiChunk chunk)
  {
    ImageId imageId = chunk.imageId;
    FrameBuffer stats = imageModel.getImageStats(imageId);

    // Skip images whose pixel data is missing or not valid
    if (stats == null || !stats.hasContent())
    {
      return;
    }

    ImageSlice imageInfo = imageModel.getImageState(imageId);
    int y = chunk.getStartY();
    // Rows outside the image add nothing.
    if (y < 0 || y >= imageInfo.getHeight())
    {
      return;
    }
    int imageWidth = imageInfo.getWidth();
    int minX = chunk.getStartX();
    int maxX = minX + chunk.pixelCount;
    // Clips the run to the image width; for example a start of -3 with 10 pixels on a 5-wide image
    // keeps x 0..4.
    if (minX < 0)
    {
      minX = 0;
    }
    if (maxX > imageWidth)
    {
      maxX = imageWidth;
    }
    if (minX >= maxX)
    {
      return;
    }

    // acquire the data-conversion tool *per image*
    ImageData converter = getConverter(imageInfo);
    // Row-major index: row y begins at y times the width.
    int startIndex = y * imageWidth + minX;
    int endIndex = y * imageWidth + maxX;
    for (int i = startIndex; i < endIndex; ++i)
    {
      double pixel = stats.getPixel(i);
      double realValue = converter.transform(pixel);
      count += 1;
      sum += realValue;
      sumOfSquares += realValue * realValue;
    }
  }

  /** Hide the exception for unavailable conversion-tables. */
  private static ImageData getConverter(ImageSlice imageData)
  {
    try
    {
      return imageData.getRealTransform();
    }
    catch (ImageLoadException e)
    {
      String message = "Pixel-to-real conversion not invertible: " + e.getMessage();
      DebugManager.getDefault().printException(message, e);
      // Falls back to the identity transform, so raw stored values are counted instead of failing.
      return ImageData.identity();
    }
  }

  /**
   * @return The number of pixels in the region.
   */
  private double getCount()
  {
    return count;
  }

  /** @return The arithmetic average of the intensities. */
  public final double getMean()
  {
    if (count < 1)
    {
      return Double.NaN;
    }
    return sum / count;
  }

  /** @return The spread of the intensities. */
  public final double getStandardDeviation()
  {
    if (count < 2)
    {
      return Double.NaN;
    }
    // Sample variance from running sums: (sumsq - sum*sum/n)/(n-1); for values 1,2,3 this gives
    // (14-12)/2 = 1.
    return Math.sqrt((sumOfSquares - sum * sum / count) / (count - 1));
  }
}
