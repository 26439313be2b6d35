/*
 * Holds editing state for one annotation: the list OverlayTextFormatter builds from it, one point
 * per list entry, and a center point, with every point starting at (0,0). Bounds start null and
 * grow by union through addBounds. Points are cloned when set, and the center is also cloned when
 * read.
 */
package MelvaVo;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

public final class GraphicState
{
  public Rectangle bounds;
  public List handles;
  private Point2D[] handlePoints;
  private Point2D center;
  public Annotation graphic;

  public GraphicState(Annotation graphic)
  {
    this.graphic = graphic;

    this.handles = createHandles();
    // The point array is sized once from the list, so indexes passed to getHandle and setHandle
    // must stay below the list's size at construction.
    this.handlePoints = new Point2D[this.handles.size()];
    int i = 0;

    while (i < this.handlePoints.length) {
      this.handlePoints[i] = new Point(0, 0);
      i++;
    }
    this.center = new Point(0, 0);
  }

  public final List getHandles()
  {
    return this.handles;
  }

  public final int getHandleCount()
  {
    return this.handles.size();
  }

  public final Annotation getGraphic() {
    return this.graphic;
  }

  public final String getGraphicName() {
    return this.graphic.getName();
  }

  public final void addBounds(Rectangle bounds)
  {
    // The first rectangle is copied rather than kept, so later unions through Rectangle.add leave
    // the caller's rectangle unchanged.
    if (this.bounds == null) {
      this.bounds = new Rectangle(bounds);
      return;
    }
    this.bounds.add(bounds);
  }

  public final Rectangle getBounds()
  {
    return this.bounds;
  }

  private List createHandles()
  {
    // A null graphic gives the shared immutable empty list, and so zero handles and an empty point
    // array.
    if (this.graphic == null) {
      return Collections.EMPTY_LIST;
    }
    return new OverlayTextFormatter().buildLines(this.graphic);
  }

  public final Point2D getCenter()
  {
    return (Point2D)this.center.clone();
  }

  public final void setCenter(Point2D center) {
    this.center = (Point2D)center.clone();
  }

  public final Point2D getHandle(int i) {
    return this.handlePoints[i];
  }

  public final void setHandle(int index, Point2D point) {
    this.handlePoints[index] = ((Point2D)point.clone());
  }
}
