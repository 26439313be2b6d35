package MelvaVo;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * This object represents a set of coordinate transformations from coordinates
 * of the current image of an Viewport model into On-Screen coordinates and vice
 * versa. They include Pan &amp; Zoom and other transformations.
 */
public final class ImageViewTransform
{
    public final ViewportModel viewer;

    public ImageViewTransform(ViewportModel owner)
    {
        this.viewer = owner;
    }

    /**
     * Fetched fresh on each call, so every conversion uses the viewer's latest render result
     * rather than a cached one.
     */
    private ViewTransform getTransformer()
    {
        return viewer.getRenderResult();
    }

    public final ViewportModel getViewer()
    {
        return viewer;
    }

    public final boolean fitsIn(Dimension size)
    {
        return getTransformer().isSizeSupported(size);
    }

    public final Dimension getViewportSize()
    {
        return getTransformer().getSize();
    }

    /**
     * Translates from image space to window space.
     */
    public final Point2D fromViewPoint(Point2D viewPoint)
    {
        return getTransformer().offsetPoint(viewPoint);
    }

    /**
     * Translates from window space to image space.
     */
    public final Point2D toViewPoint(Point2D point)
    {
        return getTransformer().mapInverse(point);
    }

    /**
     * Applies a pixel shift where necessary to convert value from image space
     * (including half integer values) to pixel location (integer values).
     */
    private Point2D toDevicePoint(Point2D point)
    {
        return getTransformer().snapPoint(point);
    }

    /**
     * Translates from image space to screen space.
     */
    public final Point2D toScenePoint(Point2D point)
    {
        return getTransformer().mapForward(point);
    }

    /**
     * Translates from image space to screen space; returns null when the result
     * lies outside the viewport.
     */
    public final Point2D toVisiblePoint(Point2D point)
    {
        // The right and bottom edges are exclusive: with a 512 wide viewport, x = 512 is outside
        // and x = 511.9 is inside.
        Point2D scenePoint = toScenePoint(point);
        Dimension viewportSize = getViewportSize();

        if ((scenePoint.getX() < 0) || (scenePoint.getX() >= viewportSize.getWidth()) || (scenePoint.getY() < 0)
            || (scenePoint.getY() >= viewportSize.getHeight())) {

            return null;
        }

        return scenePoint;
    }

    /**
     * Adds 0.5 to a point's (x,y) location and return the result as a new point.
     * 
     * @param pt
     *        the point being modified
     * 
     * @return a new point
     */
    public static Point2D.Double addHalfPixel(Point2D pt)
    {
        double x = pt.getX() + .5;
        double y = pt.getY() + .5;

        return new Point2D.Double(x, y);
    }

    /**
     * Subtracts 0.5 from a point's (x,y) location and return the result as a new point.
     * 
     * @param pt
     *        the point being modified
     * 
     * @return a new point
     */
    public static Point2D.Double subtractHalfPixel(Point2D pt)
    {
        double x = pt.getX() - .5;
        double y = pt.getY() - .5;

        return new Point2D.Double(x, y);
    }

    /**
     * Convert a point in viewer coordinates to image coordinates.
     * 
     * @param viewPoint
     *        the viewer coordinates
     * 
     * @return the image coordinates.
     */
    public final Coordinate4D toImageCoordinate(Point2D viewPoint)
    {
        Point2D imagePoint = toViewPoint(viewPoint);
        return toImageSpace(imagePoint);
    }

    /**
     * Converts the offset from origin to image coordinate.
     * 
     * @param viewPoint
     * 
     * @return coordinate of the offset from the origin.
     */
    public final Coordinate4D toImageOffset(Point2D viewPoint)
    {
        // Subtracting the image coordinate of screen point (0,0) turns a screen position into a
        // displacement, so any pan offset cancels out.
        return toImageCoordinate(viewPoint).minus(toImageCoordinate(new Point2D.Double(0.0, 0.0)));
    }

    /**
     * Convert a coordinate in image coordinates to viewer coordinates.
     * 
     * @param viewCoordinate
     *        the image coordinates
     * 
     * @return the viewer coordinates.
     */
    public final Point2D fromImageCoordinate(Coordinate4D viewCoordinate)
    {
        Point2D imagePoint = toImageViewPoint(viewCoordinate);
        return toScenePoint(imagePoint);
    }

    /**
     * Convert a coordinate's (x,y) magnitude in image coordinates from origin to device pixels.
     * 
     * @param viewCoordinate
     *        the coordinate's location
     * 
     * @return the distance in device pixels.
     */
    public final double distanceToOrigin(Coordinate4D viewCoordinate)
    {
        // Measured in screen space, so the result reflects the current zoom and aspect ratio
        // rather than image units.
        return fromImageCoordinate(viewCoordinate).distance(fromImageCoordinate(Coordinate4D.ZERO));
    }

    public final Point2D toImageViewPoint(Coordinate4D imageCoordinate)
    {
        ImageSlice model = viewer.getImageBounds();
        return model.toPoint(new ViewState(model.getFrame(), imageCoordinate));
    }

    public final Coordinate4D toImageSpace(Point2D viewPoint)
    {
        return viewer.getImageBounds().toFrame(viewPoint).getPosition();
    }

    /**
     * Get fit-to-screen zoom. Depends on the viewport size, the image size and aspect ratio.
     */
    public final double getFitZoom()
    {
        Dimension viewportSize = getViewportSize();
        double viewportWidth = viewportSize.getWidth();
        double viewportHeight = viewportSize.getHeight();

        double screenAspectRatio = viewer.getScreenAspectRatio();

        // Compute viewable area size taking into account screen aspect ratio.
        // The bounds on this dimensions are 1. screen size and 2. screenAspectRatio * screenSize.
        // screenSize is the size of real screen screen, given by viewportWidth and viewportHeight.
        if (screenAspectRatio > 0) {
            // The viewable area is shrunk to the screen aspect ratio. Example: an 800x600 viewport
            // with ratio 1.0 becomes 600x600.
            if (viewportWidth > viewportHeight * screenAspectRatio) {
                viewportWidth = viewportHeight * screenAspectRatio;
            } else {
                viewportHeight = viewportWidth / screenAspectRatio;
            }
        }

        ImageSlice model = viewer.getImageBounds();
        // Width is scaled by the pixel aspect ratio so that non-square pixels fit at their
        // displayed width.
        double imageWidth = model.getWidth() * model.getAspectRatio();
        double imageHeight = model.getHeight();

        double result = Math.min(viewportWidth / imageWidth, viewportHeight / imageHeight);
        // The user zoom multiplies the fit zoom, and both axes are clamped only after that.
        result *= viewer.getZoom();

        // Each axis is clamped in turn, so the second clamp can override the first.
        result = clampZoom(result, imageWidth, viewportWidth);
        result = clampZoom(result, imageHeight, viewportHeight);
        return result;
    }

    /**
     * Return a valid zoom value. A value that is not too big and not too small.
     * 
     * @param zoom
     * @param imageWidth
     * @param viewportWidth
     * 
     * @return a sane zoom.
     */
    private static double clampZoom(double zoom, double imageWidth, double viewportWidth)
    {
        // Compute Maximum/Minimum zoom value.
        double maxZoom = viewportWidth * 0.25;
        // With a zero image size the minimum falls back to 1, which avoids dividing by zero.
        // Example: a 512 pixel image gives a minimum of 2/512 ≈ 0.0039.
        double minZoom = imageWidth != 0 ? 2.0 / imageWidth : 1;

        // The maximum is a quarter of the viewport size: an 800 wide viewport allows at most a
        // zoom of 200.
        if (zoom > maxZoom) {
            zoom = maxZoom;
        } else if (zoom < minZoom) {
            zoom = minZoom;
        }

        return zoom;
    }
}
