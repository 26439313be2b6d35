/*
 * Handles the rotate-left and rotate-right commands for a viewer frame. Each applies an adjustment
 * to the display state of the selected image view in the selected series view, then refreshes that
 * series' images. The two directions share the same steps and differ only in the sign of the value
 * passed.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.ActionEvent;

public final class RotateAction extends ViewerAction2
{
    //~ Instance fields ------------------------------------------------------------------------------------------------

    private BaseViewerFrame viewer;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public RotateAction(BaseViewerFrame view)
    {
        viewer = view;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public void onAction(ActionEvent e)
    {
        // Other action commands fall through and do nothing; a null command throws here.
        String command = e.getActionCommand();

        if (command.equals("ROTATE-LEFT-90"))
        {
            rotateLeft();
        }
        else if (command.equals("ROTATE-RIGHT-90"))
        {
            rotateRight();
        }
    }

    public void rotateLeft()
    {
        SeriesView series = viewer.imageArea.getSelectedSeriesView();
        ImageView image = series.getSelectedView();
        image.getDisplayState().adjustWindowLevel(-1.5707963267948966);
        // The refresh follows the adjustment so that the series shows the new display state.
        series.refreshImages();
    }

    public void rotateRight()
    {
        SeriesView series = viewer.imageArea.getSelectedSeriesView();
        ImageView image = series.getSelectedView();
        image.getDisplayState().adjustWindowLevel(1.5707963267948966);
        series.refreshImages();
    }
}
