/*
 * Menu action that sends the selected items to one destination through an ExportTask. It builds a
 * progress dialog, a SeriesSendTask and a finally-listener that hides the dialog. Cancelling the
 * dialog cancels the export task. The dialog is shown before the export starts, so progress is
 * visible from the first step.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

public final class SendWithProgressAction extends AbstractAction {

    public SendWithProgressAction(SendToMenu s, DicomServerConfig destination)
    {
        super(destination.getDisplayName());
        sendToMenu = s;
        this.destination = destination;
    }

    public final void actionPerformed(ActionEvent event)
    {
        List seriesList = BurnExportMenu.getSelectedItems(event);
        ExportProgressDialog progressDialog = SendToMenu.createSendDialogFor(sendToMenu);
        SeriesSendTask sendTask = new SeriesSendTask(destination, SendToMenu.getContext(sendToMenu));
        ExportTask exportTask = new ExportTask(SendToMenu.getContext(sendToMenu), seriesList, progressDialog, sendTask, SendToMenu.createFinallyListenerFor(sendToMenu, progressDialog));
        progressDialog.setCancellable(exportTask);
        progressDialog.show();
        exportTask.export();

    }

    private final SendToMenu sendToMenu;
    private final DicomServerConfig destination;
}
