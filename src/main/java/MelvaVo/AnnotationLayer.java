package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The items drawn over one image view above the image (reference lines, the 3-D cursor, linked
 * views): it paints the visible ones and reports the screen areas to repaint when they change.
 */
public final class AnnotationLayer
{
    private final ImageView view;
    private final List items = new ArrayList();

    public AnnotationLayer(ImageView view)
    {
        this.view = view;
    }

    /** Adds an item; it starts following the events of the view's window. */
    public synchronized void addItem(SelectionTracker item)
    {
        items.add(item);
        // When the view is not yet in a SessionFrame window, the item is added without a listener.
        SessionFrame frame = frameOf();
        if (frame != null) {
            item.addListener(frame);
        }
    }

    /** Removes every item, which stop following the window's events. */
    public synchronized void removeAll()
    {
        // Without a SessionFrame window no listener is removed, but the list is still cleared.
        SessionFrame frame = frameOf();
        if (frame != null) {
            for (Iterator i = items.iterator(); i.hasNext(); ) {
                ((SelectionTracker) i.next()).removeListener(frame);
            }
        }
        items.clear();
    }

    /** The items, in drawing order. */
    public synchronized List getMarkers()
    {
        // A snapshot copy, so callers can iterate it while items are added or removed under the
        // lock.
        return Collections.unmodifiableList(new ArrayList(items));
    }

    /**
     * Paints the items over the image, each where it follows a viewport it accepts (an item's
     * isVisible only tells whether it changed since it was last painted).
     */
    public synchronized void draw(Graphics g)
    {
        ImageViewTransform transform = view.getDisplayState().geometry;
        Graphics2D g2 = (Graphics2D) g;
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            SelectionTracker item = (SelectionTracker) i.next();
            // Only items that accept their own selected viewport are painted; the others stay in
            // the list.
            if (item.accepts(item.selected)) {
                item.paint(g2, transform);
            }
        }
    }

    /** The screen areas the items need repainted. */
    public synchronized List<Rectangle> getHitRectangles()
    {
        ImageViewTransform transform = view.getDisplayState().geometry;
        List<Rectangle> rectangles = new ArrayList<Rectangle>();
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            Rectangle r = ((SelectionTracker) i.next()).getDirtyBounds(transform);
            // Items with nothing to repaint give null and are left out.
            if (r != null) {
                rectangles.add(r);
            }
        }
        return rectangles;
    }

    private SessionFrame frameOf()
    {
        // Null when the view has no window or its window is not a SessionFrame.
        java.awt.Window window = javax.swing.SwingUtilities.getWindowAncestor(view);
        return window instanceof SessionFrame ? (SessionFrame) window : null;
    }
}
