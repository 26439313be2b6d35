/*
 * Menu action labelled with the destination's display name; choosing it sends the selected series
 * to that destination through SendToMenu.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SendSeriesAction extends AbstractAction {

    public SendSeriesAction(SendToMenu s, DicomServerConfig destination)
    {
        super(destination.getDisplayName());
        sendToMenu = s;
        this.destination = destination;
    }

    public final void actionPerformed(ActionEvent event)
    {
        SendToMenu.sendSeriesFor(sendToMenu, destination, event);
    }

    private final SendToMenu sendToMenu;
    private final DicomServerConfig destination;
}
