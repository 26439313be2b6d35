/*
 * A viewer action that enters select mode. It reacts only to the SELECT command and runs perform
 * through performWithRefresh.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public final class SelectAction extends ViewerAction
{
    public SelectAction(BaseViewerFrame viewerFrame)
    {
        super(viewerFrame);
    }

    public final void actionPerformed(ActionEvent event)
    {
        String cmd = event.getActionCommand();

        if (cmd.equals("SELECT")) {
            performWithRefresh();
        }
    }

    public final void perform()
    {
        viewer.enterSelectMode(false);
    }
}
