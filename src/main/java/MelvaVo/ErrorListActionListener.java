/*
 * Opens the session's error messages window for the ERROR-MESSAGE-LIST command and ignores every
 * other command.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

/**
 * Action listener for Error Messages button clicks.
 * 
 *
 */
public final class ErrorListActionListener extends ViewerAction2 {
	
	private BaseViewerFrame viewer;
	
	public ErrorListActionListener(BaseViewerFrame viewer) {
		this.viewer = viewer;
	}
	
	public final void handleAction(ActionEvent ev) {
		if (ev.getActionCommand().equals("ERROR-MESSAGE-LIST")) {
			viewer.session.getErrorMessagesWindow().show();
		}
	}
}
