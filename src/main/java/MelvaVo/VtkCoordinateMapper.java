/*
 * Maps points between image space (coordinates divided by pixel spacing) and screen pixels by
 * positioning a VTK camera and querying a vtkCoordinate. updateCamera places the camera from the
 * controller's image bounds, offsets, rotation and flip, and it rebuilds the camera only after
 * invalidate. mapForward, mapInverse, snapPoint and offsetPoint each call it first, so their
 * results use the current camera. All of them share one vtkCoordinate, and each mapping sets its
 * coordinate system before use.
 */
package MelvaVo;

import java.awt.Dimension;
import java.awt.geom.Point2D;

import vtk.vtkCamera;
import vtk.vtkCoordinate;
import vtk.vtkRenderer;

/**
 * Provide a mapping between normalized image coordinates (e.g. coordinates
 * whose units are assumed to have been normalized by the image's xSpacing and
 * ySpacing) and display coordinates.
 */
public final class VtkCoordinateMapper implements ViewTransform {
    private Dimension size;
    /**
     * When true, updateCamera skips its work. invalidate clears the flag and updateCamera sets it,
     * so the camera is rebuilt once per invalidation; the initial false makes the first call build
     * the camera.
     */
    private boolean dirty;
    private final vtkCoordinate coordinate;
    private final VtkImageView outer;

    VtkCoordinateMapper(VtkImageView outer) {
        this.outer = outer;
        size = new Dimension(1000, 1000);
        dirty = false;
        coordinate = new vtkCoordinate();
    }

    /**
     * Invalidate the current view state.
     * This causes the camera to be updated before the next
     * paint cycle
     */
    public void invalidate() {
        dirty = false;
    }

    /**
     * Returns true only when the size differs from the stored one, in which case it stores the new
     * size and forces a camera rebuild. An equal size returns false and changes nothing.
     */
    @Override public boolean isSizeSupported(Dimension size) {
        if (this.size.equals(size)) {
            return false;
        }
        this.size = size;
        invalidate();
        return true;
    }

    public Dimension getSize() {
        return size;
    }

    /**
     * Update the camera from the controller's current view state.
     */
    public void updateCamera() {
        if (dirty) {
            return;
        }
        dirty = true;

        ImageSlice type = outer.controller.getImageBounds();

        boolean inverted = outer.controller.isInverted();

        // hflipped is true when the controller does not report a flip. In that case the camera
        // moves to the other side of the image and half a turn is added to the rotation.
        boolean hflipped = !outer.controller.isFlipped();
        double rotation = outer.controller.getWindowLevelShift();
        if (hflipped) {
            // To flip horizontally is to rotate 180 degrees around the Y axis,
            // which is the same as flipping the image and inverting the Z axis
            inverted = !inverted;
            rotation += Math.PI;
        }

        // The view-up vector starts along negative Z and is turned about the Y axis by the
        // rotation; for example, a rotation of PI gives positive Z.
        Coordinate4D viewUp = new Coordinate4D(0.0, 0.0, -1.0);
        viewUp = Coordinate4D.rotateAboutAxis(Coordinate4D.Y_AXIS, viewUp, rotation);

        // The focal point is the image centre shifted by the controller's window width and centre
        // values, then scaled by the spacing. A 512-wide image with no shift centres at x = 255.5
        // times the x spacing.
        Point2D center = toPixel(new Point2D.Double(
                (type.getWidth() - 1) / 2.0 - outer.controller.getWindowWidth(),
                (type.getHeight() - 1) / 2.0 - outer.controller.getWindowCentre()));

        // The camera sits 100 units above the focal point, or below it when inverted. The clipping
        // range of 99 to 101 keeps only the image plane at z = 0.
        double focalLength = 100.0;
        double focalHeight = focalLength * (inverted ? -1 : 1);

        vtkCamera camera = outer.renderWindow.GetRenderer()
                .GetActiveCamera();
        camera.SetFocalPoint(center.getX(), center.getY(), 0.0);
        camera.SetPosition(center.getX(), center.getY(), focalHeight);
        camera.SetViewUp(viewUp.toArray());
        camera.SetClippingRange(focalLength - 1.0, focalLength + 1.0);

        setCameraScale(camera);
    }

    /**
     * A debug aid that prints to stderr how each VTK coordinate system maps to display. It leaves
     * the shared coordinate in world mode, which the mapping methods reset before use.
     */
    private void logTransforms() {
        vtkRenderer renderer = outer.renderWindow.GetRenderer();
        vtkCamera camera = renderer.GetActiveCamera();

        System.err.println("Camera parallel scale: " + camera.GetParallelScale());

        coordinate.SetCoordinateSystemToNormalizedDisplay();
        printTransform("Transform from Normalized Display");

        coordinate.SetCoordinateSystemToViewport();
        printTransform("Transform from Viewport");

        coordinate.SetCoordinateSystemToView();
        printTransform("Transform from View");

        coordinate.SetCoordinateSystemToWorld();
        printTransform("Transform from World");
    }

    /**
     * Prints the images of the unit x and y vectors, each minus the image of the origin, together
     * with the origin, as the two rows of an affine map.
     */
    private void printTransform(String message) {
        double[] origin = computeDisplayValue(new Point2D.Double(0, 0));
        double[] v1 = computeDisplayValue(new Point2D.Double(1, 0));
        double[] v2 = computeDisplayValue(new Point2D.Double(0, 1));
        v1[0] -= origin[0];
        v1[1] -= origin[1];

        v2[0] -= origin[0];
        v2[1] -= origin[1];

        System.err.println(message);
        System.err.println(v1[0] + "   " + v2[0] + "   " + origin[0]);
        System.err.println(v1[1] + "   " + v2[1] + "   " + origin[1]);
    }

    private double[] computeDisplayValue(Point2D position) {
        coordinate.SetValue(position.getX(), position.getY(), 0);

        return coordinate.GetComputedFloatDisplayValue(outer.renderWindow.GetRenderer());
    }

    private void setCameraScale(vtkCamera camera) {
        // The parallel scale is half the viewport height in world units. With a 1000-pixel
        // viewport, a fit zoom of 2 and a y spacing of 0.5, pixelsPerEdge is 499.5, modelScale is
        // 4 and the scale is 124.875.
        double pixelsPerEdge = (getViewportHeight() - 1) / 2.0;

        double ySpacing = outer.controller.geometry.getFitZoom();
        double imageHeight = outer.controller.getImageBounds()
                .getYSpacing();

        double modelScale = ySpacing / imageHeight;
        double worldScale = pixelsPerEdge / modelScale;

        camera.SetParallelScale(worldScale);
    }

    private int getViewportHeight() {
        return (int) size.getHeight();
    }

    private Point2D toNormalized(Point2D point) {
        ImageSlice type = outer.controller.getImageBounds();
        return new Point2D.Double(point.getX() / type.getXSpacing(), point.getY() / type.getYSpacing());
    }

    private Point2D toPixel(Point2D normalized) {
        ImageSlice type = outer.controller.getImageBounds();
        return new Point2D.Double(normalized.getX() * type.getXSpacing(), normalized.getY() * type.getYSpacing());
    }

    /**
     * Flips a model-space point vertically, turning it to or from a screen-space point.
     */
    private Point2D flipY(Point2D point) {
        return toFlippedPoint(point.getX(), point.getY());
    }

    private Point2D toFlippedPoint(double x, double y) {
        // Mirrors y within the viewport height: a y of 200 in a 1000-high view becomes 800, and
        // applying the mirror twice restores the point.
        double height = getViewportHeight();
        double flippedY = height - y;
        return new Point2D.Double(x, flippedY);
    }

    /**
     * Image point to screen: scales by spacing into world units, lets VTK compute the display
     * position, flips y to top-down screen axes, then shifts by half a pixel.
     */
    public Point2D mapForward(Point2D position) {
        updateCamera();
        Point2D pixel = toPixel(position);
        coordinate.SetCoordinateSystemToWorld();
        coordinate.SetValue(pixel.getX(), pixel.getY(), 0);

        double[] value = coordinate.GetComputedFloatDisplayValue(outer.renderWindow.GetRenderer());

        Point2D result = toFlippedPoint(value[0], value[1]);
        result = ImageViewTransform.subtractHalfPixel(result);
        return result;
    }

    /**
     * Undoes mapForward's steps in reverse order: adds the half pixel, flips y, converts display
     * to world, then divides by spacing.
     */
    public Point2D mapInverse(Point2D position) {
        updateCamera();
        Point2D point = ImageViewTransform.addHalfPixel(position);
        // Invert the Y coordinate to adjust for VTK's vertically flipped coordinate origin
        point = flipY(point);

        coordinate.SetCoordinateSystemToDisplay();
        coordinate.SetValue(point.getX(), point.getY());

        double[] worldValues = coordinate.GetComputedWorldValue(outer.renderWindow.GetRenderer());
        return toNormalized(new Point2D.Double(worldValues[0], worldValues[1]));
    }

    /**
     * Maps a vector rather than a point. Subtracting the image of the origin cancels the
     * translation, leaving only scale, rotation and flip.
     */
    public Point2D snapPoint(Point2D p) {
        updateCamera();
        Point2D p1 = mapForward(new Point2D.Double(0.0, 0.0));
        Point2D p2 = mapForward(p);

        double dx = p2.getX() - p1.getX();
        double dy = p2.getY() - p1.getY();

        return new Point2D.Double(dx, dy);
    }

    /**
     * Uses the same difference as snapPoint but through mapInverse, so a screen offset becomes an
     * image-space offset.
     */
    public Point2D offsetPoint(Point2D p) {
        updateCamera();
        Point2D p1 = mapInverse(new Point2D.Double(0.0, 0.0));
        Point2D p2 = mapInverse(p);

        double dx = p2.getX() - p1.getX();
        double dy = p2.getY() - p1.getY();

        return new Point2D.Double(dx, dy);
    }
}
