/*
 * Lays out a container's children in a single horizontal row of equal-width cells, sized from the
 * visible area of the enclosing scroll pane. preferredLayoutSize first requires the nearest
 * Scrollable ancestor to track its height and not its width. Without a JScrollPane ancestor it
 * falls back to the grid superclass's size. layoutContainer divides that preferred width evenly
 * among the children. The Class objects used for the ancestor searches are loaded on first use and
 * cached in static fields.
 */
package MelvaVo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

public final class ThumbnailLayoutSpec extends GridLayoutSpec
{
    /**
     * Creates a new Thumbnail layout.
     */
    public ThumbnailLayoutSpec(final int spread)
    {
        super(1, spread);
    }

    public final void layoutContainer(final Container container)
    {
        final Dimension layout = preferredLayoutSize(container);
        final Component[] components = container.getComponents();
        // Uses integer division, so 1000 pixels over 3 children gives 333-pixel cells with 1 pixel
        // left over; Math.max prevents division by zero when the container is empty.
        final int width = layout.width / Math.max(1, components.length);

        for (int i = 0; i < components.length; i++)
        {
            components[i].setSize(width, layout.height);
            components[i].setLocation(width*i, 0);
        }
    }

    public final Dimension preferredLayoutSize(final Container container)
    {
        // A Scrollable that tracks viewport width would scroll vertically, which this row layout
        // does not handle.
        if (tracksViewportWidth(container))
        {
            throw new IllegalStateException("This layout doesn't know how to deal with vertical thumbnails.");
        }

        final JScrollPane scrollPane = (JScrollPane)SwingUtilities.getAncestorOfClass((scrollPaneClass == null) ? (scrollPaneClass = loadClass("javax.swing.JScrollPane")) : scrollPaneClass, container);

        if (scrollPane == null)
        {
            return super.preferredLayoutSize(container);
        }

        int scrollSize = 0;
        boolean scrollVisible = false;

        if (scrollPane.getHorizontalScrollBar() != null)
        {
            scrollSize = scrollPane.getHorizontalScrollBar().getSize().height;
            scrollVisible = scrollPane.getHorizontalScrollBar().isVisible();
        }

        final Rectangle view = scrollPane.getViewport().getViewRect();
        // Adds back the horizontal bar's height when it is visible, so spaceHeight is the viewport
        // height plus the bar.
        final int spaceHeight = view.height + (scrollVisible ? scrollSize : 0);
        final int ncomps = Math.max(1, container.getComponentCount());
        final int width = (view.width / ncomps);
        final int squareHeight = width + scrollSize;

        // For a 600x190 view, 3 children and a visible 15-pixel bar: spaceHeight is 205, width is
        // 200 and squareHeight is 215. Since 205 <= 215 and 205 > 200, the result is 600x205.
        if (spaceHeight <= squareHeight && spaceHeight > width)
        {
            return new Dimension(width*ncomps, spaceHeight);
        }
        else if (spaceHeight > squareHeight)
        {
            // With more height than a square cell needs, cells become squares as tall as the view.
            // For a 600x400 view with a visible 15-pixel bar and 3 children, this gives 1200x400,
            // wider than the view, so the row scrolls horizontally.
            return newDimension(view.height - (scrollVisible ? 0 : scrollSize), ncomps);
        }
        else
        {
            // Reached when spaceHeight is at most width, so each cell becomes a square of
            // spaceHeight pixels.
            return newDimension(spaceHeight, ncomps);
        }
    }

    private static boolean tracksViewportWidth(final Component component)
    {
        final Scrollable scrollable = (Scrollable)SwingUtilities.getAncestorOfClass((scrollableClass == null) ? (scrollableClass = loadClass("javax.swing.Scrollable")) : scrollableClass, component);

        if (scrollable == null)
        {
            return false;
        }
        else if (scrollable.getScrollableTracksViewportWidth() ^
                 scrollable.getScrollableTracksViewportHeight())
        {
            return scrollable.getScrollableTracksViewportWidth();
        }
        else
        {
            throw new IllegalStateException("Scrollable must track either the height xor the width to use this layout.");
        }
    }

    private static Dimension newDimension(final int size, int cols)
    {
        // A zero column count is treated as one column, so the result is a single square.
        if (cols == 0) cols = 1;
        return new Dimension(size*cols, size);
    }

    public final boolean equals(final Object object)
    {
        if (object instanceof ThumbnailLayoutSpec)
        {
            final ThumbnailLayoutSpec that = (ThumbnailLayoutSpec)object;
            return super.equals(that);
        }

        return false;
    }

    public final String getName()
    {
        return "Thumbnail Layout";
    }

    public final Icon getIcon()
    {
        return null;
    }

    /**
     * Loads a class, rethrowing a missing class as an unchecked error.
     */

    private static Class loadClass(final String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Rethrows a missing class as an unchecked error, keeping the ClassNotFoundException
            // as its cause.
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }

    public static Class scrollPaneClass = null;
    public static Class scrollableClass = null;
}
