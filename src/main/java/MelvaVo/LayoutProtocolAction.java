/*
 * Handles two action commands against the viewer window found from the event. One captures the
 * window's current layout as a new protocol; the other opens the protocol the window already uses.
 * Both paths dump the protocol to XML and look up the preference pane for its modality in the
 * session's report dialog. They then show that dialog and queue a task that either selects the
 * protocol by name or displays it in the pane.
 */
package MelvaVo;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;

public final class LayoutProtocolAction extends ViewerAction2 {
    public final void handleEvent(ActionEvent event) {
        final ViewerWindow window;

        // Events that cannot be traced to a viewer window are ignored.
        if ((window = EventUtil.findWindow(event)) == null) {
            return;
        }
        // The two commands are checked independently, so any other command does nothing.
        if (event.getActionCommand().equals("CAPTURE_LAYOUT_PROTOCOL")) {
            this.captureLayout(window);
        }
        if (event.getActionCommand().equals("EDIT_LAYOUT_PROTOCOL")) {
            this.editLayout(window);
        }
    }

    private void editLayout(final ViewerWindow window) {
        this.applyLayout(window.layoutManager.getLayoutProtocol(), window, true);
    }

    private void captureLayout(final ViewerWindow window) {
        this.applyLayout(window.layoutManager.createLayoutProtocol(), window, false);
    }

    private void applyLayout(final LayoutProtocol protocol, final ViewerWindow window, final boolean editMode) {
        protocol.dumpToXml();

        final UserPreferencesDialog reportDialog;
        final AdvancedLayoutPane modalityPreference;
        modalityPreference = (reportDialog = window.session.getReportDialog()).getModalityPreference(protocol.getModality());

        // The pane update is queued on the event thread, not run here, so it is handled only after
        // show() below has been called.
        EventQueue.invokeLater(new Runnable() {
            private LayoutProtocolAction outer;

            public final void run() {
                if (editMode) {
                    modalityPreference.selectLayout(protocol.getName());
                }
                else {
                    modalityPreference.showLayout(protocol);
                }
            }
        });
        reportDialog.show();
    }
}
