package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * An image overlay on one view that follows another view.
 */
public final class DualViewTool extends AbstractImageOverlay {
    /**
     * Follows the subject view as soon as it is constructed.
     */
    public DualViewTool(ImageView viewer, ImageView subject) {
        super(viewer);
        refresh(subject);
    }

    public final ViewportModel getCurrentImage() {
        return selected;
    }
}
