/*
 * An interactive elliptical region-of-interest annotation, stored as a centre point plus two
 * semi-axis vectors in a ProjectionCalculator whose centre follows the annotation's anchor.
 * Dragging goes through moveBody, which translates, re-anchors, resizes about the opposite corner
 * or rotates both axes, depending on the active handle. Drawing builds the ellipse with a
 * crosshair at its centre, and when selected it paints handles in a frame rotated to match the
 * ellipse. Measurements report the analytic area, plus the pixel mean and standard deviation over
 * the rows the ellipse covers, in square centimetres or square pixels.
 */
package MelvaVo;

import SolneRix.ImageId;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class EllipseMeasurementTool extends MeasurementAnnotation {
  /**
   * Base distance, in view units, that each crosshair arm reaches past the centre before the
   * handle size is added.
   */
  private static final double MIN_LABEL_OFFSET = 7.0D;

  private static final double MIN_HANDLE_SIZE = 5.0D;

  /**
   * Lower bound for getSmallHandleSize, which sizes the filled handle squares and the padding in
   * getBodyBounds.
   */
  private static final double MIN_HANDLE_RADIUS = 4.0D;

  /**
   * The endpoint is the centre, the origin is the x semi-axis vector and the direction is the y
   * semi-axis vector. A handle (x, y) sits at centre + x*X + y*Y.
   */
  private final ProjectionCalculator ellipse;

  /**
   * Smallest length either semi-axis may shrink to during a corner resize; create sets it to the x
   * semi-axis length.
   */
  public double minSize;

  /**
   * Maximum character bounds of the font from the last drawBody. The rectangle is empty until
   * then, and getBodyBounds uses it to set a minimum size.
   */
  private Rectangle2D fontBounds;

  /**
   * Holds area, mean, standard deviation and their display units; the area is refreshed on every
   * value read.
   */
  private final MeasurementResults measurements;

  public EllipseMeasurementTool(DatasetSeries series, ImageId imageId, Coordinate4D centre, Coordinate4D axisX, Coordinate4D axisY, double minSize)
  {
    this(series, imageId, centre, axisX, axisY, minSize, true);
  }

  public EllipseMeasurementTool(DatasetSeries series, ImageId imageId, Coordinate4D centre, Coordinate4D axisX, Coordinate4D axisY, double minSize, boolean ready)
  {
    super(series, imageId, centre);
    this.minSize = minSize;
    this.ellipse = new ProjectionCalculator(centre, axisX, axisY);
    // A new tool starts with the south-east corner active, so the first addPoint drags that
    // corner.
    setActiveHandle(SOUTH_EAST);
    setComplete(ready);
    this.fontBounds = new Rectangle();
    this.measurements = new MeasurementResults("", 1.0D, "", 1.0D);
  }

  public EllipseMeasurementTool(EllipseMeasurementTool other)
  {
    super(other);
    // A separate calculator, so setOrigin, setDirection and setEndpoint on the copy do not
    // reassign the original's centre or axes.
    this.ellipse = new ProjectionCalculator(other.ellipse.getEndpoint(), other.ellipse.getOrigin(), other.ellipse.getDirection());
    this.minSize = other.minSize;
    this.fontBounds = Annotation.copyRectangle(other.fontBounds);
    this.measurements = new MeasurementResults(other.measurements);
  }

  public final Annotation copy()
  {
    return new EllipseMeasurementTool(this);
  }

  public final Coordinate4D getAxisX()
  {
    return this.ellipse.getOrigin();
  }

  public final Coordinate4D getAxisY()
  {
    return this.ellipse.getDirection();
  }

  public final double getMinSize()
  {
    return this.minSize;
  }

  public final int getHandleCount()
  {
    // When unselected, only the centre handle is exposed; when selected, all nine are exposed in
    // HANDLES order, centre first.
    return this.selected ? HANDLES.length : 1;
  }

  public final HandleType getHandle(int index)
  {
    return this.selected ? HANDLES[index] : CENTRE;
  }

  public static double getHandleSize()
  {
    return Math.max(MIN_HANDLE_SIZE, getBaseHandleSize());
  }

  public static double getSmallHandleSize()
  {
    return Math.max(MIN_HANDLE_RADIUS, getBaseHandleSize());
  }

  public final void addPoint(Coordinate4D point)
  {
    // Valid only while the tool is incomplete, as create leaves it. The active handle is moved to
    // the point, and later drags then move the whole body.
    if (isComplete()) {
      throw new IllegalStateException("Cannot add new points once the tool is complete");
    }

    moveActivePoint(point);
    setComplete(true);
    setActiveHandle(MOVE_HANDLE);
  }

  public final void moveBody(Coordinate4D point)
  {
    HandleType handle = this.activeHandle;
    if (handle == NO_HANDLE)
      return;
    // Edge handles rotate, corner handles resize about the opposite corner and the centre handle
    // re-anchors; any other handle is ignored.
    if (handle == MOVE_HANDLE)
      moveTo(point);
    else if ((handle == NORTH) || (handle == EAST) || (handle == SOUTH) || (handle == WEST))
      rotateFromHandle(handle, point);
    else if ((handle == NORTH_EAST) || (handle == SOUTH_EAST) || (handle == SOUTH_WEST) || (handle == NORTH_WEST))
      resizeFromCorner(handle, point);
    else if (handle == CENTRE)
      setAnchor(point);
  }

  private void resizeFromCorner(HandleType handle, Coordinate4D point)
  {
    CoordinateEntry entry = (CoordinateEntry)handle;
    // Projections are in units of each semi-axis, so the dragged corner sits at entry.x and the
    // opposite one at -entry.x, which this maps to scales 1 and 0. Example: dragging the
    // north-east corner to x projection 3 gives (3 + 1) / 2 = 2, which doubles the x semi-axis.
    double xScale = (entry.x * this.ellipse.projectToStart(point) + 1.0D) / 2.0D;
    double yScale = (entry.y * this.ellipse.projectToEnd(point) + 1.0D) / 2.0D;
    double xLength = this.ellipse.getOrigin().length();
    double yLength = this.ellipse.getDirection().length();
    // A scale whose resulting length is under minSize in absolute value is replaced by minSize /
    // length, which is positive, so the axis ends at exactly minSize.
    if (Math.abs(xLength * xScale) < this.minSize)
      xScale = this.minSize / xLength;
    if (Math.abs(yLength * yScale) < this.minSize) {
      yScale = this.minSize / yLength;
    }
    // Moves the centre by (scale - 1) of each axis towards the dragged corner so that the opposite
    // corner stays fixed: it was at centre - entry.x*X and is still at newCentre -
    // entry.x*X*xScale.
    Coordinate4D newCentre = this.ellipse.getEndpoint();
    Coordinate4D offset = new Coordinate4D();
    offset.set(this.ellipse.getOrigin());
    offset.scaleInPlace(entry.x * (xScale - 1.0D));
    newCentre.addInPlace(offset);
    offset.set(this.ellipse.getDirection());
    offset.scaleInPlace(entry.y * (yScale - 1.0D));
    newCentre.addInPlace(offset);
    // The anchor is set first, because setAnchor also moves the calculator's endpoint to the new
    // centre.
    setAnchor(newCentre);
    this.ellipse.setOrigin(this.ellipse.getOrigin().scale(xScale));
    this.ellipse.setDirection(this.ellipse.getDirection().scale(yScale));
  }

  private void rotateFromHandle(HandleType handle, Coordinate4D point)
  {
    // Projections are scaled back to distances along each axis, then swapped or negated so that
    // the dragged edge handle's own direction reads as angle 0. Example: for NORTH, a point
    // straight out at (0, d) becomes (d, 0), atan2 gives 0 and nothing turns.
    double xProjection = this.ellipse.projectToStart(point);
    double yProjection = this.ellipse.projectToEnd(point);
    xProjection *= this.ellipse.getOrigin().length();
    yProjection *= this.ellipse.getDirection().length();
    double rotatedX = xProjection;
    double rotatedY = yProjection;

    if (handle == NORTH) {
      rotatedX = yProjection;
      rotatedY = -xProjection;
    } else if (handle == WEST) {
      rotatedX = -xProjection;
      rotatedY = -yProjection;
    } else if (handle == SOUTH) {
      rotatedX = -yProjection;
      rotatedY = xProjection;
    }
    rotateAxes(Math.atan2(rotatedY, rotatedX));
  }

  private void rotateAxes(double angle)
  {
    // Turns both axes by angle within their own plane: the new x axis is xLength*(cos*unitX +
    // sin*unitY) and the new y axis is yLength*(-sin*unitX + cos*unitY). Each axis keeps its
    // length when the two are perpendicular.
    double xLength = this.ellipse.getOrigin().length();
    double yLength = this.ellipse.getDirection().length();
    double sin = Math.sin(angle);
    double cos = Math.cos(angle);
    Coordinate4D scratch = new Coordinate4D();
    Coordinate4D xAxis = this.ellipse.getOrigin();
    xAxis.scaleInPlace(cos / xLength);
    scratch.set(this.ellipse.getDirection());
    scratch.scaleInPlace(sin / yLength);
    xAxis.addInPlace(scratch);
    xAxis.scaleInPlace(xLength);
    Coordinate4D yAxis = this.ellipse.getOrigin();
    yAxis.scaleInPlace(-sin / xLength);
    scratch.set(this.ellipse.getDirection());
    scratch.scaleInPlace(cos / yLength);
    yAxis.addInPlace(scratch);
    yAxis.scaleInPlace(yLength);
    // Both new axes are computed from the old ones before either is stored.
    this.ellipse.setOrigin(xAxis);
    this.ellipse.setDirection(yAxis);
  }

  public final Coordinate4D getHandlePoint(HandleType handle)
  {
    // Move and no-handle positions resolve to the anchor; every other handle must be a
    // CoordinateEntry.
    if ((handle == NO_HANDLE) || (handle == MOVE_HANDLE)) {
      return this.anchor;
    }

    CoordinateEntry entry = (CoordinateEntry)handle;
    // Corner handles at (±1, ±1) land on the corners of the bounding box, while edge handles land
    // on the ellipse itself.
    return pointInDirection(entry.x, entry.y);
  }

  private Coordinate4D pointInDirection(double x, double y)
  {
    Coordinate4D point = this.ellipse.getOrigin();
    point.scaleInPlace(x);
    Coordinate4D yPart = this.ellipse.getDirection();
    yPart.scaleInPlace(y);
    point.addInPlace(yPart);
    point.addInPlace(this.ellipse.getEndpoint());
    return point;
  }

  /**
   * Finds the point on the ellipse outline in the direction of target. A target at the centre
   * gives length = 0 and maps to the centre itself.
   */
  public final Coordinate4D pointTowards(Coordinate4D target)
  {
    double x = this.ellipse.projectToStart(target);
    double y = this.ellipse.projectToEnd(target);
    double length = Math.sqrt(x * x + y * y);
    if (length > 0.0D) {
      x /= length;
      y /= length;
    }
    return pointInDirection(x, y);
  }

  public final boolean hitsBody(Coordinate4D point, double tolerance)
  {
    // Compares the point with the outline point in its own direction from the centre, not with the
    // nearest outline point.
    Coordinate4D nearest = pointTowards(point);
    return nearest.distance(point) < tolerance;
  }

  private static Point2D extendPoint(Point2D from, Point2D towards, double length) {
    double dx = towards.getX() - from.getX();
    double dy = towards.getY() - from.getY();
    double distance = Math.sqrt(dx * dx + dy * dy);

    // Coincident points give a zero direction, so the result is from itself.
    if (distance != 0.0D) {
      dx /= distance;
      dy /= distance;
    }
    return new Point2D.Double(from.getX() + length * dx, from.getY() + length * dy);
  }

  public final RenderableLayer createShape(ImageViewTransform transform)
  {
    RenderableLayer layer = new RenderableLayer(this.anchor);
    Point2D centrePoint = transform.toImageViewPoint(getPoint(CENTRE));
    Point2D northPoint = transform.toImageViewPoint(getPoint(NORTH));
    Point2D eastPoint = transform.toImageViewPoint(getPoint(EAST));
    layer.addShape(new EllipseGraphic(centrePoint, northPoint, eastPoint));
    // Length that one view unit along x takes after fromViewPoint, so the crosshair arms are sized
    // in view units whatever the transform.
    double viewUnit = transform.fromViewPoint(new Point2D.Double(1.0D, 0.0D)).distance(0.0D, 0.0D);

    // Each arm reaches MIN_LABEL_OFFSET plus the handle size beyond the centre.
    double armLength = viewUnit * (MIN_LABEL_OFFSET + getBaseHandleSize());
    // The five points trace the north tip, the south tip, back to the centre, then the east and
    // west tips; the negative lengths extend to the opposite side.
    Polyline crosshair = new Polyline(5);
    crosshair.addPoint(extendPoint(centrePoint, northPoint, armLength));
    crosshair.addPoint(extendPoint(centrePoint, northPoint, -armLength));
    crosshair.addPoint(centrePoint);
    crosshair.addPoint(extendPoint(centrePoint, eastPoint, armLength));
    crosshair.addPoint(extendPoint(centrePoint, eastPoint, -armLength));
    layer.addShape(crosshair);
    layer.setSelected(this.selected);
    return layer;
  }

  public final void drawBody(Graphics2D graphics, ImageViewTransform transform)
  {
    // Font bounds are refreshed first because getBodyBounds reads them. Handles are painted only
    // when selected, and before the shape.
    updateFontBounds(graphics);
    if (this.selected) {
      updateLayout(graphics, transform);
    }

    applyStyle(graphics);
    createShape(transform).draw(graphics, transform);
  }

  private void updateLayout(Graphics2D graphics, ImageViewTransform transform)
  {
    Point2D centrePoint = transform.fromImageCoordinate(getPoint(CENTRE));
    Point2D northPoint = transform.fromImageCoordinate(getPoint(NORTH));
    Point2D eastPoint = transform.fromImageCoordinate(getPoint(EAST));
    // Handles are painted around (0, 0) under this transform, so it carries (0, 0) to the centre.
    // Inverting it expresses the east and north points relative to the centre in the ellipse's own
    // frame.
    AffineTransform rotation = GeometryUtil.createRotationAt(centrePoint, GeometryUtil.angleBetween(centrePoint, eastPoint));
    try {
      eastPoint = rotation.inverseTransform(eastPoint, null);
      northPoint = rotation.inverseTransform(northPoint, null);
    } catch (NoninvertibleTransformException e) {
      throw new IllegalStateException("Error inverting rotation transform: " + e);
    }

    double width = eastPoint.distance(0.0D, 0.0D);
    double height = northPoint.distance(0.0D, 0.0D);
    // The signs keep each handle on the same side as its axis point. For example, a north point
    // with negative y makes height negative, so north handles are drawn there.
    if (eastPoint.getX() < 0.0D)
    {
      width = -width;
    }if (northPoint.getY() < 0.0D)
    {
      height = -height;
    }
    // The graphics transform is restored so that later drawing is not rotated.
    AffineTransform savedTransform = graphics.getTransform();
    graphics.transform(rotation);
    paintHandles(graphics, width, height);
    graphics.setTransform(savedTransform);
  }

  private void paintHandles(Graphics2D graphics, double width, double height)
  {
    int i = getHandleCount();
    for (int j = 0; j < i; j++) {
      CoordinateEntry entry = (CoordinateEntry)getHandle(j);
      if (entry != CENTRE) {
        drawHandle(graphics, entry);
        // A square with side getSmallHandleSize, centred on the handle's position in the rotated
        // frame.
        graphics.fill(new Rectangle2D.Double(entry.x * width - getSmallHandleSize() / 2.0D, entry.y * height - getSmallHandleSize() / 2.0D, getSmallHandleSize(), getSmallHandleSize()));
      }
    }
  }

  private void updateFontBounds(Graphics2D graphics) {
    this.fontBounds = graphics.getFont().getMaxCharBounds(graphics.getFontRenderContext());
  }

  public final Rectangle getBodyBounds(Graphics2D graphics, ImageViewTransform transform)
  {
    // View-space bounding box of the four corner handles, padded by the small handle size on every
    // side, then widened symmetrically to a minimum.
    HandleType[] corners = { NORTH_EAST, SOUTH_EAST, SOUTH_WEST, NORTH_WEST };
    Point2D point = transform.fromImageCoordinate(getPoint(corners[0]));
    double d1 = point.getX();
    double d2 = d1;
    double d3 = point.getY();
    double d4 = d3;
    for (int i = 1; i < corners.length; i++) {
      point = transform.fromImageCoordinate(getPoint(corners[i]));
      d1 = Math.min(d1, point.getX());
      d2 = Math.max(d2, point.getX());
      d3 = Math.min(d3, point.getY());
      d4 = Math.max(d4, point.getY());
    }
    double d5, d6;
    double d7 = d5 = Math.round(d1 - getSmallHandleSize());
    d6 = Math.round(d2 + getSmallHandleSize());
    double d8 = Math.round(d3 - getSmallHandleSize());
    double d10 = Math.round(d4 + getSmallHandleSize());
    d5 = d6 - d5;
    d6 = d10 - d8;

    // The minimum side is twice the handle size plus two font heights. Example: corners spanning x
    // 100 to 110 with small handle size 4 give 96 to 114, a width of 18. With handle size 5 and
    // font height 10 the minimum is 50, so x moves left by 16 to 80 and the width becomes 50.
    double d11 = 2.0D * (getHandleSize() + 2.0D * this.fontBounds.getHeight());

    if (d5 < d11) {
      d7 -= (d11 - d5) / 2.0D;
      d5 = d11;
    }
    if (d6 < d11) {
      d8 -=   (d11 - d6) / 2.0D;
      d6 = d11;
    }
    return new Rectangle((int)d7, (int)d8, (int)d5, (int)d6);
  }

  public final int getDimensionCount() {
    return 3;
  }

  public final String getMeasurementName(int index) {
    return this.measurements.getLabel(index);
  }

  public final double getMeasurementValue(int index) {
    // The area is recomputed on each read so that it follows the current axes.
    computeArea();
    return this.measurements.getValue(index);
  }

  public final String getMeasurementUnit(int index) {
    return this.measurements.getUnit(index);
  }

  public final boolean isRotated()
  {
    // False only while the active handle is an edge handle.
    return (!(this.activeHandle instanceof CoordinateEntry)) || (((CoordinateEntry)this.activeHandle).kind != HandleType.EDGE);
  }

  public final void updateMeasurementUnits()
  {
    double unitScale;
    String unit;
    if (isDisplayable()) {
      unit = "sq. cm";
      // Squaring turns the length factor into an area factor; for example, getScale() of 0.5 gives
      // 0.05^2 = 0.0025.
      unitScale = Math.pow(getScale() / 10.0D, 2.0D);
    } else {
      unit = "sq. pixels";
      unitScale = 1.0D;
    }
    this.measurements.setUnits(unit, unitScale);
  }

  public final void updateGeometry()
  {
    PixelStatistics statistics = computeResults();
    this.measurements.mean = statistics.getMean();
    this.measurements.stdDev = statistics.getStandardDeviation();
    updateMeasurementUnits();
  }

  private PixelStatistics computeResults() {
    ImageSlice slice = getImageData();
    ImageGeometry geometry = slice.grid;
    // Statistics cover the pixels in the rows of the slice grid that the ellipse spans.
    RowRangeFinder rowRangeFinder = new RowRangeFinder(geometry, this.ellipse);
    return PixelStatistics.compute(this.owner, this.imageId, rowRangeFinder);
  }

  public final void computeArea() {
    // Analytic area, pi times the two semi-axis lengths, in the axes' own units; the unit factor
    // is applied separately.
    double area = this.ellipse.getOrigin().length() * this.ellipse.getDirection().length() * 3.141592653589793D;

    this.measurements.area = area;
    updateMeasurementUnits();
  }

  public String toString() {
    return "EllipseMeasurementTool " + getName() + "\n   Centre: " + this.anchor;
  }

  public final boolean isEditable() {
    return true;
  }

  private static Point2D offsetPoint(Point2D point, double dx, double dy, ImageViewTransform transform)
  {
    Point2D scenePoint = transform.toScenePoint(point);
    return transform.toViewPoint(new Point2D.Double(scenePoint.getX() + dx, scenePoint.getY() + dy));
  }

  private static Coordinate4D createAxisVector(ImageSlice slice, Point2D.Double direction, double length) {
    // The frame position of image (0, 0) is subtracted so only the direction of the mapped image
    // axis remains, which is then scaled to length.
    Coordinate4D origin = slice.toFrame(new Point2D.Double(0.0D, 0.0D)).getPosition();
    Coordinate4D axis = slice.toFrame(direction).getPosition();
    axis.subtractInPlace(origin);
    axis.scaleInPlace(length / axis.length());
    return axis;
  }

  private static Coordinate4D createXAxis(ImageSlice slice, double length)
  {
    return createAxisVector(slice, new Point2D.Double(1.0D, 0.0D), length);
  }

  private static Coordinate4D createYAxis(ImageSlice slice, double length)
  {
    return createAxisVector(slice, new Point2D.Double(0.0D, 1.0D), length);
  }

  public static EllipseMeasurementTool create(DatasetSeries series, ImageId imageId, Coordinate4D centre)
  {
    ImageSlice slice = series.getImageState(imageId);
    // Starts with the y semi-axis twice the x semi-axis, minSize equal to the x length, and not
    // ready, so the first addPoint sets the size.
    double spacing = computePixelSpacing(slice, 2.0D);
    return new EllipseMeasurementTool(series, imageId, centre, createXAxis(slice, spacing), createYAxis(slice, 2.0D * spacing), spacing, false);
  }

  public final Coordinate4D getHandleAt(ImageViewTransform transform, double x, double y)
  {
    Point2D point = transform.toImageViewPoint(getPoint(CENTRE));
    // The offset is +handle size in x and -handle size in y, applied in scene coordinates before
    // mapping back to image space.
    point = offsetPoint(point, getHandleSize(), -getHandleSize(), transform);
    return transform.toImageSpace(point);
  }

  public final void setAnchor(Coordinate4D point)
  {
    super.setAnchor(point);
    // ellipse is still null while the superclass constructor runs, so this guard covers any
    // setAnchor call made from there.
    if (this.ellipse != null)
      this.ellipse.setEndpoint(point);
  }

  /**
   * Each handle's x and y multiply the x and y semi-axes: north is +y and east is +x.
   */
  public static final HandleType NORTH = new CoordinateEntry("north", HandleType.EDGE, 0.0D, 1.0D);
  public static final HandleType EAST = new CoordinateEntry("east", HandleType.EDGE, 1.0D, 0.0D);
  public static final HandleType SOUTH = new CoordinateEntry("south", HandleType.EDGE, 0.0D, -1.0D);
  public static final HandleType WEST = new CoordinateEntry("west", HandleType.EDGE, -1.0D, 0.0D);
  public static final HandleType NORTH_EAST = new CoordinateEntry("north-east", HandleType.CORNER, 1.0D, 1.0D);
  public static final HandleType SOUTH_EAST = new CoordinateEntry("south-east", HandleType.CORNER, 1.0D, -1.0D);
  public static final HandleType SOUTH_WEST = new CoordinateEntry("south-west", HandleType.CORNER, -1.0D, -1.0D);
  public static final HandleType NORTH_WEST = new CoordinateEntry("north-west", HandleType.CORNER, -1.0D, 1.0D);

  public static final HandleType CENTRE = new CoordinateEntry("centre", HandleType.CENTER, 0.0D, 0.0D);

  /**
   * This order defines the indices that getHandle uses.
   */
  private static final HandleType[] HANDLES = { CENTRE, NORTH_EAST, SOUTH_EAST, SOUTH_WEST, NORTH_WEST, NORTH, EAST, SOUTH, WEST };

  public static final double DEFAULT_AXIS_RATIO = 2.0D;

  public final ProjectionCalculator getAxes()
  {
    // Returns the tool's own calculator, so changes made through it move this ellipse.
    return this.ellipse;
  }
}
