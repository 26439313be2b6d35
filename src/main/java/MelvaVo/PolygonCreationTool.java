/*
 * Collects the vertices of a polygon being drawn on an image. The first point is the anchor;
 * moveActivePoint appends more points while the tool is incomplete, and addPoint appends a final
 * point and completes it. Completion hands the point list to the overlay callback and refreshes
 * the owning annotation set. Painting maps the points to view coordinates as a one-pixel polyline.
 * The measurement and handle overrides report nothing, so the tool never shows up as a measurable
 * or editable annotation.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.Transformer;

public final class PolygonCreationTool extends Annotation {
    private final List points = new ArrayList();
    private final VolumeCallback overlay;
    private final Annotation parentTool;

    /**
     * The target point is both the anchor and the first vertex. moveActivePoint accepts points
     * only while NEW_HANDLE is active.
     */
    public PolygonCreationTool(Coordinate4D targetPoint, VolumeCallback overlay, Annotation parentTool) {
        super.setAnchor(targetPoint);
        this.appendPoint(targetPoint);
        super.setActiveHandle(NEW_HANDLE);
        this.parentTool = parentTool;
        this.overlay = overlay;
    }

    /**
     * Selecting tells the parent tool a child is active, and deselecting clears that flag; without
     * a parent neither case does anything.
     */
    public final void setSelected(boolean selected, boolean focused) {
        super.setSelected(selected, focused);
        if(selected) {
            this.notifyParent();
        } else if(this.parentTool != null) {
            this.parentTool.setChildActive(false);
        }
    }

    private void notifyParent() {
        if(this.parentTool != null) {
            this.parentTool.setChildActive(true);
        }
    }

    /**
     * True while the polygon is not yet complete.
     */
    public final boolean isReady() {
        if(!super.isComplete()) {
            return true;
        }

        return false;
    }

    /**
     * Appends the point and completes the polygon at once through finishPolygon.
     */
    public final void addPoint(Coordinate4D coord) {
        this.appendPoint(coord);
        this.finishPolygon();
    }

    /**
     * Appends rather than moves, so each call adds one more vertex. A different active handle is
     * ignored silently, and once the polygon is complete the call throws IllegalStateException.
     */
    public final void moveActivePoint(Coordinate4D coord) {
        if(super.activeHandle != NEW_HANDLE) {
            return;
        }

        if(super.isComplete()) {
            String message = "Cannot set a control coordinate on a complete " +
                             "PolygonalCreationTool";

            throw new IllegalStateException(message);
        }

        this.appendPoint(coord);
    }

    public final RenderableLayer createGraphic(ImageViewTransform transform) {
        RenderableLayer layer = new RenderableLayer(super.anchor);
        List transformedPoints = CollectionUtilities.collect(this.points, this.createPointTransformer(transform));
        Polyline polyline = new Polyline(transformedPoints.size() + 1);

        for(Point2D p : (List<Point2D>)transformedPoints) {
            polyline.addPoint(p);
        }

        layer.addShape(polyline);
        layer.setStyle(super.style);
        return layer;
    }

    /**
     * Line width is a shared static value, so it is set to 1 only for this paint, and the finally
     * block restores the previous width even if painting throws.
     */
    public final void paint(Graphics2D graphics, ImageViewTransform transform) {
        float lineWidth = Annotation.getLineWidth();
        try {
            Annotation.setLineWidth(1.0F);
            this.createGraphic(transform).paintShapes(graphics, transform);
        } finally {
            Annotation.setLineWidth(lineWidth);
        }

    }

    private Coordinate4D getAnchor() {
        return super.anchor;
    }

    /**
     * Takes the min and max of all points in view coordinates; for example, points mapping to
     * (2,5) and (8,1) give the box from (2,1) to (8,5). The constructor always adds the anchor, so
     * the loop sees at least one point.
     */
    public final Rectangle getBounds(Graphics2D graphics, ImageViewTransform transform) {
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;

        for(Coordinate4D c : (List<Coordinate4D>)this.points) {
            Point2D point = transform.fromImageCoordinate(c);
            maxX = Math.max(maxX, point.getX());
            maxY = Math.max(maxY, point.getY());
            minX = Math.min(minX, point.getX());
            minY = Math.min(minY, point.getY());
        }

        return toRectangle(minX, minY, maxX, maxY);
    }

    public final Coordinate4D getPoint(HandleType handle) {
        return super.anchor;
    }

    /**
     * The handle, line, label and measurement overrides below return neutral values.
     */
    public final HandleType getHandle(int index) {
        return NEW_HANDLE;
    }

    public final int getHandleCount() {
        return 0;
    }

    public final boolean isNear(Coordinate4D coord, double delta) {
        return false;
    }

    public final int getLineCount() {
        return 0;
    }

    public final String getLabel(int index) {
        return "";
    }

    public final String getMeasurementUnit(int index) {
        return "";
    }

    public final double getMeasurement(int index) {
        return 0.0D;
    }

    public final Coordinate4D snap(Coordinate4D coord) {
        return coord;
    }

    public final boolean isMeasurable() {
        return false;
    }

    public final Annotation copy() {
        throw new UnsupportedOperationException();
    }

    public final void onDeselect() {}
    public final void onSelect() {}
    public final boolean isValid() { return false; }

    /**
     * Marks the polygon complete before the callback sees it, then passes the point list itself,
     * the parent tool and the annotation set. annotationSet must be assigned by then, or
     * set.refresh() throws NullPointerException.
     */
    private void finishPolygon() {
        super.setComplete(true);
        AnnotationSet set = this.annotationSet;
        this.overlay.onVolumeReady(this.points, this.parentTool, set);
        set.refresh();
    }

    private void appendPoint(Coordinate4D coord) {
        this.points.add(coord);
    }

    /**
     * Maps each Coordinate4D to its view-space point with the given transform, for use by
     * CollectionUtilities.collect.
     */
    private Transformer createPointTransformer(ImageViewTransform transform) {

        return new Transformer() {
            private PolygonCreationTool tool;

            public final Object transform(Object o) {
                return transform.toImageViewPoint((Coordinate4D) o);
            }
        };
    }
}
