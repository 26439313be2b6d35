/*
 * Measures a straight distance between two draggable endpoints, storing an anchor (center) and a
 * half-length vector. Unless an end point is given, the tool starts incomplete with the end handle
 * active, and addPoint completes it once. After that, moveBody edits one endpoint through
 * setEndpoints or translates the whole line. Drawing puts arrow heads at both ends and records the
 * font's character bounds, which getBodyBounds uses for padding, and getHandleAt places a label
 * beside the midpoint. Measurement values multiply the doubled half-length by a unit scale that
 * updateUnits refreshes on each request.
 */
package MelvaVo;

import SolneRix.ImageId;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class LinearMeasurementTool extends MeasurementAnnotation {

  public static final HandleType START_POINT  = new HandleType("start point", HandleType.POINT);
  public static final HandleType END_POINT    = new HandleType("end point",   HandleType.POINT);

  private static final HandleType[] HANDLES = { START_POINT, END_POINT };
  private static final double ARROW_SIZE = 8.0;
  private static final double HANDLE_SIZE = 8.0;
  private static final double LABEL_PADDING = 10.0;

  /**
   * Half of the segment: start is anchor minus line and end is anchor plus line, so the full
   * length is twice its length.
   */
  private Coordinate4D line;
  public boolean flipArrows;
  private Rectangle2D charBounds;
  

  private String unitLabel;
  private double unitScale;

  public LinearMeasurementTool(DatasetSeries owner, ImageId id, Coordinate4D startPoint) {
    this(owner, id, startPoint, null);
  }

  /**
   * A null end point leaves the tool incomplete, waiting for addPoint on the end handle. Otherwise
   * the given coordinate is set as line itself and the tool is complete with the move handle
   * active.
   */
  public LinearMeasurementTool(DatasetSeries owner, ImageId id, Coordinate4D startPoint, Coordinate4D endPoint) {
    super(owner, id, startPoint);
    line = new Coordinate4D();
    if (endPoint != null) {
      line.set(endPoint);
      setActiveHandle(MOVE_HANDLE);
      setComplete(true);
    } else {
      setActiveHandle(END_POINT);
      setComplete(false);
    }

    
    charBounds = new Rectangle();
    unitLabel = "";
    unitScale = 1;
    flipArrows = false;
  }

  public LinearMeasurementTool(LinearMeasurementTool source) {
    super(source);
    line = new Coordinate4D(source.line);
    
    charBounds = copyRectangle(source.charBounds);
    unitLabel = source.unitLabel;
    unitScale = source.unitScale;
    flipArrows = source.flipArrows;
  }

  public Annotation copy() {
    return new LinearMeasurementTool(this);
  }

  public final Coordinate4D getLine() {
    return new Coordinate4D(line);
  }
  
  public final void setFlipArrows(boolean value) {
    flipArrows = value;
  }
  
  /**
   * Displayable images report centimeters at getScale() / 10 per unit (e.g. a scale of 0.5 gives
   * 0.05); otherwise lengths stay in pixels at scale 1.
   */
  public final void updateUnits() {
    if (isDisplayable()) {
      unitLabel = "cm";
      unitScale = getScale() / 10.0;
    } else {
      unitLabel = "pixels";
      unitScale = 1;
    }
  }

  public final void onUpdate() {
    
  }

  public final int getHandleCount() {
    return HANDLES.length;
  }

  public final HandleType getHandle(int i) {
    return HANDLES[i];
  }

  /**
   * Only one call is allowed: it places the active handle's point, completes the tool and switches
   * to the move handle. A second call throws IllegalStateException.
   */
  public final void addPoint(Coordinate4D point) {
    if (isComplete()) {
      throw new IllegalStateException("Cannot add new points once the tool is complete");
    }

    moveActivePoint(point);
    setComplete(true);
    setActiveHandle(MOVE_HANDLE);
  }

  /**
   * NO_HANDLE ignores the point and MOVE_HANDLE translates the tool with moveTo. An unknown handle
   * or an unchanged endpoint returns without changes.
   */
  public final void moveBody(Coordinate4D point) {
    HandleType handle = activeHandle;
    if (handle == Annotation.NO_HANDLE) {
      return;
    }

    if (handle == MOVE_HANDLE) {
      moveTo(point);
      return;
    }

    // Both endpoints are rebuilt through setEndpoints, so dragging one endpoint keeps the other
    // fixed while the anchor moves.
    Coordinate4D start = getStartPoint();
    Coordinate4D end = getEndPoint();
    if (handle == START_POINT) {
      if (point.equals(start)) {
        return;
      }
      start = point;
    } else if (handle == END_POINT) {
      if (point.equals(end)) {
        return;
      }
      end = point;
    } else {
      return;
    }

    setEndpoints(start, end);
  }

  /**
   * Handles other than the two endpoints return the anchor field itself, so changing the result
   * moves the tool.
   */
  public final Coordinate4D getHandlePoint(HandleType handle) {
    if (handle == START_POINT)       return getStartPoint();
    else if (handle == END_POINT)    return getEndPoint();
    else                             return anchor;
  }

  /**
   * Returns the nearest point on the infinite line through the segment, not clamped to the
   * endpoints.
   */
  public final Coordinate4D projectPoint(Coordinate4D point) {
    return pointAt(projectParam(point));
  }

  public final Coordinate4D getStartPoint() {
    Coordinate4D point = new Coordinate4D(anchor);
    point.subtractInPlace(line);
    return point;
  }

  public final Coordinate4D getEndPoint() {
    Coordinate4D point = new Coordinate4D(anchor);
    point.addInPlace(line);
    return point;
  }

  /**
   * The full vector from start to end.
   */
  public final Coordinate4D getDoubledLine() {
    Coordinate4D doubled = new Coordinate4D(line);
    doubled.scaleInPlace(2.0);
    return doubled;
  }

  /**
   * Returns true only for parameters from -1 (start) to 1 (end) with a perpendicular distance
   * below maxDistance; e.g. start (0,0), end (4,0) and point (3,1) give parameter 0.5, projection
   * (3,0) and distance 1.
   */
  public final boolean hitsBody(Coordinate4D point, double maxDistance) {
    double t = projectParam(point);
    if (t < -1 || t > 1) {
      return false;
    }

    Coordinate4D projection = pointAt(t);
    if (projection.distance(point) < maxDistance) {
      return true;
    }

    return false;
  }

  /**
   * Puts heads at both ends: buildArrowHead(start, end) points at the end and buildArrowHead(end,
   * start) at the start, with the shaft between. The layer carries the owner series.
   */
  public final RenderableLayer createShape(ImageViewTransform transform) {
    RenderableLayer container = new RenderableLayer(anchor);

    Point2D start = transform.fromImageCoordinate(getPoint(START_POINT));
    Point2D end = transform.fromImageCoordinate(getPoint(END_POINT));

    container.addShape(buildArrowHead(start, end, transform));
    container.addShape(buildLine(start, end, transform));
    container.addShape(buildArrowHead(end, start, transform));
    container.setOwner(owner);
    
    return container;
  }

  public final void drawBody(Graphics2D g, ImageViewTransform transform) {
    FontRenderContext context = g.getFontRenderContext();
    
    // Character bounds of the current font, used by getBodyBounds
    Font font = g.getFont();
    charBounds = font.getMaxCharBounds(context);
    
    Point2D start = transform.fromImageCoordinate(getPoint(START_POINT));
    Point2D end   = transform.fromImageCoordinate(getPoint(END_POINT));

    applyStyle(g);
    createShape(transform).draw(g, transform);
    drawHandles(g, activeHandle);

    // Only while one endpoint's handle is active, that endpoint's head is drawn again directly
    // over the layer.
    Point2D tip, direction;
    if (activeHandle == START_POINT) {
      tip = start;
      direction = end;
    } else if (activeHandle == END_POINT) {
      tip = end;
      direction = start;
    } else {
      return;
    }
    buildArrowHead(direction, tip, transform).draw(g, transform);
  }

  // Point2D helper functions

  private static Point2D subtract(Point2D p1, Point2D p2) {
    return new Point2D.Double(p2.getX() - p1.getX(), p2.getY() - p1.getY());
  }

  /**
   * A zero vector, which occurs when both endpoints coincide, is left as it is.
   */
  private static void normalize(Point2D p) {
    double magnitude = p.distance(0, 0);
    if (magnitude == 0) {
      return;
    }
    p.setLocation(p.getX() / magnitude, p.getY() / magnitude);
  }

  private static Point2D perpendicular(Point2D p) {
    return new Point2D.Double(-p.getY(), p.getX());
  }

  private static Point2D addScaled(Point2D p1, Point2D p2, double scale) {
    return new Point2D.Double(p1.getX() + scale * p2.getX(),
                              p1.getY() + scale * p2.getY());
  }

  /**
   * The base is end + 8 × axis, where axis is the unit vector from start to end: without
   * flipArrows it lies beyond the tip, with it 8 units back toward the start. Example: start
   * (0,0), end (10,0), not flipped: base (18,0), corners (18,8) and (18,-8).
   */
  private Polyline buildArrowHead(Point2D start, Point2D end, ImageViewTransform transform) {
    Point2D axis, axisPerp, base, corner1, corner2 ;

    axis = subtract(start, end);
    normalize(axis);

    axisPerp = perpendicular(axis);
    if (flipArrows) {
      base = addScaled(end, axis, -ARROW_SIZE); 
    }
    else {
      base = addScaled(end, axis, ARROW_SIZE);
    }
    corner1 = addScaled(base, axisPerp, ARROW_SIZE);
    corner2 = addScaled(base, axisPerp, -ARROW_SIZE);

    Polyline arrow = new Polyline(3);
    arrow.addPoint(transform.toViewPoint(corner1));
    arrow.addPoint(transform.toViewPoint(end));
    arrow.addPoint(transform.toViewPoint(corner2));

    return arrow;
  }

  private static Polyline buildLine(Point2D start, Point2D end, ImageViewTransform transform) {
    Polyline polyline = new Polyline(2);
    polyline.addPoint(transform.toViewPoint(start));
    polyline.addPoint(transform.toViewPoint(end));
    return polyline;
  }

  /**
   * Returns the parameter t for which anchor + t × line is nearest the point: -1 at start, 0 at
   * the anchor and 1 at the end. A zero line makes this 0/0, which is NaN.
   */
  private double projectParam(Coordinate4D point) {
    Coordinate4D localPoint = new Coordinate4D(point);
    localPoint.subtractInPlace(anchor);

    double magnitudeSquared = line.lengthSquared();

    return localPoint.dot(line) / magnitudeSquared;
  }

  private Coordinate4D pointAt(double t) {
    Coordinate4D point = new Coordinate4D(line);
    point.scaleInPlace(t);
    point.addInPlace(anchor);
    return point;
  }
  
  /**
   * Builds a box around both endpoints, padded by 16 for the heads, twice the recorded character
   * height (0 before the first drawBody) and 10. Example: character height 12 gives pad 50, and
   * start (100,40) with end (60,80) give left 10, top -10, and width and height 141 each.
   */
  public final Rectangle getBodyBounds(Graphics2D g, ImageViewTransform transform) {
    double width, height;
    
    
    Point2D altStart = transform.fromImageCoordinate(getPoint(START_POINT));
    Point2D altEnd   = transform.fromImageCoordinate(getPoint(END_POINT));
    
    double headLength = ARROW_SIZE;
    double pad = headLength * 2 + (charBounds.getHeight() * 2 + LABEL_PADDING);
    double minLeft, maxRight, left, right;
    double  minBottom, maxTop, bottom, top;
    Point2D minLeftPoint, minBottomPoint;
    
      
    left  = altStart.getX();
    right = altEnd.getX();
    if (left < right) {
      minLeft = left;
      minLeftPoint = altStart;
      maxRight = right;
    }
    else {
      minLeft = right;
      minLeftPoint = altEnd;
      maxRight = left;
    }
    
    bottom = altStart.getY();
    top = altEnd.getY();
    if (bottom < top) {
      minBottom = bottom;
      minBottomPoint = altStart;
      maxTop = top;
    }
    else {
      minBottom = top;
      minBottomPoint = altEnd;
      maxTop = bottom;
    }
   
    width = maxRight - minLeftPoint.getX();
    height = maxTop - minBottomPoint.getY(); 
 
    left = Math.round(minLeft - pad);
    top = Math.round(minBottom - pad);
    width = Math.round(width + 2 * pad + 1);
    height = Math.round(height + 2 * pad + 1);
    
    return new Rectangle((int) left, (int) top, (int) width, (int) height);

  }
  
  
  /**
   * Returns the full length, twice the half-length; e.g. line (3,4) gives 10.
   */
  public final double getLength() {
    return line.length() * 2.0;
  }

  /**
   * Refreshes the units on every read, so measurements follow the current displayable state and
   * scale.
   */
  private double getUnitScale() {
    updateUnits();
    return unitScale;
  }

  public int getDimensionCount() {
    return 1;
  }

  public String getMeasurementName(int i) {
    validateIndex(i);
    return "Length";
  }

  /**
   * Returns length times unit scale; e.g. length 10 at scale 0.5 on a displayable image gives 0.5.
   * getMeasurementUnit returns the label left by the last updateUnits, so calling this first keeps
   * value and unit in step.
   */
  public double getMeasurementValue(int i) {
    validateIndex(i);
    return getLength() * getUnitScale();
  }

  public String getMeasurementUnit(int i) {
    validateIndex(i);
    return unitLabel;
  }

  
  public final boolean hasLabel() { return true; }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("LinearMeasurementTool ");
    buffer.append(getName());
    buffer.append("\n");
    buffer.append("   Start: ");
    buffer.append(getStartPoint());
    buffer.append("\n");
    buffer.append("   End:   ");
    buffer.append(getEndPoint());
    return buffer.toString();
  }

  public final boolean isLinear() {
    return true;
  }

  /**
   * Replaces the half-length vector with a new coordinate built from the argument; the anchor is
   * not changed.
   */
  public final void updateFromAnchor(Coordinate4D anchor) {
    this.line = new Coordinate4D(anchor);
  }

  /**
   * Stored as anchor plus half-vector, e.g. start (0,0) and end (4,2) give anchor (2,1) and
   * line (2,1).
   */
  public final void setEndpoints(Coordinate4D start, Coordinate4D end) {
    line.set(end);
    line.subtractInPlace(start);
    line.scaleInPlace(0.5);

    anchor.set(start);
    anchor.addInPlace(end);
    anchor.scaleInPlace(0.5);
  }
  
  // Position beside the middle of the line, offset perpendicular to it
  public final Coordinate4D getHandleAt(ImageViewTransform transform, double viewWidth, double viewHeight) {
    Point2D start, end;
    double offsetX, offsetY, degrees, theta;
    
    start = transform.fromImageCoordinate(getPoint(START_POINT));
    end = transform.fromImageCoordinate(getPoint(END_POINT));
    // Takes the line's angle in view space. The label is pushed 10 units toward the direction 90
    // degrees before that angle, with the vertical part always upward (negative y or zero), and
    // the x part is mirrored for lines pointing leftward.
    degrees = Math.atan2(end.getY() - start.getY(), end.getX() - start.getX()); 
    theta = degrees - (Math.PI / 2);
    offsetX = LABEL_PADDING * Math.cos(theta);
    offsetY = -LABEL_PADDING * Math.abs(Math.sin(theta));
    if (Math.abs(degrees) > (Math.PI / 2)) { 
      offsetX *= -1;
    }
    // A label on the left is shifted left by viewWidth so that a box of that width ends beside the
    // line. Example: a line straight down (angle π/2) gives offset (10,0); a left-to-right line
    // gives about (0,-10), above the midpoint.
    if (offsetX < 0) {
      offsetX += -viewWidth;
    }
   
    
    double x, y;
    
    x = offsetX + ((start.getX() + end.getX()) / 2);
    y = offsetY + ((start.getY() + end.getY()) / 2);
    
    return transform.toImageCoordinate(new Point2D.Double(x, y));
    
  }
  
 
  
}
