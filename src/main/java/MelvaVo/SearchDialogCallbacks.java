package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.StatusMessage;

import java.awt.Window;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * A set of callbacks for a search, which report errors through dialogs owned
 * by a window and pass results and status messages on to a selection model.
 */
public final class SearchDialogCallbacks implements ResultsView {

    private final Window owner;
    private final DicomSearchPane searchOwner;

    /**
     * Create a new set of callbacks wrapping the supplied selection model and
     * window.
     *
     * @param searchOwner
     *        a non-null selection model that receives the search results
     * @param owner
     *        a non-null Window that owns the pop-up dialogs
     */
    public SearchDialogCallbacks(final DicomSearchPane searchOwner, final Window owner) {
        this.searchOwner = searchOwner;
        this.owner = owner;
    }

    /**
     * Record the supplied message as an error of the viewer session of the
     * selection model.
     *
     * @param msg
     *        the message text
     */
    public void showMessage(final String msg) {
        // Errors are recorded, not displayed in a dialog.
        ErrorNotifier.getInstance().recordError(DicomSearchPane.getViewerSession(this.searchOwner), msg);
    }

    /**
     * Asks the owning selection model to process the supplied lists and to
     * update its comparison and selection states.
     *
     * @param searchList
     *        the first list of results
     *
     * @param patientList
     *        the second list of results
     */
    public void showComparison(final List searchList, final List patientList) {
        DicomSearchPane.updateComparison(this.searchOwner, searchList, patientList);
        // The comparison is updated first, then the selection, then the display is refreshed.
        DicomSearchPane.updateSelection(this.searchOwner);
        DicomSearchPane.refreshDisplay(this.searchOwner);
    }

    /**
     * Display a message on the MasterDetailPanel of the selection model.
     *
     * @param msg
     *        any non-null <code>StatusMessage</code> object to be set as msg text
     */
    public void showStatus(final StatusMessage msg) {
        this.searchOwner.getMasterDetailPanel().setPanelMessage(msg);
    }

    /**
     * Prompt the user to attempt a login. A dialog is displayed with the
     * "Login" and "Cancel" buttons; user response is returned.
     *
     * @param title
     *        the title for the confirmation dialog; cannot be null
     * @param msg
     *        the message to display on the dialog describing why confirmation
     *        is being requested; cannot be null
     *
     * @return true iff the "Login" button is clicked on the dialog
     */
    public boolean confirm(final String title, final String msg) {
        final Object[] options = new Object[] { "Login", "Cancel" };

        final int answer = MultiMonitorOptionDialog.showOptionDialog(this.owner,
                msg + "\nPlease log in again to continue your search.",
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null, options, options[0]);

        // Index 0 is "Login". Closing the dialog returns -1, which counts as cancel.
        return answer == 0;
    }

    /**
     * Display the supplied message in a pop-up dialog. No state is altered as
     * a result of a call to this method.
     *
     * @param msg
     *        any non-null String
     */
    public void showError(final String msg) {
        MultiMonitorOptionDialog.showConfirmDialog(this.owner,
                msg,
                "Error Searching",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE);
    }
}
