package MelvaVo;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.tools.Sequences;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Superclass for geometric shapes. Its subclasses represent specific types of shapes
 * such as lines, rectangles, etc. Its implementing classes know how to display themselves
 * on a Graphic2D object through the use of the ImageViewTransform object.
 */

public abstract class GraphicShape {

    public GraphicShape () {}

    public GraphicShape (GraphicShape inOther) {}

    /**
     * Returns a copy of this GraphicShape
     */
    public abstract GraphicShape copy ();

    /**
     * Paints itself on the specified Graphics2D object
     * given a transformation from model to view coordinates.
     */
    abstract public void draw (Graphics2D inGraphics, ImageViewTransform inModelToView);

    abstract public void writeSequences (DicomObject inObject, int inUid, int inSize)
        throws DicomException;

    /**
     * Writes a sequence attribute to the specified DicomObject.
     * @param inObject the object to write the attribute to
     * @param inUid the identifier used to look up the sequence size
     * @throws DicomException for any problems writing the attribute
     */
    public final void writeSequenceAttributes (DicomObject inObject, int inUid)
        throws DicomException {
        int size = 0;
        final Sequences seqMgr = new Sequences (inObject);
        if (isSelected ()) {
            size = seqMgr.getSize (1381, inUid, 1387);
        } else {
            size = seqMgr.getSize (1381, inUid, 1388);
        }
        // The size lookup returning -1 is treated as an empty sequence of size 0.
        if (size == -1) {
            size = 0;
        }

        writeSequences (inObject, inUid, size);
    }

    /**
     * @return whether or not the the graphic is selected (highlighted/selected by the
     * cursor)
     */
    public abstract boolean isSelected ();

    /**
     * Returns true if this GraphicShape is within inRadius of the inGraphicShape.
     * How this is determined depends on the implementation.
     */
    public abstract boolean isNear (final GraphicShape inGraphicShape, final double inRadius);

    /**
     * Returns true if both coordinates of the two points are within tolerance of each
     * other. Returns false if otherwise.
     */
    public final boolean isWithin (Point2D inPoint1, Point2D inPoint2, double inRadius) {
        // X is tested first, and Y only when X passes, so both axes must be within tolerance.
        if (!isWithinTolerance (inPoint1.getX (), inPoint2.getX (), inRadius)) {
            return false;
        }
        return (isWithinTolerance (inPoint1.getY (), inPoint2.getY (), inRadius));
    }

    /**
     * Checks whether or not the two doubles are within the specified tolerance
     */
    public static boolean isWithinTolerance (double inDouble1, double inDouble2,
                                             double inTolerance) {
        // The tolerance is relative to the larger magnitude, plus an absolute floor. Example:
        // values 100 and 100.5 with tolerance 0.01 give 100*0.01+0.01 = 1.01, and the gap of 0.5
        // is within it.
        double largeDouble = Math.max (Math.abs (inDouble1), Math.abs (inDouble2));
        /*
           The compound tolerance scales with the argument values while also providing
           a minimum criterion for small values. */
        double tolerance = largeDouble * inTolerance + inTolerance;

        double delta = Math.abs (inDouble1 - inDouble2);
        if (delta <= tolerance) {
            return true;
        }
        return false;
    }
}
