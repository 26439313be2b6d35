/*
 * Handles the WINDOW-LEVEL command by running perform with a refresh. perform opens the
 * window-level tab, applies its default tools to the viewer and clears the busy state using that
 * tool set's cursor.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public final class WindowLevelAction extends ViewerAction {
	public WindowLevelAction(BaseViewerFrame vFrame) {
		super(vFrame);
	}

	public void actionPerformed(ActionEvent e) { // override ViewerAction
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals("WINDOW-LEVEL")) {
			performWithRefresh();
		}// if

	}// actionPerformed


	public void perform() { // override ViewerAction
		ToolSet toolSet = openTab("WINDOW-LEVEL");
		toolSet.applyDefaultTools(viewer);
		setBusy(false, toolSet.getCursor(), "WINDOW-LEVEL");
	}// perform
} // end WindowLevelAction
