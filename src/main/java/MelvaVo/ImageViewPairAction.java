/*
 * Overlay that points at either the first or the last image of the series shown in its view. The
 * direction is chosen once, through createForward or createBackward.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * Points at the first (forward) or last (backward) image of the series.
 */
public final class ImageViewPairAction extends AbstractImageOverlay {
    private boolean forward;

    private ImageViewPairAction(ImageView image, ImageView otherView, boolean forward) {
        super(image);
        this.forward = forward;
        refresh(otherView);
    }

    public static ImageViewPairAction createForward(ImageView image, ImageView otherView) {
        return new ImageViewPairAction(image, otherView, true);
    }

    public static ImageViewPairAction createBackward(ImageView image, ImageView otherView) {
        return new ImageViewPairAction(image, otherView, false);
    }

    public final ViewportModel getCurrentImage() {
        // Returns null while no view is attached.
        if (this.view == null) {
            return null;
        }
        SeriesViewState state = this.view.getZoomState();
        DatasetSeries series = state.getSeries();
        // With an image total of 10, forward gives index 0 and backward gives index 9. The
        // resulting model pairs the view's zoom state with that stack position.
        int index = forward ? 0 : (series.getImageTotal() - 1);
        return new ViewportModel(state, new StackPosition(index));
    }
}
