/*
 * Asks the user whether to close a viewer session or exit the application, listing what the
 * session still holds. confirm gathers each non-empty result description plus any report session
 * id. It skips the dialog only when that list is empty and confirmSkipped is false. Otherwise it
 * shows a yes/no dialog with an optional heading, the gathered lines and the question, and returns
 * true only for yes.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public final class RetrieveSession {

	private final ViewerSession connection;
	private final boolean lastConnection;
	
	public RetrieveSession(ViewerSession connection, boolean lastConnection) {
		this.connection = connection;
		this.lastConnection = lastConnection;
	}
	
	private boolean confirm(String heading, String question, String actionDescription, boolean confirmSkipped) {
		List lines = new ArrayList();			
		Iterator resultIt = connection.iterateResults();
		while (resultIt.hasNext()) {
			BasePreference pref = (BasePreference)resultIt.next();
			String pdesc = pref.getDescription();
			if (!StringCheck.isStringEmpty(pdesc)) {
				lines.add(pdesc);
			}
		}
		String reportSessionId = connection.getReportSessionId();
		if (reportSessionId != null) {
			lines.add(reportSessionId);
		}
		if (lines.isEmpty() && !confirmSkipped) {
			return true;
		}
		if (heading != null) {
			lines.add(0, heading);
		}
		lines.add(question);
		int choice = MultiMonitorOptionDialog.showConfirmDialog(
				connection.getMainWindow(), StringJoin.listJoin(lines, "\n"),
				actionDescription, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		return choice == JOptionPane.YES_OPTION;
	}

	public final boolean confirmClose(boolean skipped, boolean exiting) {
		if (exiting) {
			return confirm(null, "Exit MelvaVo?", "Exiting MelvaVo", true);
		}
		// Closing a connection other than the last needs no confirmation; exiting always shows the
		// dialog because it passes confirmSkipped as true.
		if (lastConnection) {
			StringBuffer msg = new StringBuffer();
			msg.append("You are closing the last connection to\n");
			msg.append(connection.getSiteInfo() != null ? connection.getSiteInfo() : connection.getHost());
			msg.append("\nlogged in as ");
			msg.append(connection.username);
			// Passing !skipped means that when the caller already skipped, an empty list is
			// answered yes without any dialog.
			return confirm(msg.toString(), "Close connection?", "Closing connection", !skipped);
		}
		return true;
	}

}
