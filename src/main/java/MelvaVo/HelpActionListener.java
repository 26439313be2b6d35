/*
 * Routes help commands: "ABOUT" opens the about dialog, "RELEASE-NOTES" opens the release notes
 * dialog, both given the main window, and any other command is ignored.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public final class HelpActionListener extends ViewerActionListener
{
	private BaseViewerFrame mainWindow;

	public HelpActionListener(BaseViewerFrame w)
	{
		mainWindow = w;
	}

	public final void actionPerformed(ActionEvent event)
	{
		if (event.getActionCommand().equals("ABOUT"))
		{
			new AboutDialog(mainWindow);
			return;
		}

		if (event.getActionCommand().equals("RELEASE-NOTES"))
		{
			new ReleaseNotesDialog(mainWindow);
			return;
		}
	}
}
