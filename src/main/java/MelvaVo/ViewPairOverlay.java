package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * Shows in a view the reference line of the image shown in the view it is paired with.
 */
public final class ViewPairOverlay extends AbstractImageOverlay
{
    private final ImageView pairedView;

    /**
     * Unlike ViewOverlay, this constructor sets nothing current and does not refresh. The paired
     * view is read on every call to getCurrentImage.
     */
    public ViewPairOverlay(ImageView image, ImageView pairedView)
    {
        super(image);
        this.pairedView = pairedView;
    }

    /**
     * The image of the paired view; null without one.
     */
    public final ViewportModel getCurrentImage()
    {
        return pairedView == null ? null : pairedView.getDisplayState();
    }
}
