/*
 * Maps between image pixel positions and patient-space coordinates, using an origin plus one step
 * vector for each image axis. computePosition goes from image to patient space, and vectorToPoint
 * goes back through two LinearMappers that the constructor builds from the same origin and
 * vectors. The corner and box methods start half a step before pixel (0,0) and scale the step
 * vectors by columnCount and rowCount. All fields are final, and the vector getters return new
 * Coordinate4D objects.
 */
package MelvaVo;

import SolneRix.ImageId;

import java.awt.geom.Point2D;

/**
 * Describes the geometry of an image: its origin and row/column vectors in the
 * patient coordinate system, its size in rows and columns, and its display flags.
 */

public final class ImageGeometry {

    public final FrameOfReference image;
    public final ImageId imageId;
    public final int rowCount;
    public final int columnCount;

    private final Coordinate4D origin;
    private final Coordinate4D xVector;
    private final Coordinate4D yVector;
    private final LinearMapper xMapping;
    private final LinearMapper yMapping;

    public final boolean mirrored;
    public final boolean inverted;
    public final boolean locked;

    public ImageGeometry(FrameOfReference image, ImageId imageId, int columns, int rows, Coordinate4D orientationOrigin,
            Coordinate4D orientationXVector, Coordinate4D orientationYVector, boolean mirrored, boolean inverted, boolean locked)
    {
        this.image = image;
        this.imageId = imageId;
        this.rowCount = rows;
        this.columnCount = columns;
        // The mappers are built from the Coordinate4D objects held here, not from the caller's
        // arguments, so both mapping directions use the same values.
        this.origin = new Coordinate4D(orientationOrigin);
        this.xVector = new Coordinate4D(orientationXVector);
        this.yVector = new Coordinate4D(orientationYVector);
        this.xMapping = new LinearMapper(this.origin, this.xVector);
        this.yMapping = new LinearMapper(this.origin, this.yVector);
        this.mirrored = mirrored;
        this.inverted = inverted;
        this.locked = locked;
    }

    public final FrameOfReference getImage() {
        return image;
    }

    public final ImageId getImageId() {
        return imageId;
    }

    public final int getRowCount() {
        return rowCount;
    }

    public final int getColumnCount() {
        return columnCount;
    }

    public final boolean isMirrored() {
        return mirrored;
    }

    public final boolean isInverted() {
        return inverted;
    }

    public final boolean isLocked() {
        return locked;
    }

    public final Coordinate4D getOriginCopy() {
        return new Coordinate4D(origin);
    }

    public final Coordinate4D getXVectorCopy() {
        return new Coordinate4D(xVector);
    }

    public final Coordinate4D getYVectorCopy() {
        return new Coordinate4D(yVector);
    }

    // Return the position in the patient coordinate system that corresponds to the given position in the image.
    public final Coordinate4D computePosition(double x, double y) {
        // For origin (10,20,0), x step (0.5,0,0) and y step (0,0.5,0), x=4 and y=2 give (12,21,0).
        return origin.plus(xVector.scale(x)).plus(yVector.scale(y));
    }

    // See computePosition(double, double)
    public final Coordinate4D pointToPosition(Point2D point) {
        return computePosition(point.getX(), point.getY());
    }

    // Return the image position corresponding to the given
    // position in patient coordinate system.
    public final Point2D vectorToPoint(Coordinate4D vector) {
        // Dividing each signed distance by its vector's length expresses it in steps of that
        // vector; a zero-length vector makes the double division yield infinity or NaN.
        double x = xMapping.signedDistance(vector) / xVector.length();
        double y = yMapping.signedDistance(vector) / yVector.length();
        return new Point2D.Double(x, y);
    }

    private Coordinate4D getTopLeftCorner() {
        // (-0.5,-0.5) lies half a step before index 0 on each axis, so the box edge falls between
        // pixels instead of through the first one.
        return computePosition(-0.5D, -0.5D);
    }

    public final BoundedPlane getBoundingBox() {
        return new BoundedPlane(getTopLeftCorner(), getXVectorCopy(), getYVectorCopy());
    }

   public final Coordinate4D getWidthVector() {
        // For 512 columns with an x step of length 0.5, the width vector has length 256.
        return getXVectorCopy().scale(columnCount);
    }

   public final Coordinate4D getHeightVector() {
        return getYVectorCopy().scale(rowCount);
    }

    public final BoundedPlane getSizedBox() {
        Coordinate4D xVector = getWidthVector();
        Coordinate4D yVector = getHeightVector();
        return new BoundedPlane(getTopLeftCorner(), xVector, yVector);
    }

    public static ImageGeometry forImage(FrameOfReference image) {
        // With zero rows and columns, the width and height vectors, and so the sized box, collapse
        // to zero length.
        return new ImageGeometry(image, new ImageId(0), 0, 0, Coordinate4D.ZERO, Coordinate4D.X_AXIS, Coordinate4D.Y_AXIS, false, false, false);
    }

}
