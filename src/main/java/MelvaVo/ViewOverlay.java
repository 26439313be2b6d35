package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * Shows in a view the reference line of the image of the view selected in its viewing area.
 */
public final class ViewOverlay extends AbstractImageOverlay
{
    /**
     * The overlay starts out showing the image that is selected at the moment it is made.
     */
    public ViewOverlay(ImageView image)
    {
        super(image);
        setCurrent(getCurrentImage());
        refresh();
    }

    /**
     * The image of the selected view; null when no view is selected.
     */
    public final ViewportModel getCurrentImage()
    {
        // This requires view.presentation.parentPanel to be set. When no series view is selected,
        // the result is null.
        final SeriesView selected = view.presentation.parentPanel.getSelectedSeriesView();
        final ImageView selectedView = selected == null ? null : selected.getSelectedView();
        return selectedView == null ? null : selectedView.getDisplayState();
    }
}
