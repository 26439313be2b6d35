package MelvaVo;

public final class ResetModeAction extends ModeSelectAction
{
    private ResetModeAction(ViewerWindow viewingFrame1)
    {
        super(viewingFrame1);
    }
    
    public final void applyMode(ViewMode viewMode)
    {
        // Ignores the given mode and only toggles selection mode.
        viewingFrame.viewerContext.toggleSelectionMode();
    }
}
