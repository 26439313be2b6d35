package MelvaVo;

/**
 * A line with 2 end points.
 */
public final class BoundedLine
{
    /** The start of the line. */
    public Coordinate4D start;

    /** The end of the line. */
    public Coordinate4D end;

    /**
     * Create a line along a direction between the min and max of a range.
     * @param origin a point the line goes through.
     * @param direction the direction of the line in 3d coordinates.
     * @param range the min and the max position of the line along direction.
     * @return the line, or null if the range has no value.
     */
    public static BoundedLine fromTransform(
        final Coordinate4D origin, final Coordinate4D direction,
        final DoubleRange range)
    {
        // Without a value there are no ends to place, so no line is made.
        if (!range.hasValue)
        {
            return null;
        }

        return new BoundedLine(scaledPoint(range.min, origin, direction),
                        scaledPoint(range.max, origin, direction));
    }

    /**
     * Build a line.
     * @param start the start of the line
     * @param end the end of the line.
     */
    public BoundedLine(final Coordinate4D start, final Coordinate4D end)
    {
        // Copies the ends so later changes to the caller's points do not move the line.
        this.start = new Coordinate4D(start);
        this.end   = new Coordinate4D(end);
    }

    /**
     * Copy a line.
     * @param toCopy the line to copy.
     */
    private BoundedLine(final BoundedLine toCopy)
    {
        this(toCopy.start, toCopy.end);
    }

    /**
     * @return the start point.
     */
    public Coordinate4D getStart()
    {
        return start;
    }

    /**
     * @return the end point.
     */
    public Coordinate4D getEnd()
    {
        return end;
    }

    /**
     * @return the length of the line.
     */
    private double length()
    {
        return start.distance(end);
    }

    /**
     * @return the direction of the line, as a unit vector.
     */
    public Coordinate4D getNormal()
    {
        return getDirection().normalize();
    }

    /**
     * @return the direction of the line, from start to end.
     */
    public Coordinate4D getDirection()
    {
        return end.minus(start);
    }

    /**
     * @return the mid-point of the line.
     */
    public Coordinate4D getMidpoint()
    {
        return pointAt(0.5);
    }

    /**
     * Test if 2 lines overlap, within an error tolerance.
     * @param other the other line to test if this line overlaps.
     * @param error the error tolerance. Overlap is based on start and end
     *        within error of each other.
     * @return true if this line overlaps other within the error tolerance.
     */
    public boolean overlapsLine(final BoundedLine other, final double error)
    {
        if (other == null)
        {
            return false;
        }

        // Lines match in either orientation: start to start and end to end, or reversed.
        if (start.isEqualWithin(other.start, error))
        {
            return end.isEqualWithin(other.end, error);
        }

        if (start.isEqualWithin(other.end, error))
        {
            return end.isEqualWithin(other.start, error);
        }

        return false;
    }

    /**
     * @param p the point to test for lying on the segment within an error
     *          tolerance.
     * @param error the error tolerance for containment.
     * @return true if the point is on the segment, within an error tolerance.
     */
    public boolean isNearSegment(final Coordinate4D p, final double error)
    {
        final double proj = projectParameter(p);

        // Measured to the point on the infinite line, so proj must also lie in 0 to 1 to be on the
        // segment.
        final double distance = p.distance(pointAt(proj));

        return (distance < error)
                && (proj >= 0.0)
                && (proj <= 1.0);
    }

    /**
     * Compute the projection of a point onto this line.
     * @param toProject point to project.
     * @return the parameter that represents projection of toProject
     */
    public double projectParameter(final Coordinate4D toProject)
    {
        final Coordinate4D seedVector = toProject.minus(start);
        final Coordinate4D normal = getNormal();

        // Dividing by length turns the distance along the unit normal into a 0 to 1 fraction of
        // the segment; a zero-length line divides by zero.
        return normal.dot(seedVector) / length();
    }

    /**
     * Get the point at a parameter along the line.
     * @param t the parameter, 0 at the start and 1 at the end.
     * @return the point at parameter t.
     */
    public Coordinate4D pointAt(final double t)
    {
        return start.plus(getDirection().scale(t));
    }

    /**
     * Project a point onto the line.
     * @param p the point to project.
     * @return the point on the line representing the projection of p.
     */
    public Coordinate4D projectPoint(final Coordinate4D p)
    {
        return pointAt(projectParameter(p));
    }

    /**
     * Determine if two points lie on opposite sides of a line.
     * @param p1 first point
     * @param p2 second point
     * @param lineP point on line
     * @param lineV direction
     * @return true if p1 and p2 are on opposite sides of the line (or exactly
     * one is on the line itself).
     */
    private static boolean opposeSides(
        final Coordinate4D p1,
        final Coordinate4D p2,
        final Coordinate4D lineP,
        final Coordinate4D lineV)
    {
        final Coordinate4D vp1 = p1.minus(lineP);
        final Coordinate4D vp2 = p2.minus(lineP);

        final Coordinate4D crossProd1 = lineV.cross(vp1);
        final Coordinate4D crossProd2 = lineV.cross(vp2);

        // A zero-length cross product means the point lies on the line.
        final boolean isOnLine1 = crossProd1.isLengthAtMost(0);
        final boolean isOnLine2 = crossProd2.isLengthAtMost(0);

        // If exactly one point is on the line, then the answer is yes
        if (isOnLine1 || isOnLine2)
        {
            // True when exactly one point is on the line, false when both are.
            return !isOnLine1 || !isOnLine2;
        }

        // Return whether vector products have opposite directions
        final double vdot = crossProd1.dot(crossProd2);

        // Cross products pointing opposite ways put the points on opposite sides.
        return (vdot < 0);
    }

    /**
     * Tests if the two vectors are not parallel, by checking that their cross
     * product has a positive squared length.
     * @param pos the first vector
     * @param direction the second vector
     * @return true if the cross product of the vectors is not zero.
     */
    private static boolean isAhead(
        final Coordinate4D pos,
        final Coordinate4D direction)
    {
        final Coordinate4D resultantVector = pos.cross(direction);

        final double orientationVal = resultantVector.lengthSquared();

        return (orientationVal > 0);
    }

    /**
     * Perform an intercept test of another line against the direction of this
     * line. Method returns null if the lines are parallel.
     * @param wayPoint point the intersecting line goes through.
     * @param direction the direction of the intersecting line
     * @return the intersection parameter or null if there is none.
     */
    public Double intersectForward(
        final Coordinate4D wayPoint,
        final Coordinate4D direction)
    {
        final Coordinate4D startPoint = start;
        final Coordinate4D dirVector  = end.minus(startPoint);

        // A zero cross product means parallel directions, which never meet.
        if (!isAhead(dirVector, direction))
        {
            return null;
        }

        return solveIntersection(startPoint, dirVector, wayPoint, direction);
    }

    /**
     * Perform an intercept test of another line against this line segment.
     *
     * @param wayPoint point the intersecting line goes through.
     * @param direction the direction of the intersecting line
     * @return the intersection parameter or null if no intersection
     *  exists between the line segment and the other line.
     */
    public Double intersectSegment(
        final Coordinate4D wayPoint,
        final Coordinate4D direction)
    {
        final Coordinate4D startPoint = start;
        final Coordinate4D dirVector = end.minus(startPoint);

        // Crossing is required only against the other infinite line, so the segment's ends must
        // straddle it.
        if (!opposeSides(start, end, wayPoint, direction))
        {
            return null;
        }

        return solveIntersection(startPoint, dirVector, wayPoint, direction);
    }

    /**
     * Determine the parameter where the two lines intersect, using the two
     * dominant axes of the directions.
     * @param aPos a point on this
     * @param aDirection this line's direction
     * @param bPos other's location
     * @param bDirection other's direction.
     * @return intersection parameter along the other line, or null if the
     *         lines are parallel in the chosen axes.
     */
    private static Double solveIntersection(
        final Coordinate4D aPos, final Coordinate4D aDirection,
        final Coordinate4D bPos, final Coordinate4D bDirection)
    {
        final int c0 = dominantAxis(aDirection);
        int c1       = dominantAxis(bDirection);

        // The same dominant axis for both would leave a 2x2 system that cannot tell them apart, so
        // a second axis is chosen.
        if (c0 == c1)
        {
            c1 = pickAxis(c0, aDirection, bDirection);
        }

        final double lineAP0 = aPos.getComponent(c0);
        final double lineAP1 = aPos.getComponent(c1);
        final double lineBP0 = bPos.getComponent(c0);
        final double lineBP1 = bPos.getComponent(c1);
        final double lineAV0 = aDirection.getComponent(c0);
        final double lineAV1 = aDirection.getComponent(c1);
        final double lineBV0 = bDirection.getComponent(c0);
        final double lineBV1 = bDirection.getComponent(c1);

        // Zero when the directions are parallel in the two chosen axes.
        final double denom = (lineAV0 * lineBV1) - (lineAV1 * lineBV0);

        if (denom == 0)
        {
            return null;
        }

        final double lineAIntercept =
                (lineAV0 * lineAP1)
                        - (lineAV1 * lineAP0)
                        - (lineAV0 * lineBP1)
                        + (lineAV1 * lineBP0);

        return new Double(lineAIntercept / denom);
    }

    /**
     * @param toInspect get the dominant axis of the direction.
     * @return the dominant axis of the direction.
     */
    private static int dominantAxis(final Coordinate4D toInspect)
    {
        return dominantAxisExcluding(toInspect, -1);
    }

    /**
     * Get the dominant axis of v excluding a particular
     * @param theVector the vector to comapre.
     * @param excluding an axis to exclude from consideration. Specify -1 to
     *                  exclude no axes.
     *
     * @return a value 0,1,2 representing the axis with the largest component in
     *         v other than the value specific by excluding.
     */
    private static int dominantAxisExcluding(
        final Coordinate4D theVector,
        final int               excluding)
    {
        // When axis 0 is excluded, scanning begins at axis 1.
        double maxVal = (0 != excluding)
                            ? Math.abs(theVector.getComponent(0))
                            : Math.abs(theVector.getComponent(1));

        int maxIndex = (0 != excluding)
                            ? 0
                            : 1;

        // Only axes 0 to 2 are inspected; the fourth component is never used.
        for (int i = maxIndex + 1; i < 3; ++i)
        {
            if (i == excluding)
            {
                continue;
            }

            final double absComponent = Math.abs(theVector.getComponent(i));

            // A strict comparison, so ties go to the lower axis.
            if (absComponent > maxVal)
            {
                maxVal = absComponent;
                maxIndex = i;
            }
        }

        return maxIndex;
    }

    private static int pickAxis(final int axisToExclude,
            final Coordinate4D vec1,
            final Coordinate4D vec2)
    {
        final int secAxis0 = dominantAxisExcluding(vec1, axisToExclude);
        final int secAxis1 = dominantAxisExcluding(vec2, axisToExclude);

        if (secAxis0 == secAxis1)
        {
            return secAxis0;
        }

        final double scalingV0 =
                axisRatio(vec1, secAxis0, axisToExclude);
        final double scalingV1 =
                axisRatio(vec2, secAxis1, axisToExclude);

        // Takes the candidate with the larger ratio against the excluded axis; ties go to vec1.
        if (Math.abs(scalingV0) >= Math.abs(scalingV1))
        {
            return secAxis0;
        }

        return secAxis1;
    }

    /**
     * @param v the vector whose components are used
     * @param axisToCompute the axis to compute the ratio
     * @param axisToDivideBy the axis whose component is the divider
     * @return the ratio of component axisToCompute / axisToDivideBy, or 1 if
     *         the divider is zero
     */
    private static double axisRatio(
            final Coordinate4D v,
            final int axisToCompute,
            final int axisToDivideBy)
    {
        final double divider = v.getComponent(axisToDivideBy);

        // A zero divider gives 1 instead of dividing by zero.
        if (divider == 0)
        {
            return 1.0d;
        }

        return v.getComponent(axisToCompute) / divider;
    }

    /**
     * @return a description of the start and end.
     */
    public String toString()
    {
        return "BoundedLine from " + start + " to " + end;
    }
    
    /**
     * Build a bounded line starting at an offset from an origin.
     * @param first the origin.
     * @param width an offset added to the origin to get the start, or null.
     * @param height the vector from the start to the end.
     * @return a line from first plus width to that point plus height.
     */
    public static BoundedLine createFromOffset(final Coordinate4D first,
            final Coordinate4D width,
            final Coordinate4D height)
    {
        final Coordinate4D start = new Coordinate4D(first);

        if (width != null)
        {
            start.addInPlace(width);
        }
        
        final Coordinate4D end = start.plus(height);
        return new BoundedLine(start, end);
    }
    
    private static Coordinate4D scaledPoint(final double scale,
            final Coordinate4D origin,
            final Coordinate4D direction)
    {
        // scale gives a new point, so adding in place does not change direction.
        final Coordinate4D scaled = direction.scale(scale);
        
        scaled.addInPlace(origin);
        
        return scaled;
    }
}
