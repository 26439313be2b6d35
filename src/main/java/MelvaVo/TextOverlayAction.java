/*
 * Toggles the text overlay on the viewer frame's image area when it receives the TEXT-OVERLAY
 * action command; other commands are ignored.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public final class TextOverlayAction extends ViewerAction2 {
	
	private BaseViewerFrame viewer;
	
	public TextOverlayAction(BaseViewerFrame viewer) {
		this.viewer = viewer;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("TEXT-OVERLAY")) {
			toggleTextOverlay();
		}
	}

	public void toggleTextOverlay() {
		viewer.imageArea.toggleOverlay();
	}

} // end TextOverlayAction
