package MelvaVo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A non-interactive annotation that only paints its shapes; it has no control points or results
 * and cannot be selected.
 */
public final class RenderableLayer extends Annotation {
    public List<GraphicShape> shapes;
    public DatasetSeries owner;

   /**
     * Creates a new instance of RenderableLayer.
     * @param point the initial control point.
     */
    public RenderableLayer(final Coordinate4D point) {
        setAnchor(point);
        setModified(true);
        shapes = new ArrayList();
    }

    /**
     * Copy constructor
     * @param o the object to copy from
     */
    private RenderableLayer(final RenderableLayer o) {
        super(o);

        shapes = new ArrayList();
        // Each shape is copied so the new layer does not share shape objects with the source.
        for (final Iterator i = o.shapes.iterator(); i.hasNext();) {
            final GraphicShape shape = (GraphicShape) i.next();
            addShape(shape.copy());
        }
    }

    /**
     * Adds a GraphicShape to the internal list of shapes.  This does not handle potentially necessary
     * coordinate translation for images from different series.
     * @param shape the shape to add
     */
    public void setOwner(final DatasetSeries series) {
        owner = series;
    }

    public void addShape(final GraphicShape shape) {
        shapes.add(shape);
    }

    /**
     * Gets the shapes managed by this RenderableLayer.
     * @return the list of shapes managed by this layer.  currently this list may itself be modified at will.
     */
    public List getShapes() {
        return shapes;
    }

    //ANNOTATION PROPERTIES
    public boolean isSelectable() { return false; }
    public void addControlPoint(final Coordinate4D inPoint) {
        throw new IllegalStateException("Cannot add new points to a RenderableLayer");
    }
    public void removeControlPoint(final Coordinate4D inCoord){}
    public void reset(){}
    /**
     * The copy shares no shapes with this layer, because the copy constructor copies each one.
     */
    public Annotation copy(){ return new RenderableLayer(this);}
    public void commit(){}

    /**
     * The context is not used; this returns the same deep copy as copy().
     */
    public RenderableLayer copyWithContext(final ImageViewTransform context) {
        return new RenderableLayer(this);
    }
    //PAINTING
    /**
     * The layer is its own graphic, so drawing it (Annotation.draw) paints its shapes.
     */
    public RenderableLayer createGraphic(final ImageViewTransform transform) {
        return this;
    }

    public void paintShapes(final Graphics2D graphics, final ImageViewTransform modelToView) {
        for (final Iterator i = shapes.iterator(); i.hasNext();) {
            final GraphicShape shape = (GraphicShape) i.next();
            // prepare runs before every shape so each one draws with the layer's graphics
            // settings.
            applyStyle(graphics);
            shape.draw(graphics, modelToView);
        }
    }

    /*
     * The bounds cover the whole viewport.
     */
    public Rectangle getBounds(final Graphics2D g, final ImageViewTransform viewer){
        final Dimension viewportSize = viewer.getViewportSize();
        // Sizes are truncated to int; the bounds start at the viewport origin whatever the shapes
        // cover.
        return new Rectangle(0, 0, (int) viewportSize.getWidth(), (int) viewportSize.getHeight());
    }

    /*
     * There are no control points in this layer.
     */
    public boolean isModified() { return false; }
    public boolean isEmpty(){ return false; }
    /**
     * Every handle type maps to the single initial point.
     */
    public Coordinate4D getControlPoint(final HandleType inType) { return anchor; }
    public HandleType getControlPointAt(final int inIndex) {
        throw new ArrayIndexOutOfBoundsException("No control points for RenderableLayer: index " + inIndex + " is not valid");
    }
    public int getControlPointCount() { return 0; }
    public Coordinate4D getNearestControlPoint(final Coordinate4D inPoint) { return anchor; }
    public boolean isNear(final Coordinate4D inPoint, final double inRadius) { return false; }

    /*
     * Results
     */
    public int getResultCount() { return 0; }
    public String getResultAt(final int inIndex) {
        throw new ArrayIndexOutOfBoundsException("No results for RenderableLayer: index " + inIndex + " is not valid");
    }
    public String getResultLabelAt(final int inIndex) {
        throw new ArrayIndexOutOfBoundsException("No results for RenderableLayer: index " + inIndex + " is not valid");
    }
    public double getResultValueAt(final int inIndex) {
        throw new ArrayIndexOutOfBoundsException("No results for RenderableLayer: index " + inIndex + " is not valid");
    }
}
