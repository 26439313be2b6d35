package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

/**
 * Posted when an image view's layout or transform changed, so that the linked series views can
 * follow it.
 */
public final class UpdateRequest extends EventObject
{
    public UpdateRequest(ImageView view)
    {
        super(view);
    }

    public final ImageView getView()
    {
        // The cast holds because the only constructor takes an ImageView as the source.
        return (ImageView) getSource();
    }
}
