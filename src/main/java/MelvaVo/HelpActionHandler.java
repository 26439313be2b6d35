/*
 * Opens help PDFs from a menu action. The action command picks the user guide or the quick
 * reference, the license's workstation flag picks which file name, and the session resolves that
 * name to a URL that is handed to an external launcher. Launch failures are logged and also
 * reported in an error dialog over the parent frame.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.syrobex.lib.process.UrlLauncher;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.JOptionPane;

public final class HelpActionHandler extends ActionCallback {

    private BaseViewerFrame parent;

    public HelpActionHandler(BaseViewerFrame frame) {
        this.parent = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();

        // Commands other than these two are ignored.
        if (command.equals("USER_GUIDE")) {
            showUserGuide();
        } else if (command.equals("QUICK_REF")) {
            showQuickReference();
        }
    }

    public final void showUserGuide() {
        String pdfFileName = ViewerDataModel.getInstance().license.workstation ? "MelvaVo_User_Guide.pdf" : "MelvaVoWS_User_Guide.pdf";
        String name = "MelvaVo User Guide (PDF)";
        openPdf(pdfFileName, name);
    }

    private void showQuickReference() {
        String pdfFileName = ViewerDataModel.getInstance().license.workstation ? "MelvaVo_QuickReference.pdf" : "MelvaVoWS_QuickReference.pdf";
        String name = "Quick Reference (PDF)";
        openPdf(pdfFileName, name);
    }

    private void openPdf(String pdfFileName, String name) {
        URL docUrl = parent.session.resolveHelpUrl(pdfFileName);
        // No URL was resolved for this file, so return quietly without any dialog.
        if (docUrl == null) {
            return;
        }

        UrlLauncher launcher = new UrlLauncher(docUrl, "MelvaVoHelp", true);

        try {
            launcher.launch();
        } catch (IOException ex) {
            DebugLog.exception("Error launching explorer.", ex);

            // Show a message to the user
            StringBuffer buffer = new StringBuffer();
            buffer.append("Could not display the ");
            buffer.append(name).append(".");
            buffer.append("\nPlease contact your PACS administrator");

            MultiMonitorOptionDialog.showConfirmDialog(this.parent, buffer.toString(), name, JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE);

        }
    }
}
