/*
 * A contract for a view's coordinate mapping: a size check and the current size, forward and
 * inverse point mapping, and point snapping and offsetting.
 */
package MelvaVo;

import java.awt.Dimension;
import java.awt.geom.Point2D;

public interface ViewTransform {
    boolean isSizeSupported(Dimension size);

    Dimension getSize();

    Point2D mapForward(Point2D point);

    Point2D mapInverse(Point2D point);

    Point2D snapPoint(Point2D point);

    Point2D offsetPoint(Point2D point);
}
