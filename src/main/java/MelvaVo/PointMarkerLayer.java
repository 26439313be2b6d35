/*
 * Draws a yellow and black cross around one image point supplied by a subclass, and remembers
 * where it last painted it. getRegion boxes the current point and getRegionBounds boxes the last
 * painted point, so a caller can repaint both the old and the new areas.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;

// Abstract parent of AWT overlays that relate to a single point on an image.
public abstract class PointMarkerLayer implements ViewRegion {

  private Point2D lastPoint = null;

  public abstract Point2D getPoint();

  /**
   * Returns true when a point has appeared and nothing was drawn yet, or when the point differs
   * from the drawn one, including when it became null, since Point2D.equals(null) is false.
   */
  public final boolean isReady() {
    Point2D point = getPoint();
    if (lastPoint == null) {
      return point != null;
    } else {
      return !lastPoint.equals(point);
    }
  }

  public final boolean hasPoint() {
    return getPoint() != null;
  }

  public final Rectangle getRegion(ImageViewTransform imageViewTransform) {
    return hasPoint() ? computeBounds(getPoint(), imageViewTransform) : null;
  }

  public final Rectangle getRegionBounds(ImageViewTransform imageViewTransform) {
    return lastPoint != null ? computeBounds(lastPoint, imageViewTransform) : null;
  }

  private static Rectangle computeBounds(Point2D point, ImageViewTransform imageViewTransform) {
    Point2D visiblePoint = imageViewTransform.toVisiblePoint(point);
    if (visiblePoint == null) {
      return null;
    } else {
      // The box starts one pixel past the arm. For example, visible point (100, 50) gives x 81, y
      // 31 and a 40 by 40 box, which covers the arm to 118 and the offset arm to 119.
      int x = (int) Math.round(visiblePoint.getX() - OUTER_SIZE - 1);
      int y = (int) Math.round(visiblePoint.getY() - OUTER_SIZE - 1);
      return new Rectangle(x, y, (OUTER_SIZE + 2) * 2, (OUTER_SIZE + 2) * 2);
    }
  }

  public final void paint(Graphics2D g2d, ImageViewTransform imageViewTransform) {
    // Cleared first so that an early return leaves no stale region.
    lastPoint = null;

    if (!hasPoint()) {
      return;
    }

    Point2D visiblePoint = imageViewTransform.toVisiblePoint(getPoint());
    if (visiblePoint == null) {
      return;
    }

    int x = (int) Math.round(visiblePoint.getX());
    int y = (int) Math.round(visiblePoint.getY());
    Stroke savedStroke = g2d.getStroke();
    g2d.setColor(Color.YELLOW);
    drawCross(g2d, x, y);
    // The second cross sits one pixel down and right, so both colours stay visible side by side.
    g2d.setColor(Color.BLACK);
    drawCross(g2d, x + 1, y + 1);
    g2d.setStroke(savedStroke);
    lastPoint = getPoint();
  }

  private static final int OUTER_SIZE = 18;
  // Distance between inner size of cross and center of cross, measured in screen pixels.
  private static final int INNER_GAP = 8;

  private static void drawCross(Graphics2D g2d, int x, int y) {
    g2d.drawLine(x - OUTER_SIZE, y, x - INNER_GAP, y);
    g2d.drawLine(x + INNER_GAP, y, x + OUTER_SIZE, y);
    g2d.drawLine(x, y - OUTER_SIZE, x, y - INNER_GAP);
    g2d.drawLine(x, y + INNER_GAP, x, y + OUTER_SIZE);
  }
}
