package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Base of the annotations and measurements drawn over an image: a anchor in image coordinates,
 * handles that the mouse drags, drawing, bounds and hit tests, measurement values with their
 * units, a number label, and the commit/discard state of the owning annotation set.
 * Subclasses give the handles (getHandleCount, getHandle, getPoint), the way points are added and
 * dragged (addPoint, moveActivePoint), drawing (draw, getBounds) and their measurements.
 */
public abstract class Annotation
{
    /** No handle: the annotation is not being dragged. */
    public static final HandleType NO_HANDLE = new HandleType("none", HandleType.DEFAULT_GROUP);
    /** The whole annotation is dragged. */
    public static final HandleType MOVE_HANDLE = new HandleType("move", HandleType.DEFAULT_GROUP);
    /** The annotation is being created: the next points are still to be placed. */
    public static final HandleType NEW_HANDLE = new HandleType("new", HandleType.DEFAULT_GROUP);
    /** The outline of the annotation's text label, dragged to move the label. */
    public static final HandleType TEXT_OUTLINE_TYPE = new HandleType("text outline", HandleType.OUTLINE_KIND);

    public static final int STYLE_SOLID = 0;
    public static final int STYLE_DASHED = 1;

    /** The width of the lines of every annotation, shared. */
    private static float lineWidth = 1.0F;
    private static Color defaultSelectedPointColour = Color.RED;
    private static Color defaultSelectedToolColour = Color.YELLOW;
    private static Color defaultUnselectedToolColour = Color.GREEN;
    private static int nextIdentifier = 1;
    private static Font defaultFont;
    private static Color defaultColour;
    private static boolean defaultVisible = true;
    private static int defaultStyle = STYLE_SOLID;

    public Coordinate4D anchor;
    public HandleType activeHandle;
    public boolean preferred;
    public boolean highlighted;
    public AnnotationKey uid;
    public int style;
    public AnnotationSet annotationSet;
    /** Set while the annotation is attached to a view for editing its text. */
    public boolean attached;

    private String identifier;
    private boolean complete;
    protected boolean selected;
    private boolean selectable;
    private boolean saved;
    private boolean modified;
    private boolean visible;
    private boolean editable;
    private int number;
    private int order;
    private Color colour;
    private Font font;

    protected Annotation()
    {
        this.anchor = new Coordinate4D();
        this.activeHandle = NO_HANDLE;
        // Identifiers come from one shared counter, so each annotation gets a distinct one; the
        // third made is "3".
        this.identifier = String.valueOf(newIdentifier());
        this.uid = new AnnotationKey();
        // The order follows creation, so annotations sort in the order they were made.
        this.order = Integer.parseInt(identifier);
        this.selectable = true;
        this.visible = defaultVisible;
        this.editable = true;
        // Font, colour and style are taken from the defaults now; later default changes leave this
        // annotation as it is. A null colour means the selection colours are used.
        this.font = defaultFont;
        this.colour = defaultColour;
        this.style = defaultStyle;
    }

    /**
     * A copy gets a new identifier and uid but keeps the original's order. It is not saved, so it
     * can be discarded. It is in no annotation set and is not selected.
     */
    protected Annotation(Annotation other)
    {
        // The anchor is copied, so moving the copy leaves the original in place.
        this.anchor = new Coordinate4D(other.anchor);
        this.activeHandle = other.activeHandle;
        this.preferred = other.preferred;
        this.highlighted = other.highlighted;
        this.style = other.style;
        this.identifier = String.valueOf(newIdentifier());
        this.uid = new AnnotationKey();
        this.order = other.order;
        this.complete = other.complete;
        this.selectable = other.selectable;
        this.modified = other.modified;
        this.visible = other.visible;
        this.editable = other.editable;
        this.number = other.number;
        this.colour = other.colour;
        this.font = other.font;
    }

    /**
     * Synchronized so annotations made on different threads never share an identifier.
     */
    private static synchronized int newIdentifier()
    {
        return nextIdentifier++;
    }

    // ---------------------------------------------------------------- what subclasses give

    /** A copy that shares no mutable state with this annotation. */
    public abstract Annotation copy();

    public int getHandleCount()
    {
        return 0;
    }

    public HandleType getHandle(int index)
    {
        // Never reached by the loops here, since getHandleCount gives 0 by default.
        throw new IndexOutOfBoundsException("No handle " + index + " on " + this);
    }

    /** The image point of a handle; the anchor for the move handle and handles it lacks. */
    public Coordinate4D getPoint(HandleType handle)
    {
        return anchor;
    }

    /**
     * Places the next point while the annotation is being created; an annotation made of one
     * point is complete with it.
     */
    public void addPoint(Coordinate4D point)
    {
        // This default completes the annotation at its first point and switches to the move
        // handle, so later drags move it.
        if (isComplete()) {
            throw new IllegalStateException("Cannot add new points once the tool is complete");
        }
        setAnchor(point);
        setComplete(true);
        setActiveHandle(MOVE_HANDLE);
    }

    /** Drags the active handle to the point; the move handle moves the whole annotation. */
    public void moveActivePoint(Coordinate4D point)
    {
        // Other handles are left to subclasses; here they do nothing.
        if (activeHandle == MOVE_HANDLE || activeHandle == NEW_HANDLE) {
            moveTo(point);
        }
    }

    /** Whether the point lies on the body of the annotation (not on a handle). */
    public boolean isNear(Coordinate4D point, double tolerance)
    {
        // Strictly closer than the tolerance counts as near.
        return anchor.distance(point) < tolerance;
    }

    public void draw(Graphics2D g, ImageViewTransform transform)
    {
        applyStyle(g);
        createGraphic(transform).paintShapes(g, transform);
        drawHandles(g, activeHandle);
    }

    public Rectangle getBounds(Graphics2D g, ImageViewTransform transform)
    {
        Point2D p = transform.fromImageCoordinate(anchor);
        // With handle size 4 and line width 1 the margin is 9, giving a 19 by 19 box centred on
        // the anchor.
        int margin = (int) Math.ceil(getBaseHandleSize() * 2 + lineWidth);
        return new Rectangle((int) p.getX() - margin, (int) p.getY() - margin, 2 * margin + 1, 2 * margin + 1);
    }

    /** The shapes of this annotation, as written to presentation states. */
    public RenderableLayer createGraphic(ImageViewTransform transform)
    {
        RenderableLayer layer = new RenderableLayer(anchor);
        layer.setStyle(style);
        return layer;
    }

    // ---------------------------------------------------------------- measurements and labels

    /** Number of measurement lines shown for this annotation. */
    public int getLineCount()
    {
        return 0;
    }

    public String getLabel(int index)
    {
        validateIndex(index);
        return "";
    }

    /** The value of a measurement line, NaN when the line shows only its label. */
    public double getMeasurement(int index)
    {
        validateIndex(index);
        return Double.NaN;
    }

    public String getMeasurementUnit(int index)
    {
        validateIndex(index);
        return "";
    }

    public String getResultLabel()
    {
        StringBuffer buffer = new StringBuffer();
        OverlayTextFormatter formatter = new OverlayTextFormatter();
        for (java.util.Iterator i = formatter.buildLines(this).iterator(); i.hasNext(); ) {
            // Lines are separated by newlines, with none at the end.
            if (buffer.length() > 0) {
                buffer.append('\n');
            }
            buffer.append(i.next());
        }
        return buffer.toString();
    }

    public boolean isMeasurement()
    {
        return getLineCount() > 0;
    }

    protected void validateIndex(int index)
    {
        // With no measurement lines every index throws.
        if (index < 0 || index >= getLineCount()) {
            throw new IndexOutOfBoundsException("No measurement " + index + " on " + getName());
        }
    }

    /** Refreshes the text of a label before it is read; annotations with live text override it. */
    protected void updateLabel(int index)
    {
    }

    // ---------------------------------------------------------------- handles and moving

    public void setActiveHandle(HandleType handle)
    {
        this.activeHandle = handle;
    }

    public HandleType getActiveHandle()
    {
        return activeHandle;
    }

    public void setAnchor(Coordinate4D point)
    {
        // Stored as a copy, so later changes to the caller's point do not move the annotation.
        this.anchor = new Coordinate4D(point);
    }

    public Coordinate4D getAnchorCopy()
    {
        return new Coordinate4D(anchor);
    }

    /** Moves the whole annotation so that its anchor is the point. */
    public void moveTo(Coordinate4D point)
    {
        setAnchor(point);
        setModified(true);
    }

    /** The mouse went down on the given handle: it becomes active and follows the point. */
    public void dragHandle(HandleType handle, Coordinate4D point)
    {
        setActiveHandle(handle);
        moveActivePoint(point);
    }

    /**
     * The handle under the point: a handle within the tolerance, else the move handle when the
     * point lies on the body, else NO_HANDLE.
     */
    public HandleType hitTest(Coordinate4D point, double tolerance)
    {
        // Hidden or unselectable annotations are never hit.
        if (!isSelectable() || !isVisible()) {
            return NO_HANDLE;
        }
        // Handles are tested only on a selected annotation; the first one within the tolerance
        // wins, in handle order.
        if (isSelected()) {
            for (int i = 0; i < getHandleCount(); i++) {
                HandleType handle = getHandle(i);
                Coordinate4D p = getPoint(handle);
                // A handle with no point is skipped.
                if (p != null && p.distance(point) < tolerance) {
                    return handle;
                }
            }
        }
        return isNear(point, tolerance) ? MOVE_HANDLE : NO_HANDLE;
    }

    /**
     * A tool that makes other annotations (the volume of interest tool makes polygons) is told
     * when the one it made becomes active; other annotations ignore it.
     */
    public void setChildActive(boolean active)
    {
    }

    /** Whether the annotation has been placed in the annotation set of an image. */
    public boolean isPlaced()
    {
        return annotationSet != null;
    }

    /** Whether creation has ended: the annotation is complete and no handle is dragged. */
    public boolean hasEnded()
    {
        return isComplete() && activeHandle != NEW_HANDLE;
    }

    // ---------------------------------------------------------------- drawing helpers

    private static double baseHandleSize = 4.0D;

    /** Half the size of a handle square, in screen pixels. */
    public static double getBaseHandleSize()
    {
        return baseHandleSize;
    }

    public static void setBaseHandleSize(double size)
    {
        baseHandleSize = size;
    }

    public Paint getHighlightPaint()
    {
        return highlighted ? defaultSelectedPointColour : getToolColour();
    }

    public Color getToolColour()
    {
        if (colour != null) {
            return colour;
        }
        // An explicit colour overrides both selection colours.
        return selected ? defaultSelectedToolColour : defaultUnselectedToolColour;
    }

    public void applyStyle(Graphics2D g)
    {
        g.setColor(getToolColour());
        if (font != null) {
            g.setFont(font);
        }
        if (style == STYLE_DASHED) {
            // Dashes are 4 pixels on and 4 off, starting with a dash.
            g.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F,
                new float[] { 4.0F, 4.0F }, 0.0F));
        } else {
            g.setStroke(new BasicStroke(lineWidth));
        }
    }

    /** Draws the handles of a selected annotation; the active one in the point colour. */
    public void drawHandles(Graphics2D g, HandleType active)
    {
        // Handles need the set's transform, so an unplaced annotation draws none.
        if (!selected || annotationSet == null) {
            return;
        }
        ImageViewTransform transform = annotationSet.getTransform();
        if (transform == null) {
            return;
        }
        // The caller's colour is restored afterwards.
        Color old = g.getColor();
        for (int i = 0; i < getHandleCount(); i++) {
            HandleType handle = getHandle(i);
            g.setColor(handle == active ? defaultSelectedPointColour : getToolColour());
            drawHandleAt(g, transform.fromImageCoordinate(getPoint(handle)));
        }
        g.setColor(old);
    }

    /** Sets the colour of a handle: the active handle in the point colour. */
    protected void drawHandle(Graphics2D g, HandleType handle)
    {
        // Only the colour is set; nothing is drawn.
        g.setColor(handle == activeHandle ? defaultSelectedPointColour : getToolColour());
    }

    protected void drawHandleAt(Graphics2D g, Point2D p)
    {
        double size = getBaseHandleSize();
        // A square of side twice the size, 8 pixels with the default size 4.
        g.draw(new Rectangle2D.Double(p.getX() - size, p.getY() - size, 2 * size, 2 * size));
    }

    /** Paints the annotation if it is visible. */
    public void paint(Graphics2D g, ImageViewTransform transform)
    {
        if (visible) {
            draw(g, transform);
        }
    }

    /** Repaints the area of the annotation in the view; drawActive repaints the whole view. */
    public void draw(ImageView view, boolean drawActive)
    {
        // Without a transform the bounds cannot be worked out, so the whole view is repainted.
        if (drawActive || annotationSet == null || annotationSet.getTransform() == null) {
            view.repaint();
            return;
        }
        // getGraphics gives null while the view is not displayable.
        Graphics2D g = (Graphics2D) view.getGraphics();
        if (g == null) {
            view.repaint();
            return;
        }
        try {
            Rectangle bounds = getBounds(g, annotationSet.getTransform());
            view.repaint(bounds);
        } finally {
            // The context from getGraphics is a new one, so it is disposed here.
            g.dispose();
        }
    }

    public static Rectangle2D copyRectangle(Rectangle2D r)
    {
        // Cloned so changes by the caller do not reach the source rectangle.
        return r == null ? null : (Rectangle2D) r.clone();
    }

    /** The rectangle spanned by two corners, in any order. */
    public static Rectangle toRectangle(double x1, double y1, double x2, double y2)
    {
        // For example, (5.5, 2) and (1.2, 7.5) give x 1, y 2, width ceil(4.3) = 5 and height
        // ceil(5.5) = 6.
        double left = Math.min(x1, x2);
        double top = Math.min(y1, y2);
        return new Rectangle((int) Math.floor(left), (int) Math.floor(top),
            (int) Math.ceil(Math.max(x1, x2) - left), (int) Math.ceil(Math.max(y1, y2) - top));
    }

    // ---------------------------------------------------------------- state in the annotation set

    /** The name of its label: its number among the image's measurements. */
    public String getName()
    {
        // Gives "0" until setNumber is called.
        return String.valueOf(number);
    }

    public Annotation duplicate()
    {
        return copy();
    }

    /** Attaches a new annotation to the view it was made in; only text annotations take its keys. */
    public void attach(ImageView view, boolean active)
    {
    }

    public void attachTo(AnnotationSet set)
    {
        this.annotationSet = set;
    }

    public void detach()
    {
        this.annotationSet = null;
    }

    public boolean isComplete()
    {
        return complete;
    }

    public void setComplete(boolean complete)
    {
        this.complete = complete;
    }

    public boolean isValid()
    {
        return anchor != null;
    }

    /**
     * Whether the annotation may be added to a view's annotations now; a placeholder, a finished
     * polygon trace or a dismissed notice is not.
     */
    public boolean isReady()
    {
        return isValid();
    }

    public boolean isSelectable()
    {
        return selectable;
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        setSelected(selected, false);
    }

    /** Selects or deselects; a deselected annotation drops its active handle. */
    public void setSelected(boolean selected, boolean repaint)
    {
        this.selected = selected;
        // An annotation still being created keeps its handle, so creation can go on after
        // deselection.
        if (!selected && complete) {
            activeHandle = NO_HANDLE;
        }
    }

    /** Ends a drag: the annotation keeps its place and no handle stays active. */
    public void reset()
    {
        if (complete) {
            activeHandle = NO_HANDLE;
        }
    }

    /** Marks the annotation as kept (saved with the image). */
    public void commit()
    {
        // Committing also clears the modified flag.
        this.saved = true;
        this.modified = false;
    }

    public boolean isSaved()
    {
        return saved;
    }

    /** Only annotations not yet saved may be discarded by a release. */
    public boolean canDiscard()
    {
        return !saved;
    }

    public boolean isModified()
    {
        return modified;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    /** Whether the annotation's text is being edited in a view. */
    public boolean isEditing()
    {
        return attached;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    /** A global annotation belongs to the whole series, not to one image. */
    public boolean isGlobal()
    {
        return false;
    }

    /** Whether the annotation carries a number label (measurements do). */
    public boolean hasNumber()
    {
        // Only annotations with measurement lines are numbered by default.
        return isMeasurement();
    }

    public int getNumber()
    {
        return number;
    }

    public void setNumber(int number)
    {
        this.number = number;
    }

    public int getOrder()
    {
        return order;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void setStyle(int style)
    {
        this.style = style;
    }

    public void setColour(Color colour)
    {
        this.colour = colour;
    }

    public void setFont(Font font)
    {
        this.font = font;
    }

    public Font getFont()
    {
        return font;
    }

    public static float getLineWidth()
    {
        return lineWidth;
    }

    public static void setLineWidth(float width)
    {
        lineWidth = width;
    }

    /** The user's annotation settings, which new annotations take. */
    public static void setDefaultFont(Font font)
    {
        defaultFont = font;
    }

    public static void setDefaultColour(Color colour)
    {
        defaultColour = colour;
    }

    public static void setDefaultVisible(boolean visible)
    {
        defaultVisible = visible;
    }

    public static void setDefaultStyle(int style)
    {
        defaultStyle = style;
    }

    /** The user's line thickness: the width annotations are drawn with. */
    public static void setDefaultLineThickness(float thickness)
    {
        // Sets the same shared width as setLineWidth; this changes every annotation, existing ones
        // included.
        lineWidth = thickness;
    }

    public static void setDefaultSelectedPointColour(Color c)
    {
        defaultSelectedPointColour = c;
    }

    public static void setDefaultSelectedToolColour(Color c)
    {
        defaultSelectedToolColour = c;
    }

    public static void setDefaultUnselectedToolColour(Color c)
    {
        defaultUnselectedToolColour = c;
    }
}
