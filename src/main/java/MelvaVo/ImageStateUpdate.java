package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

/**
 * Posted by a viewing area when the selected point (the 3-D cursor: a position in a frame of
 * reference) moves, so that linked views can follow it.
 */
public final class ImageStateUpdate extends EventObject
{
    /** The point before the move; null when there was none. */
    public final ViewState previous;
    public final ViewState current;

    public ImageStateUpdate(ImageView view, ViewState previous, ViewState current)
    {
        super(view);
        this.previous = previous;
        this.current = current;
    }

    public final ImageView getView()
    {
        return (ImageView) getSource();
    }
}
