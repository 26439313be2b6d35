package MelvaVo;

import java.awt.event.ActionEvent;

/**
 * View > Status Bar: shows or hides the window's status bar (its bottom panel) and keeps the
 * choice in the user's preferences.
 */
public final class StatusBarToggleListener implements CommandHandler
{
    private final BaseViewerFrame context;

    public StatusBarToggleListener(BaseViewerFrame context)
    {
        this.context = context;
    }

    public final void handleAction(ActionEvent e)
    {
        // The event is not read; toggling and keeping the choice are done by the frame.
        context.toggleBottomPanel();
    }
}
