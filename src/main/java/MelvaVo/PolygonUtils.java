/*
 * Converts lists of points into java.awt.geom.Area shapes and back, so polygons can be merged,
 * unioned or subtracted with Area geometry and returned as lists of points. Caller transformers
 * convert between the caller's point objects and Point2D on the way in and out. toArea builds one
 * non-zero-winding path, and toPolygons reads the area's outline back one closed polygon at a
 * time.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Transformer;

/**
 * Utilities for working with polygons.
 *
 */
public class PolygonUtils {

    /**
     * polygons holds the points of a single polygon: innerTransformer must turn each one into a
     * Point2D, and the result is wrapped as one polygon for toArea. The resulting outline may
     * split into several polygons, each of which is mapped point by point with outerTransformer.
     */
    public final List transformPolygons(List polygons, Transformer innerTransformer,
            Transformer outerTransformer) {

        // Transform the points of the polygon so it can be turned into an
        // Area.

        List awtPolygons = CollectionUtilities.collect(polygons, innerTransformer);

        Area area = toArea(Collections.singletonList(awtPolygons));

        // Extract each polygon and convert back to list of points for each
        // polygon.
        return CollectionUtilities.collect(toPolygons(area), collectingTransformer(outerTransformer));
    }

    /**
     * When union is true the second set is added to the first; otherwise it is cut out of the
     * first.
     */
    public final List combinePolygons(List list1, Transformer transformer1, List list2,
            Transformer transformer2, Transformer transformer3, boolean union) {

        // Each list holds polygons; every polygon is mapped point by point to Point2D and added to
        // one path.
        Area area = toArea(CollectionUtilities.collect(list1, collectingTransformer(transformer1)));

        Area area1 = toArea(CollectionUtilities.collect(list2, collectingTransformer(transformer2)));
        if (union) {
            area.add(area1);
        } else {
            area.subtract(area1);
        }

        return CollectionUtilities.collect(toPolygons(area), collectingTransformer(transformer3));
    }

    /**
     * Lifts a per-point transformer to one that maps a whole collection of points and returns the
     * collected list.
     */
    public static Transformer collectingTransformer(final Transformer nestedTransformer) {
        Transformer innerTransformer = new Transformer() {
            public final Object transform(Object obj) {
                return CollectionUtilities.collect((Collection) obj, nestedTransformer);
            }
        };
        return innerTransformer;
    }

    /**
     * Each inner list is one polygon, and an empty inner list adds nothing; at least one list is
     * asserted when assertions are enabled.
     */
    public static Area toArea(List polygons) {
        assert polygons.size() > 0;

        // Under non-zero winding, points covered by overlapping polygons wound the same way stay
        // filled.
        GeneralPath polygon = new GeneralPath(GeneralPath.WIND_NON_ZERO);

        for (Iterator iterPolygons = polygons.iterator(); iterPolygons.hasNext();) {
            List points = (List) iterPolygons.next();

            for (int i = 0; i < points.size(); i++) {
                Point2D point = (Point2D) points.get(i);
                float x = (float) point.getX();
                float y = (float) point.getY();

                if (i == 0) {
                    polygon.moveTo(x, y);
                } else {
                    polygon.lineTo(x, y);
                }
            }

            if (!points.isEmpty()) {
                // Closing makes each polygon a separate closed subpath.
                polygon.closePath();
            }
        }

        return new Area(polygon);
    }

    private List toPolygons(Area area) {
        List polygons = new ArrayList();
        // A null transform reads the area in its own coordinates.
        PathIterator pathIterator = area.getPathIterator(null);
        while (!pathIterator.isDone()) {
            List polygon = readPolygon(pathIterator);
            // readPolygon returns null once the iterator ends without a closed polygon.
            if (polygon != null) {
                polygons.add(polygon);
            }
        }
        return polygons;
    }

    private static List readPolygon(PathIterator pathIterator) {
        List polygon = null;
        while (!pathIterator.isDone()) {
            // currentSegment fills up to six coordinates; only the first point is read, since
            // moves and lines carry one point each.
            double[] coords = new double[6];
            int type = pathIterator.currentSegment(coords);
            double x = coords[0];
            double y = coords[1];

            switch (type) {
                case PathIterator.SEG_MOVETO:
                    // A second MOVETO before SEG_CLOSE means the previous polygon was left open.
                    if (polygon != null) {
                        throw new IllegalStateException("Unclosed polygon");
                    }
                    polygon = new ArrayList();
                    polygon.add(new Point2D.Double(x, y));
                    pathIterator.next();
                    break;
                case PathIterator.SEG_LINETO:
                    polygon.add(new Point2D.Double(x, y));
                    pathIterator.next();
                    break;
                case PathIterator.SEG_CLOSE:
                    pathIterator.next();
                    // The CLOSE segment adds no point, so the first point is not repeated at the
                    // end.
                    return polygon;
                default:
                    // Can't handle curves.
                    throw new IllegalStateException("Unexpected segment type " + type);
            }
        }
        return null;
    }

}
