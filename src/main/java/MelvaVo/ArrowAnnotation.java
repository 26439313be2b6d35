/*
 * Models an arrow annotation as an anchor (its center) plus a half-length offset, with start and
 * end handles that can be dragged and a move handle that translates the whole arrow. After the
 * one-argument constructor, a single addPoint call places the end point. Later drags go through
 * moveActivePoint, which rebuilds the offset and anchor from the two endpoints. Rendering converts
 * both endpoints with fromImageCoordinate and builds a head and a shaft as polylines. draw also
 * records the font's character bounds, which getBounds later reads as part of its margin.
 */
package MelvaVo;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * An arrow annotation stored as a center plus a half-length offset, so the start point is center
 * minus offset and the end point is center plus offset.
 */
public class ArrowAnnotation extends Annotation {
   /**
    * Handle identities are compared by reference in moveActivePoint and getPoint; they are created
    * in the static block at the end of the class.
    */
   private static final HandleType startPoint;
   private static final HandleType endPoint;
   private static final HandleType[] handles;
   private static final double handleSize = 12.0D;
   private static final double handleOffset = 12.0D;
   private Coordinate4D offset;
   /**
    * Font character bounds captured on each draw. getBounds adds twice their height to its margin,
    * and they stay an empty Rectangle (height 0) until the first draw.
    */
   private Rectangle2D charBounds;
   private String text;
   private double scale;
   /**
    * When true, the head's base is set back 12 units from the end toward the start; when false it
    * lies 12 units past the end. The center-based constructors set it true.
    */
   private boolean flipped;

   /**
    * Starts an arrow being drawn: the offset is zero so start and end coincide at the center, the
    * arrow is not complete, and the end handle is active so the next addPoint places the end while
    * the start stays at the center.
    */
   public ArrowAnnotation(Coordinate4D center) {
      this(center, Coordinate4D.ZERO, false);
   }

   /**
    * Builds a finished arrow directly, e.g. center (5,5) and halfLength (2,0) give start (3,5) and
    * end (7,5).
    */
   public ArrowAnnotation(Coordinate4D center, Coordinate4D halfLength) {
      this(center, halfLength, true);
   }

   private ArrowAnnotation(Coordinate4D center, Coordinate4D halfLength, boolean complete) {
      super();
      this.setAnchor(center);
      this.setActiveHandle(endPoint);
      this.setComplete(complete);
      this.offset = new Coordinate4D(halfLength);
      this.charBounds = new Rectangle();
      this.text = "";
      this.scale = 1.0D;
      this.flipped = true;
   }

   public ArrowAnnotation(ArrowAnnotation other) {
      super(other);
      this.offset = new Coordinate4D(other.offset);
      this.charBounds = Annotation.copyRectangle(other.charBounds);
      this.text = other.text;
      this.scale = other.scale;
      this.flipped = other.flipped;
   }

   public final boolean isSelectable() {
      return true;
   }

   public Annotation copy() {
      return new ArrowAnnotation(this);
   }

   public final boolean isAlwaysVisible() {
      return true;
   }

   public final boolean isFilled() {
      return false;
   }

   public final Coordinate4D getOffset() {
      return new Coordinate4D(this.offset);
   }

   public final void setFlipped(boolean flipped) {
      this.flipped = flipped;
   }

   public final void clearState() {
   }

   public final void onReset() {
   }

   public final int getHandleCount() {
      return handles.length;
   }

   public final HandleType getHandle(int index) {
      return handles[index];
   }

   /**
    * Only one call is allowed: it moves the active handle to the point (the end point after the
    * one-argument constructor), marks the arrow complete and switches to the move handle so later
    * drags translate it. A second call throws IllegalStateException.
    */
   public void addPoint(Coordinate4D point) {
      if (this.isComplete()) {
         throw new IllegalStateException("Cannot add new points once the tool is complete");
      } else {
         this.moveActivePoint(point);
         this.setComplete(true);
         this.setActiveHandle(MOVE_HANDLE);
      }
   }

   /**
    * NO_HANDLE ignores the point and MOVE_HANDLE delegates to moveTo. An endpoint handle replaces
    * that endpoint while the other stays where it was. An unknown handle or an unchanged point
    * returns without touching state.
    */
   public void moveActivePoint(Coordinate4D point) {
      HandleType handle = this.activeHandle;
      if (handle != NO_HANDLE) {
         if (handle == MOVE_HANDLE) {
            this.moveTo(point);
         } else {
            // Both endpoints are read before the anchor and offset change, because they are
            // derived from those fields.
            Coordinate4D start = this.getStartPoint();
            Coordinate4D end = this.getEndPoint();
            if (handle == startPoint) {
               if (point.equals(start)) {
                  return;
               }

               start = point;
            } else {
               if (handle != endPoint) {
                  return;
               }

               if (point.equals(end)) {
                  return;
               }

               end = point;
            }

            // the offset is half the vector from start to end, the center is their midpoint
            this.offset.set(end);
            this.offset.subtractInPlace(start);
            this.offset.scaleInPlace(0.5D);
            // midpoint aliases the anchor field, so it is updated in place; e.g. start (0,0) and
            // new end (4,2) give offset (2,1) and anchor (2,1).
            Coordinate4D midpoint = this.anchor;
            midpoint.set(start);
            midpoint.addInPlace(end);
            midpoint.scaleInPlace(0.5D);
         }
      }
   }

   /**
    * Any handle other than the two endpoints, including MOVE_HANDLE, yields the anchor field
    * itself rather than a new coordinate, so changing the returned value moves the arrow.
    */
   public Coordinate4D getPoint(HandleType hdlTyp) {
      if (hdlTyp == startPoint) {
         return this.getStartPoint();
      } else {
         return hdlTyp == endPoint ? this.getEndPoint() : this.anchor;
      }
   }

   /**
    * Returns the closest point on the infinite line through the arrow, not clamped to the
    * endpoints.
    */
   public final Coordinate4D getPointAlong(Coordinate4D coord) {
      double d = this.projectOntoAxis(coord);
      return this.getPointAt(d);
   }

   public final Coordinate4D getStartPoint() {
      Coordinate4D start = new Coordinate4D(this.anchor);
      start.subtractInPlace(this.offset);
      return start;
   }

   public final Coordinate4D getEndPoint() {
      Coordinate4D end = new Coordinate4D(this.anchor);
      end.addInPlace(this.offset);
      return end;
   }

   /**
    * Twice the offset, i.e. the vector from start to end.
    */
   public final Coordinate4D getFullOffset() {
      Coordinate4D fullOffset = new Coordinate4D(this.offset);
      fullOffset.scaleInPlace(2.0D);
      return fullOffset;
   }

   /**
    * A point is near only when its projection falls between the endpoints (parameter -1 to 1) and
    * its perpendicular distance is below tolerance. Example: start (0,0), end (4,0) and point
    * (3,1) give parameter 0.5, closest point (3,0) and distance 1.
    */
   public boolean isNear(Coordinate4D point, double tolerance) {
      double position = this.projectOntoAxis(point);
      if (!(position < -1.0D) && !(position > 1.0D)) {
         Coordinate4D closest = this.getPointAt(position);
         return closest.distance(point) < tolerance;
      } else {
         return false;
      }
   }

   /**
    * Endpoints are converted with fromImageCoordinate before the geometry is built, and each
    * polyline vertex then goes through toViewPoint; the head is added before the shaft.
    */
   public RenderableLayer createGraphic(ImageViewTransform transform) {
      RenderableLayer layer = new RenderableLayer(this.anchor);
      Point2D start = transform.fromImageCoordinate(this.getPoint(startPoint));
      Point2D end = transform.fromImageCoordinate(this.getPoint(endPoint));
      layer.addShape(createArrow(start, end, transform));
      layer.addShape(createLine(start, end, transform));
      layer.setStyle(style);
      return layer;
   }

   public void draw(Graphics2D gfx, ImageViewTransform transform) {
      // getBounds reads these bounds from this field rather than from its own Graphics2D argument,
      // so its margin reflects the font used at the last draw.
      this.charBounds = gfx.getFont().getMaxCharBounds(gfx.getFontRenderContext());
      Point2D start = transform.fromImageCoordinate(this.getPoint(startPoint));
      Point2D end = transform.fromImageCoordinate(this.getPoint(endPoint));
      // The style is applied before painting so the layer's shapes and the handles both use it.
      this.applyStyle(gfx);
      RenderableLayer layer = this.createGraphic(transform);
      layer.paintShapes(gfx, transform);
      this.drawHandles(gfx, this.activeHandle);
      // While the end handle is active, the head is also drawn directly on top of the layer.
      if (this.activeHandle == endPoint) {
         Polyline arrow = createArrow(start, end, transform);
         arrow.draw(gfx, transform);
      }

   }

   private static Point2D difference(Point2D from, Point2D to) {
      return new Point2D.Double(to.getX() - from.getX(), to.getY() - from.getY());
   }

   /**
    * Scales to unit length in place; a zero vector is left as (0,0), which createArrow then
    * detects.
    */
   private static void normalize(Point2D vector) {
      double length = vector.distance(0.0D, 0.0D);
      if (length != 0.0D) {
         double x = vector.getX() / length;
         double y = vector.getY() / length;
         vector.setLocation(x, y);
      }
   }

   /**
    * Rotates by 90 degrees, (x,y) becoming (-y,x); e.g. (1,0) gives (0,1).
    */
   private static Point2D perpendicular(Point2D vector) {
      double x = -vector.getY();
      double y = vector.getX();
      return new Point2D.Double(x, y);
   }

   private static Point2D translate(Point2D origin, Point2D direction, double distance) {
      double x = origin.getX() + distance * direction.getX();
      double y = origin.getY() + distance * direction.getY();
      return new Point2D.Double(x, y);
   }

   // arrow head at the end point, its wings spread sideways from a point set back along the line
   private Polyline createArrow(Point2D start, Point2D end, ImageViewTransform transform) {
      Point2D direction = difference(start, end);
      normalize(direction);
      // Coincident endpoints leave a zero direction, so the fixed direction (1,1) is used instead.
      // It is not normalized, so the head's offsets are about 1.41 times 12 in that case.
      if (direction.equals(new Point(0, 0))) {
         direction = new Point(1, 1);
      }

      Point2D normal = perpendicular(direction);
      // The base is end + shift × direction. Example: start (0,0), end (10,0), flipped: direction
      // (1,0), normal (0,1), base (-2,0) and wings (-2,12) and (-2,-12).
      double shift = this.flipped ? -12.0D : 12.0D;
      Point2D base = translate(end, direction, shift);
      Point2D wingA = translate(base, normal, 12.0D);
      Point2D wingB = translate(base, normal, -12.0D);
      Polyline arrow = new Polyline(3);
      arrow.addPoint(transform.toViewPoint(wingA));
      arrow.addPoint(transform.toViewPoint(end));
      arrow.addPoint(transform.toViewPoint(wingB));
      return arrow;
   }

   private static Polyline createLine(Point2D start, Point2D end, ImageViewTransform transform) {
      Polyline line = new Polyline(2);
      line.addPoint(transform.toViewPoint(start));
      line.addPoint(transform.toViewPoint(end));
      return line;
   }

   /**
    * Returns the parameter t for which anchor + t × offset is nearest the coordinate: -1 at start,
    * 0 at the center and 1 at the end. With a zero offset this is 0/0, which is NaN.
    */
   private double projectOntoAxis(Coordinate4D coord) {
      Coordinate4D relative = new Coordinate4D(coord);
      relative.subtractInPlace(this.anchor);
      double lengthSquared = this.offset.lengthSquared();
      double dot = relative.dot(this.offset);
      return dot / lengthSquared;
   }

   private Coordinate4D getPointAt(double position) {
      Coordinate4D point = new Coordinate4D(this.offset);
      point.scaleInPlace(position);
      point.addInPlace(this.anchor);
      return point;
   }

   /**
    * Builds an axis-aligned box around both endpoints, grown by a margin of 24 plus twice the
    * recorded character height. Example: start (10,20), end (50,5) and character height 10 give
    * margin 44 and box x -34, y -39, width 129, height 104.
    */
   public Rectangle getBounds(Graphics2D gfx, ImageViewTransform transform) {
      Point2D start = transform.fromImageCoordinate(this.getPoint(startPoint));
      Point2D end = transform.fromImageCoordinate(this.getPoint(endPoint));
      double handleSpan = 24.0D;
      double margin = handleSpan + 2.0D * this.charBounds.getHeight();
      double left;
      double width;
      if (start.getX() < end.getX()) {
         left = start.getX();
         width = end.getX() - start.getX();
      } else {
         left = end.getX();
         width = start.getX() - end.getX();
      }

      double top;
      double height;
      if (start.getY() < end.getY()) {
         top = start.getY();
         height = end.getY() - start.getY();
      } else {
         top = end.getY();
         height = start.getY() - end.getY();
      }

      double x = Math.round(left - margin);
      double y = Math.round(top - margin);
      double boundsWidth = Math.round(width + 2.0D * margin + 1.0D);
      double boundsHeight = Math.round(height + 2.0D * margin + 1.0D);
      return new Rectangle((int)x, (int)y, (int)boundsWidth, (int)boundsHeight);
   }

   public final int getLineCount() {
      return 0;
   }

   public final String getLabel(int index) {
      return "";
   }

   public final double getMeasurement(int index) {
      return 0.0D;
   }

   /**
    * Calls updateLabel(index) first, then returns the text field.
    */
   public final String getLabelText(int index) {
      this.updateLabel(index);
      return this.text;
   }

   public String toString() {
   	return new StringBuffer().append("LinearMeasurementTool ").append(this.getName()).toString() + "\n   Start: " + this.getStartPoint() + "\n   End:   " + this.getEndPoint();
   }

   static {
      startPoint = new HandleType("start point", HandleType.POINT);
      endPoint = new HandleType("end point", HandleType.POINT);
      handles = new HandleType[]{startPoint, endPoint};
   }
}
