package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import java.util.Comparator;
import java.util.List;

/**
 * Orders positions by their signed distance along a linear mapper.
 * The direction of the mapper is decided by comparing the first two images.
 */
public final class ImagePositionComparator implements Comparator
{
  /** Maps each position to its signed distance along the sort direction. */
  private final LinearMapper metric;

  public ImagePositionComparator(LinearMapper metric)
  {
    this.metric = metric;
  }

  /** Compares the signed distances of the two positions. */
  public final int compare(Object o1, Object o2)
  {
    Coordinate4D id1 = (Coordinate4D)o1;
    Coordinate4D id2 = (Coordinate4D)o2;
    double d1 = metric.signedDistance(id1);
    double d2 = metric.signedDistance(id2);
    if (d1 == d2)
    {
      return 0;
    }
    if (d1 < d2)
    {
      return -1;
    }
    return 1;
  }

  /**
   * A missing row cosine falls back to ZERO and a missing normal to the Z axis, so a header
   * lacking them still gives a mapper.
   */
  private static LinearMapper computeSortKey(SeriesHeader header, ImageId imageId)
  {
    Coordinate4D rows = ImageDates.getRowCosines(header, imageId);
    Coordinate4D norm = ImageDates.getNormalVector(header, imageId);
    return new LinearMapper(rows == null? Coordinate4D.ZERO : rows,
                            norm == null? Coordinate4D.Z_AXIS : norm);
  }

  /**
   * Builds the mapper from the first image and reverses it when needed
   * so that it agrees with the order of the two images' header values.
   */
  private static LinearMapper computeSortKeyPair(SeriesHeader header, ImageId imageOne, ImageId imageTwo)
  {
    // The mapper is always built from the first image; the second only decides whether to reverse
    // it.
    LinearMapper metric = computeSortKey(header, imageOne);

    // Guarantee a monotonic direction over the entire dataset
    int one = header.getElementValueInt(imageOne, 430, 0);
    int two = header.getElementValueInt(imageTwo, 430, 0);
    // Equal header values give no direction hint, so the unreversed mapper is kept.
    if (one == two)
    {
      return metric;
    }

    Coordinate4D origin = ImageDates.getRowCosines(header, imageTwo);
    if (origin == null)
    {
      origin = Coordinate4D.ZERO;
    }
    double distance = metric.signedDistance(origin);
    boolean descending = distance < 0;
    boolean flip = (two < one);
    // Reverses when the sign of the second image's distance disagrees with the order of the header
    // values.
    if (descending == flip)
    {
      return metric;
    }
    else
    {
      return metric.reverse();
    }
  }

  /**
   * Computes the sort key from at most the first two images.
   *
   * @param header the series header.
   * @param imageIds the image ids of the series.
   * @return the mapper used to sort by position.
   */
  public static LinearMapper sortKeyFor(SeriesHeader header, List imageIds)
  {
    // Fails on an empty list; callers must pass at least one image.
    ImageId imageTop = (ImageId)imageIds.get(0);
    if (imageIds.size() == 1)
    {
      return ImagePositionComparator.computeSortKey(header, imageTop);
    }
    else
    {
      ImageId imageBottom = (ImageId)imageIds.get(1);
      return ImagePositionComparator.computeSortKeyPair(header, imageTop, imageBottom);
    }
  }
}
