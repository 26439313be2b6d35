/*
 * Maps a region of interest given by a ProjectionCalculator onto image pixels through the shared
 * ImageGeometry. getRoot returns the span of rows around the projected endpoint. getItems returns,
 * for one row, the span of steps along the x vector, counted from column 0, where the squared
 * start and end projections sum to at most 1.
 */
package MelvaVo;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

public final class RowRangeFinder implements ImageListSource
{
    private final ProjectionCalculator roi;
    private final ImageGeometry transform;

    public RowRangeFinder(ImageGeometry transform, ProjectionCalculator roi)
    {
        this.transform = transform;
        this.roi = roi;
    }
    
    public final IndexRange getRoot()
    {
        // The span is centred on the endpoint's pixel row and is one diameter tall: a centre at
        // 100.4 with diameter 20 gives rows 90 to 110.
        final Point2D rootPixel = transform.vectorToPoint(roi.getEndpoint());
        final double diameter = computeDiameter();
        return new IndexRange((int)Math.round(rootPixel.getY() - diameter / 2.), 
                            (int)Math.round(rootPixel.getY() + diameter / 2.));
    }

    private double computeDiameter()
    {
        final Point2D rootPixel = transform.vectorToPoint(roi.getEndpoint());
        final Point2D xPixel = 
            transform.vectorToPoint(roi.getEndpoint().plus(roi.getOrigin()));
        final Point2D yPixel = 
            transform.vectorToPoint(roi.getEndpoint().plus(roi.getDirection()));
        // a and b are the pixel lengths of the origin and direction offsets from the endpoint, and
        // theta is the angle of the first. For theta 0 the result reduces to 2b.
        final double theta = Math.atan2(xPixel.getY() - rootPixel.getY(),
                                        xPixel.getX() - rootPixel.getX());
        final double a = xPixel.distance(rootPixel);
        final double b = yPixel.distance(rootPixel);
        final double costheta = Math.cos(theta);
        final double sintheta = Math.sin(theta);
        return 2.0 * Math.sqrt(a * a * sintheta * sintheta + 
                                b * b * costheta * costheta);
    }

    public final List getItems(int rowOfInterest)
    {
        // point on the row of interest at x = 0, i.e. at left edge of image
        final Coordinate4D point = transform.computePosition(0.0, rowOfInterest);
        final double alpha = roi.projectToStart(point);
        final double beta = roi.projectToEnd(point);
        final Coordinate4D endPoint = new Coordinate4D(point);
        endPoint.addInPlace(transform.getXVectorCopy());
        final double delAlpha = roi.projectToStart(endPoint) - alpha;
        final double delBeta = roi.projectToEnd(endPoint) - beta;
        // Stepping t along the x vector changes alpha and beta linearly, so alpha(t)² + beta(t)² =
        // 1 becomes this quadratic in t.
        final QuadraticSolver qs = new QuadraticSolver(
            delAlpha * delAlpha + delBeta * delBeta,
            2. * (delAlpha * alpha + delBeta * beta),
            alpha * alpha + beta * beta - 1);
        // No real root means the row never meets the region, so the list is empty.
        if (qs.rootCount == 0) {
            return Collections.EMPTY_LIST;
        }
        // root1 is rounded up and root2 down, so the span stays inside the boundary: roots 3.2 and
        // 7.8 give 4 to 7.
        return Collections.singletonList(new IndexRange((int)Math.ceil(qs.root1), 
                                                  (int)Math.floor(qs.root2)));
    }
}
