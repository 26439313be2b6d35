/*
 * Paints a shadowed ScaleRuler over an image view. It is scaled by how far fixed view-space points
 * land apart in image coordinates, multiplied by the viewer's zoom. getRegion returns the ruler's
 * bounds for the viewport size. paint draws only after setSize has supplied a size and while the
 * viewer shows scales.
 */
package MelvaVo;

import com.syrobex.lib.dcmtojpeg.ScaleRuler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

public final class ScaleRulerOverlay implements ViewElementPainter {

    /**
     * Sample points 1000 view units from the origin along x and y. The scale methods measure how
     * far apart these land in image coordinates.
     */
    private static final Point2D ORIGIN = new Point2D.Double(0.0, 0.0);
    private static final Point2D RIGHT_POINT = new Point2D.Double(1000.0, 0.0);
    private static final Point2D TOP_POINT = new Point2D.Double(0.0, 1000.0);
    private ScaleRuler ruler;
    /**
     * Null until setSize is called. paint skips drawing while it is null.
     */
    public Dimension size;

    public ScaleRulerOverlay(ScaleRuler.Axis axis, Color color, double pixelSpacing) {
        ruler = new ScaleRuler(ScaleRuler.RulerStyle.SHADOWED, axis, color, pixelSpacing);
    }

    public final void setSize(Dimension size) {
        this.size = size;
    }

    public final void setColor(Color color) {
        ruler.setColor(color);
    }

    public final void setMargin(int margin) {
        ruler.setMargin(margin);
    }

    public final Rectangle getRegion(ImageViewTransform transform) {
        // The bounds use the transform's viewport size, while paint draws with the size field; the
        // two can differ.
        return ruler.getBoundingBox(transform.getViewportSize().width, transform.getViewportSize().height, computeXScale(transform), computeYScale(transform));
    }

    public final void paint(Graphics2D g, ImageViewTransform transform) {
        if (size != null && transform.viewer.isScaleVisible()) {
            double scaleX = computeXScale(transform);
            double scaleY = computeYScale(transform);
            ruler.drawScales(g, (int) size.getWidth(), (int) size.getHeight(), scaleX, scaleY);
        }
    }

    private static double computeXScale(ImageViewTransform transform) {
        Coordinate4D p1 = transform.toImageCoordinate(ORIGIN);
        Coordinate4D p2 = transform.toImageCoordinate(RIGHT_POINT);
        // Example: if 1000 view units map to 250 image units, 1 / (1000 / 250) = 0.25, and a zoom
        // of 2.0 gives a scale of 0.5.
        return (1.0 / (RIGHT_POINT.getX() / p1.distance(p2))) * transform.viewer.getZoom();
    }

    private static double computeYScale(ImageViewTransform transform) {
        Coordinate4D p1 = transform.toImageCoordinate(ORIGIN);
        Coordinate4D p2 = transform.toImageCoordinate(TOP_POINT);
        return (1.0 / (TOP_POINT.getY() / p1.distance(p2))) * transform.viewer.getZoom();
    }

}
