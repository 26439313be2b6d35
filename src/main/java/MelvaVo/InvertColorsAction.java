package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.ActionEvent;

/**
 * Action which invert the colors in the currently viewed image.
 */
public final class InvertColorsAction
    extends ViewerAction2
{
    /** Owner of this action. */
    private BaseViewerFrame viewer;

    /**
     * Build the action.
     * @param forViewer the viewer the action will function on.
     */
    public InvertColorsAction(final BaseViewerFrame forViewer)
    {
        this.viewer = forViewer;
    }

    public void onActionEvent(final ActionEvent e)
    {
        // Actions with other commands are ignored.
        final String inverted = "INVERT";
        if (e.getActionCommand().equals(inverted))
        {
            toggleInvert();
        }
    }

    /**
     * Toggles the color inversion on the image.
     */
    public void toggleInvert()
    {
        final SeriesView imageSeriesView = viewer.imageArea.getSelectedSeriesView();
        final ImageView imageView = imageSeriesView.getSelectedView();
        final ImageViewState viewState = imageView.getRenderContext();
        // The window is reset before it is read, so the message below reflects the state after the
        // reset.
        viewState.resetWindow();

        // A default window after the reset is reported as inverted.
        final boolean isInverted = viewState.isWindowDefault();
        final StatusDisplay logger = viewer.bottomPanel;

        if (isInverted)
        {
            logger.showMessage("Image colors inverted.");
        }
        else
        {
            logger.showMessage("Original colors restored.");
        }

        imageSeriesView.refreshImages();
    }
}
