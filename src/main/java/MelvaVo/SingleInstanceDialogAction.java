/*
 * Opens a dialog only when no other viewer session of the same user already shows it.
 * actionPerformed reacts only to its own action command and calls open, which walks the viewers
 * ViewerRegistry finds for this session's username, skipping the current session, and asks the
 * subclass through isSameDialog whether each shows the dialog. On the first match it shows an
 * error with the dialog title and, when known, that session's site info; otherwise the subclass
 * opens the dialog for this session.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public abstract class SingleInstanceDialogAction extends ViewerAction2
{
	private final BaseViewerFrame parent;

	private final String actionCommand;

	public SingleInstanceDialogAction(BaseViewerFrame parent, String actionCommand)
	{
		this.parent = parent;
		this.actionCommand = actionCommand;
	}

	public final void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(actionCommand))
		{
			open();
		}
	}

	public final void open()
	{
		ViewerSession thisSession;
		ViewerSession conflictingSession;
		List viewers;
		thisSession = parent.session;
		conflictingSession = null;
		viewers = ViewerRegistry.getInstance().findViewers(null, thisSession.username);
		ViewerSession session;
		for(Iterator iterator = viewers.iterator(); iterator.hasNext();)
		{
			session = (ViewerSession)iterator.next();
			if (thisSession == session || !isSameDialog(session))
			{
				continue;
			}
			conflictingSession = session;
			break;
		}

		if (conflictingSession != null)
		{
			String message;
			String info;
			message = getDialogTitle();
			if ((info = conflictingSession.getSiteInfo()) != null)
			{
				message = (new StringBuffer()).append(message).append("\n").append("(using IntelePACS server for: ").append(info).append(")").toString();
			}
			MultiMonitorOptionDialog.showConfirmDialog(parent, message, "Dialog already opened", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			openDialog(parent.session);
		}
		
	}

	public abstract boolean isSameDialog(ViewerSession viewersession);

	public abstract void openDialog(ViewerSession viewersession);

	public abstract String getDialogTitle();
}
