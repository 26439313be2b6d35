package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * Whether cine (playing the images of a series one after another) is offered for a view: it
 * needs a view showing an image of a stack of more than one image.
 */
public final class CineSupport
{
    private CineSupport()
    {
    }

    public static boolean isSupported(ImageView view)
    {
        // The null checks short-circuit, so the state calls run only on a view that has a
        // presentation.
        return view != null && view.presentation != null
            && view.getDisplayState().isImageAvailable()
            && view.getZoomState().getContext().size() > 1;
    }
}
