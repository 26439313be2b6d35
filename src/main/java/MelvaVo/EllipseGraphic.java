/*
 * Holds an ellipse as its center and one end point of each axis. It is drawn by measuring both
 * radii in scene space and drawing an axis-aligned ellipse in a frame rotated onto the first axis.
 * writeSequences and readDicom move it to and from a DicomObject through Sequences at the same
 * nested indices, as four points in pixel units: both ends of the longer axis, then both ends of
 * the shorter. Each point passes through ImageViewTransform.addHalfPixel on write and
 * subtractHalfPixel on read.
 */
package MelvaVo;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.tools.Sequences;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

public final class EllipseGraphic extends GraphicShape {
   private Point2D center;
   private Point2D majorAxisEnd;
   private Point2D minorAxisEnd;

   /**
    * The points are cloned, so later changes to the caller's Point2D objects don't alter the
    * ellipse.
    */
   public EllipseGraphic(Point2D center, Point2D majorAxisEnd, Point2D minorAxisEnd) {
      super();
      this.center = (Point2D)center.clone();
      this.majorAxisEnd = (Point2D)majorAxisEnd.clone();
      this.minorAxisEnd = (Point2D)minorAxisEnd.clone();
   }

   public final GraphicShape copy() {
      return this;
   }

   /**
    * Shapes match when their centers agree within tolerance and their axis ends agree either in
    * order or swapped, since readDicom may return the axes in a different order from the one they
    * were built with.
    */
   public final boolean isNear(GraphicShape shape, double tolerance) {
      if(!(shape instanceof EllipseGraphic)) {
         return false;
      } else {
         EllipseGraphic other;
         if(!isWithin(this.center, (other = (EllipseGraphic)shape).center, tolerance)) {
            return false;
         } else if(isWithin(this.majorAxisEnd, other.majorAxisEnd, tolerance)) {
            return isWithin(this.minorAxisEnd, other.minorAxisEnd, tolerance);
         } else if(isWithin(this.majorAxisEnd, other.minorAxisEnd, tolerance)) {
            return isWithin(this.minorAxisEnd, other.majorAxisEnd, tolerance);
         } else {
            return false;
         }
      }
   }

   public final String toString() {
      StringBuffer buffer;
      (buffer = new StringBuffer("Ellipse(")).append(this.center);
      buffer.append(", ");
      buffer.append(this.majorAxisEnd);
      buffer.append(", ");
      buffer.append(this.minorAxisEnd);
      return buffer.toString();
   }

   /**
    * Translates to the origin and rotates by the angle of origin to axisEnd, so the local x-axis
    * runs along that axis; e.g. an axis end straight along +y from the origin gives a rotation of
    * π/2.
    */
   private static AffineTransform getAxisTransform(Point2D origin, Point2D axisEnd) {
      double angle = Math.atan2(axisEnd.getY() - origin.getY(), axisEnd.getX() - origin.getX());
      AffineTransform transform;
      (transform = AffineTransform.getTranslateInstance(origin.getX(), origin.getY())).rotate(angle);
      return transform;
   }

   /**
    * Both radii are distances from the center, so the direction of minorAxisEnd is ignored and the
    * shape is drawn as if the axes were perpendicular.
    */
   public final void draw(Graphics2D gfx, ImageViewTransform transform) {
      Point2D centerPoint = transform.toScenePoint(this.center);
      Point2D majorPoint = transform.toScenePoint(this.majorAxisEnd);
      Point2D minorPoint = transform.toScenePoint(this.minorAxisEnd);
      double majorRadius = centerPoint.distance(majorPoint);
      double minorRadius = centerPoint.distance(minorPoint);
      // The transform is saved and restored around drawing so the rotation doesn't carry into
      // later painting on the same Graphics2D.
      AffineTransform savedTransform = gfx.getTransform();
      gfx.transform(getAxisTransform(centerPoint, majorPoint));
      Ellipse2D ellipse = new Ellipse2D.Double(-majorRadius, -minorRadius, 2.0D * majorRadius, 2.0D * minorRadius);
      gfx.draw(ellipse);
      gfx.setTransform(savedTransform);
   }

   /**
    * Mirrors a point through the center, e.g. center (2,2) and point (5,2) give (-1,2).
    */
   private static Point2D reflect(Point2D center, Point2D point) {
      double x = 2.0D * center.getX() - point.getX();
      double y = 2.0D * center.getY() - point.getY();
      return new Point2D.Double(x, y);
   }

   private static Point2D midpoint(Point2D first, Point2D second) {
      double x = (first.getX() + second.getX()) / 2.0D;
      double y = (first.getY() + second.getY()) / 2.0D;
      return new Point2D.Double(x, y);
   }

   public final boolean isSelected() {
      return false;
   }

   /**
    * Writes the values readDicom checks: units PIXEL, the counts 2 and 4 it requires, the point
    * data, then ELLIPSE and N.
    */
   public final void writeSequences(DicomObject dicom, int annotationIndex, int objectIndex) throws DicomException {
      Sequences sequences;
      (sequences = new Sequences(dicom)).set(1381, annotationIndex, 1388, objectIndex, 1385, "PIXEL");
      sequences.set(1381, annotationIndex, 1388, objectIndex, 1393, new Integer(2));
      sequences.set(1381, annotationIndex, 1388, objectIndex, 1394, new Integer(4));
      Point2D centerPoint = this.center;
      Point2D firstEnd = this.majorAxisEnd;
      Point2D secondEnd = this.minorAxisEnd;
      Point2D[] points = new Point2D[4];
      double firstDistance = centerPoint.distance(firstEnd);
      double secondDistance = centerPoint.distance(secondEnd);
      // the longer axis is written first, each axis as its two end points
      points[0] = firstEnd;
      points[2] = secondEnd;
      // Example: center (0,0), first end (3,0) and second end (0,5) give distances 3 and 5, so the
      // points written are (0,5), (0,-5), (3,0) and (-3,0), before the half-pixel shift.
      if(firstDistance < secondDistance) {
         points[0] = secondEnd;
         points[2] = firstEnd;
      }

      points[1] = reflect(centerPoint, points[0]);
      points[3] = reflect(centerPoint, points[2]);

      // Coordinates are interleaved, with the x of point i at position 2i and its y at 2i+1, eight
      // values in all.
      for(int i = 0; i < points.length; ++i) {
         Point2D shifted = ImageViewTransform.addHalfPixel(points[i]);
         Double coordinate = new Double(shifted.getX());
         sequences.set(1381, annotationIndex, 1388, objectIndex, 1395, coordinate, 2 * i);
         coordinate = new Double(shifted.getY());
         sequences.set(1381, annotationIndex, 1388, objectIndex, 1395, coordinate, 2 * i + 1);
      }

      sequences.set(1381, annotationIndex, 1388, objectIndex, 1396, "ELLIPSE");
      sequences.set(1381, annotationIndex, 1388, objectIndex, 1397, "N");
   }

   /**
    * Always throws; the message is extended with dicom.getS(63) to identify the object.
    */
   private static void throwDicomError(DicomObject dicom, String message) throws DicomException {
      throw new DicomException(message + " in DICOM UID = " + dicom.getS(63));
   }

   /**
    * Checks type, units, dimension count and point count in that order, and throws a
    * DicomException at the first mismatch before any coordinate is read.
    */
   public static EllipseGraphic readDicom(DicomObject dicom, int annotationIndex, int objectIndex) throws DicomException {
      Sequences sequences;
      String value = (sequences = new Sequences(dicom)).getS(1381, annotationIndex, 1388, objectIndex, 1396);
      if(!"ELLIPSE".equals(value)) {
         throwDicomError(dicom, "Cannot handle graphic annotation of type " + value);
      }

      value = sequences.getS(1381, annotationIndex, 1388, objectIndex, 1385);
      if(!"PIXEL".equals(value)) {
         throwDicomError(dicom, "Cannot handle graphic annotation with units of " + value);
      }

      int count;
      if((count = sequences.getI(1381, annotationIndex, 1388, objectIndex, 1393)) != 2) {
         throwDicomError(dicom, "Cannot handle graphic annotation with dimensions = " + count);
      }

      if((count = sequences.getI(1381, annotationIndex, 1388, objectIndex, 1394)) != 4) {
         throwDicomError(dicom, "Cannot handle Ellipse with numberOfPoints = " + count);
      }

      Point2D[] points = new Point2D[4];

      // Values are read as Float. A missing value or a value of another type raises an exception,
      // which becomes a DicomException carrying the original stack trace.
      try {
         for(int i = 0; i < points.length; ++i) {
            float x = ((Float)sequences.get(1381, annotationIndex, 1388, objectIndex, 1395, 2 * i)).floatValue();
            float y = ((Float)sequences.get(1381, annotationIndex, 1388, objectIndex, 1395, 1 + 2 * i)).floatValue();
            points[i] = ImageViewTransform.subtractHalfPixel(new Point2D.Float(x, y));
         }
      } catch (Exception e) {
         DicomException error;
         (error = new DicomException("Error reading point coordinates from Ellipse")).setStackTrace(e.getStackTrace());
         throw error;
      }

      // The center is the midpoint of the first axis's two ends. Only points[0] and points[2] are
      // kept as axis ends, so points[1] and points[3] serve no purpose beyond that.
      Point2D centerPoint = midpoint(points[0], points[1]);
      return new EllipseGraphic(centerPoint, points[0], points[2]);
   }
}
