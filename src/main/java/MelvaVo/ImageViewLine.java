package MelvaVo;

import java.awt.geom.Point2D;

/**
 * A line between two points of a view.
 */
public final class ImageViewLine
{
    public final Point2D a;
    public final Point2D b;

    public ImageViewLine(Point2D a, Point2D b)
    {
        this.a = a;
        this.b = b;
    }

    /**
     * Whether the other line has this line's direction (either way round): the sine of the angle
     * between them is at most epsilon. False for no line or a line of no length.
     */
    public boolean isParallelWithin(ImageViewLine other, double epsilon)
    {
        if (other == null) {
            return false;
        }
        final double ux = b.getX() - a.getX();
        final double uy = b.getY() - a.getY();
        final double vx = other.b.getX() - other.a.getX();
        final double vy = other.b.getY() - other.a.getY();
        final double lengths = Math.hypot(ux, uy) * Math.hypot(vx, vy);
        // A zero-length line would divide by zero below, so it is never parallel.
        if (lengths == 0.0) {
            return false;
        }
        // Cross product over the length product is the sine; (0,0)-(1,0) against (0,0)-(1,1) gives
        // about 0.707.
        return Math.abs(ux * vy - uy * vx) / lengths <= epsilon;
    }
}
