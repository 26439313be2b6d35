/*
 * Mode action that toggles the viewer context's selection mode, whatever LinkingMode the command
 * named.
 */
package MelvaVo;

public final class ResetModeAction extends ModeSelectAction
{
    private ResetModeAction(ViewerWindow viewingFrame)
    {
        super(viewingFrame);
    }
    
    public final void applyMode(LinkingMode viewMode)
    {
        viewingFrame.viewerContext.toggleSelectionMode();
    }
}
