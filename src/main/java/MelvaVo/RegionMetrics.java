package MelvaVo;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The pixels of a polygonal region: for each image row the column ranges whose pixel centres lie
 * inside the region (even-odd rule over all of its polygons).
 */
public final class RegionMetrics
{
    private RegionMetrics()
    {
    }

    public static ImageListSource createSource(final PolygonGraphic region)
    {
        return new ImageListSource() {
            public IndexRange getRoot()
            {
                // Rows whose centre lies between the lowest and the highest point.
                java.awt.geom.Rectangle2D bounds = region.getRectangle();
                // Example: bounds from y 2.5 to 7.0 give rows 3 to 7.
                return new IndexRange((int) Math.ceil(bounds.getMinY()), (int) Math.floor(bounds.getMaxY()));
            }

            public List getItems(int row)
            {
                List crossings = new ArrayList();
                for (Iterator p = region.getPolygons().iterator(); p.hasNext(); ) {
                    List points = (List) p.next();
                    for (int i = 0; i < points.size(); i++) {
                        Point2D a = (Point2D) points.get(i);
                        Point2D b = (Point2D) points.get((i + 1) % points.size());
                        // Half-open in y, so a vertex shared by two edges is counted once.
                        if ((a.getY() <= row && row < b.getY()) || (b.getY() <= row && row < a.getY())) {
                            // b.y - a.y is never zero here: the half-open test excludes horizontal
                            // edges.
                            double x = a.getX() + (row - a.getY()) * (b.getX() - a.getX()) / (b.getY() - a.getY());
                            crossings.add(new Double(x));
                        }
                    }
                }
                // Sorted crossings pair up as enter and leave, as the even-odd rule needs.
                Collections.sort(crossings);
                List ranges = new ArrayList();
                // An odd trailing crossing is ignored.
                for (int i = 0; i + 1 < crossings.size(); i += 2) {
                    // Columns whose centre lies between two crossings: 2.3 and 5.0 give columns 3
                    // to 5.
                    int first = (int) Math.ceil(((Double) crossings.get(i)).doubleValue());
                    int last = (int) Math.floor(((Double) crossings.get(i + 1)).doubleValue());
                    // A span that holds no pixel centre, such as 2.3 to 2.8, gives no range.
                    if (first <= last) {
                        ranges.add(new IndexRange(first, last));
                    }
                }
                return ranges;
            }
        };
    }
}
