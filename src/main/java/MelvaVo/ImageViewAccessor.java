package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * Base of the mouse tools: reaches the state of the image view a tool works on.
 */
public abstract class ImageViewAccessor
{
    /** The viewport (image, geometry, window/level) the view shows. */
    public final ViewportModel getViewportModel(ImageView view)
    {
        // The view comes with each call; the accessor holds no view of its own.
        return view.getDisplayState();
    }
}
