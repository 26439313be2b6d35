/*
 * Exit path for the viewer: it asks each open session to confirm closing, and ends the JVM only if
 * every one agrees. Any error during confirmation forces an exit.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public final class ExitAction extends ActionCallback
{
	public ExitAction()
	{
	}

	public void handleAction(ActionEvent e)
	{
		String action = e.getActionCommand();

		if (action.equals("EXIT"))
		{
			confirmExit(); //Raise the 'are you sure you want to exit' dialog box'
		}
	}

	static public void confirmExit()
	{
		confirmExit(true);
	}

	static public void confirmExit(boolean showCancelButton)
	{
		try
		{
			ViewerSession[] sessions = (ViewerSession[]) ViewerRegistry.getInstance().copyViewers().toArray(new ViewerSession[0]);
			for (int i = 0; i < sessions.length; i++)
			{
				// Only the last session's dialog may offer Cancel, and only when showCancelButton
				// is true; with 3 sessions that is the one at i = 2.
				boolean sessionTerminated = sessions[i].createRetrieveSession().confirmClose(true, i == (sessions.length - 1) && showCancelButton);
				if (!sessionTerminated)
				{
					// A session that refuses stops the exit; sessions before it have already
					// confirmed.
					return;
				}
			}

			exitApplication();
		 }
		catch (Throwable t)
		{
			try
			{
				DebugLog.exception("Caught exception in confirmExit()", t);
			}
			catch (Throwable ignore)
			{
			}

			// Any failure while asking still exits, after a logging attempt that may itself fail.
			System.exit(0);
		}
	}

	static public void exitApplication()
	{
		try
		{
			ViewerRegistry.getInstance().removeAll();

			DebugLog.trace("Exiting MelvaVo...");
		}
		catch (Throwable t)
		{
			System.err.println("Caught error cleaning up");
			t.printStackTrace(System.err);
		}

		// Exits even when the cleanup above threw.
		System.exit(0);
	}
}
