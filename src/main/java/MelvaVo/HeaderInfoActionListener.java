/*
 * Handles the HEADER-INFO action command by finding the frame that owns the event and opening a
 * header information dialog for it. If the selected viewport has an empty series or no available
 * image, a message explains this and no dialog opens.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public final class HeaderInfoActionListener extends ViewerAction2
{
    @Override
	public final void actionPerformed(final ActionEvent actionEvent) {
        final BaseViewerFrame findFrame = EventUtil.findFrame(actionEvent);
        if (actionEvent.getActionCommand().equals("HEADER-INFO")) {
            showHeaderInfo(findFrame);
        }
    }
    
    public final void showHeaderInfo(final BaseViewerFrame frame) {
        if (checkViewportEmpty(frame)) {
            return;
        }
        new HeaderInfoDialog(frame).show();
    }
    
    /**
     * Returns true only after showing the message, so showHeaderInfo returns without building a
     * dialog.
     */
    private static boolean checkViewportEmpty(final BaseViewerFrame baseViewerFrame) {
        final ViewportModel displayState = baseViewerFrame.imageArea.getSelectedSeriesView().getSelectedView().getDisplayState();
        if (displayState.getSeries().isEmpty() || !displayState.isImageAvailable()) {
            baseViewerFrame.showMessage("The selected viewport is empty.\nPlease select a non-empty viewport before requesting header information.", "Empty Viewport");
            return true;
        }
        return false;
    }
}
