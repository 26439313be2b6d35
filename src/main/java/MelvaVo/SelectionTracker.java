package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * An item drawn over one image view (in its AnnotationLayer) that follows another image: the
 * selected one, or the one the mouse is in (reference lines, the 3-D cursor, linked views). It
 * keeps the view it is drawn in and the viewport it currently follows.
 */
public abstract class SelectionTracker
{
    /** The view the item is drawn in. */
    public final ImageView view;
    /** The viewport the item follows, null until one is chosen. */
    public ViewportModel selected;

    protected SelectionTracker(ImageView view)
    {
        this.view = view;
    }

    /** Whether the item can follow that viewport. */
    public abstract boolean accepts(ViewportModel viewport);

    public abstract void paint(Graphics2D g2, ImageViewTransform transform);

    /** The screen area the item covers now. */
    public abstract Rectangle getBounds(ImageViewTransform transform);

    /** The screen area to repaint for the item, its old and new places. */
    public abstract Rectangle getDirtyBounds(ImageViewTransform transform);

    /** Whether what the item draws changed since it was last painted. */
    public abstract boolean isVisible();

    /** Starts following the frame's events. */
    public abstract void addListener(SessionFrame frame);

    public abstract void removeListener(SessionFrame frame);

    /** The viewport of the view the item is drawn in. */
    public final ViewportModel getViewedImage()
    {
        // Compared with the followed viewport by the study and group checks below.
        return view.getDisplayState();
    }

    public final void setCurrent(ViewportModel viewport)
    {
        // Null stops following any viewport.
        this.selected = viewport;
    }

    /** Whether the viewport shows a series of the study the view shows. */
    public final boolean isSameStudy(ViewportModel viewport)
    {
        ViewportModel own = getViewedImage();
        // A view or viewport with no image is never in the same study.
        if (!own.isImageAvailable() || !viewport.isImageAvailable()) {
            return false;
        }
        String uid = own.getSeries().getSeriesHeader().getStudyInstanceUid();
        // A null study UID never matches, even another null.
        return uid != null && uid.equals(viewport.getSeries().getSeriesHeader().getStudyInstanceUid());
    }

    /** Whether the viewport's series shares the view's frame of reference (same patient space). */
    public final boolean isSameGroup(ViewportModel viewport)
    {
        ViewportModel own = getViewedImage();
        if (!own.isImageAvailable() || !viewport.isImageAvailable()) {
            return false;
        }
        FrameOfReference frame = own.getSeries().getPresentation();
        // Likewise, a missing frame of reference never matches.
        return frame != null && frame.equals(viewport.getSeries().getPresentation());
    }

    /** Whether the event's view is in the same window as the view the item is drawn in. */
    public final boolean isSameViewer(ImageView viewer)
    {
        // Windows are compared by identity; two views with no window ancestor both give null and
        // count as the same viewer.
        return viewer != null
            && javax.swing.SwingUtilities.getWindowAncestor(viewer) == javax.swing.SwingUtilities.getWindowAncestor(view);
    }
}
