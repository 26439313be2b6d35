package MelvaVo;

/**
 * A rectangle in patient space: a corner and the two edge vectors along the rows and the columns
 * of an image. Used for slice planes, reference lines and reslicing.
 */
public final class BoundedPlane
{
    private final Coordinate4D corner;
    private final Coordinate4D rowAxis;
    private final Coordinate4D columnAxis;

    public BoundedPlane(Coordinate4D corner, Coordinate4D rowAxis, Coordinate4D columnAxis)
    {
        this.corner = new Coordinate4D(corner);
        this.rowAxis = new Coordinate4D(rowAxis);
        this.columnAxis = new Coordinate4D(columnAxis);
    }

    /**
     * Corner 0 is the first corner, 1 lies along the rows from it, 2 along the columns and 3
     * opposite to 0.
     */
    public final Coordinate4D getCorner(int i)
    {
        Coordinate4D p = new Coordinate4D(corner);
        // Bit 0 adds the row edge and bit 1 the column edge; for example, i = 3 gives corner +
        // rowAxis + columnAxis.
        if ((i & 1) != 0) {
            p = p.plus(rowAxis);
        }
        if ((i & 2) != 0) {
            p = p.plus(columnAxis);
        }
        return p;
    }

    /** Unit vector along the rows (the row direction cosines). */
    public final Coordinate4D getRowAxisCopy()
    {
        return new Coordinate4D(rowAxis).normalize();
    }

    /** Unit vector along the columns (the column direction cosines). */
    public final Coordinate4D getColumnAxisCopy()
    {
        return new Coordinate4D(columnAxis).normalize();
    }

    /** Unit normal, row axis cross column axis. */
    public final Coordinate4D getNormal()
    {
        // The sign follows the order row then column, so distanceTo is positive on the side the
        // normal points to.
        return rowAxis.cross(columnAxis).normalize();
    }

    public final Coordinate4D getCenter()
    {
        return corner.plus(rowAxis.scale(0.5)).plus(columnAxis.scale(0.5));
    }

    /** Signed distance of the point from the plane, along the normal. */
    public final double distanceTo(Coordinate4D point)
    {
        return getNormal().dot(point.minus(corner));
    }

    /** The point of the plane nearest to the given point: the point moved along the normal. */
    public final Coordinate4D getClosestPoint(Coordinate4D point)
    {
        return point.minus(getNormal().scale(distanceTo(point)));
    }

    /** The part of the vector that lies in the plane (its normal component removed). */
    public final Coordinate4D getProjection(Coordinate4D vector)
    {
        Coordinate4D normal = getNormal();
        return vector.minus(normal.scale(normal.dot(vector)));
    }

    /**
     * Whether the other plane lies in this one: parallel normals (sine of the angle at most the
     * tolerance) and its centre no farther than the tolerance, relative to this plane's size.
     */
    public final boolean isCoplanarWith(BoundedPlane other, double tolerance)
    {
        if (!getNormal().isParallelWithin(other.getNormal(), tolerance)) {
            return false;
        }
        // The distance tolerance grows with the larger edge but never uses a size below 1. For
        // example, edges of 200 and 100 with tolerance 0.01 allow a distance of 2.
        double size = Math.max(1.0, Math.max(rowAxis.length(), columnAxis.length()));
        return Math.abs(distanceTo(other.getCenter())) <= tolerance * size;
    }

    /**
     * The segment where the two rectangles cross, or null when they are parallel or the line of
     * their planes misses either rectangle.
     */
    public final BoundedLine intersect(BoundedPlane other)
    {
        Coordinate4D n1 = getNormal();
        Coordinate4D n2 = other.getNormal();
        Coordinate4D direction = n1.cross(n2);
        // Parallel or coincident planes have no single line of intersection.
        if (direction.length() < 1e-9) {
            return null;
        }
        direction = direction.normalize();
        double h1 = n1.dot(corner);
        double h2 = n2.dot(other.corner);
        double d = n1.dot(n2);
        // With unit normals, det is the squared sine of the angle between them; the check above
        // keeps it from being zero.
        double det = 1.0 - d * d;
        // This solves n1·p = h1 and n2·p = h2 for a point p built from n1 and n2, which gives the
        // point of the line nearest the origin.
        Coordinate4D origin = n1.scale((h1 - h2 * d) / det).plus(n2.scale((h2 - h1 * d) / det));
        // The direction is a unit vector, so t measures length along the line; both rectangles
        // must contain the point.
        DoubleRange range = clip(origin, direction).intersect(other.clip(origin, direction));
        return BoundedLine.fromTransform(origin, direction, range);
    }

    /**
     * For a plane lying in this one: the other plane's first edge (along its rows) clipped to this
     * rectangle, or null when it misses it.
     */
    public final BoundedLine intersectEdges(BoundedPlane other)
    {
        Coordinate4D origin = other.getCorner(0);
        Coordinate4D direction = other.getCorner(1).minus(origin);
        // Here t runs from 0 at corner 0 to 1 at corner 1, so intersecting with 0..1 keeps only
        // the edge itself.
        DoubleRange range = clip(origin, direction).intersect(new DoubleRange(0.0, 1.0));
        return BoundedLine.fromTransform(origin, direction, range);
    }

    /**
     * The range of t for which origin + t * direction, taken in this plane, lies inside the
     * rectangle.
     */
    private DoubleRange clip(Coordinate4D origin, Coordinate4D direction)
    {
        DoubleRange range = new DoubleRange(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        Coordinate4D offset = origin.minus(corner);
        Coordinate4D[] axes = { rowAxis, columnAxis };
        // The loop stops early once the range is empty.
        for (int i = 0; i < axes.length && range.hasValue; i++) {
            double lengthSquared = axes[i].lengthSquared();
            // u is the position along the axis as a fraction of its length: 0 at the corner's edge
            // and 1 at the far edge.
            double u0 = offset.dot(axes[i]) / lengthSquared;
            double du = direction.dot(axes[i]) / lengthSquared;
            // A line parallel to this axis either stays between its two edges throughout or misses
            // the rectangle entirely.
            if (Math.abs(du) < 1e-12) {
                if (u0 < 0.0 || u0 > 1.0) {
                    return new DoubleRange();
                }
                continue;
            }
            // These solve u0 + t·du = 0 and u0 + t·du = 1. For example, u0 = 0.5 and du = -0.25
            // give t from -2 to 2.
            double t0 = (0.0 - u0) / du;
            double t1 = (1.0 - u0) / du;
            range = range.intersect(new DoubleRange(Math.min(t0, t1), Math.max(t0, t1)));
        }
        return range;
    }

    public final String toString()
    {
        return "BoundedPlane[" + corner + ", " + rowAxis + ", " + columnAxis + "]";
    }
}
