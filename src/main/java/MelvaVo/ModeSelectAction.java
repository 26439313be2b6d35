package MelvaVo;

import java.awt.event.ActionEvent;

/**
 * Represents an action on a <code>ViewingFrame</code> associated with an 
 * actionCommand string coming from an Action callback
 */
public abstract class ModeSelectAction extends ActionCallback
{
    /**
     * Frame the mode change is applied to.
     */
    public ViewerWindow viewingFrame;

    /**
     * Performs the mode switch on this <code>ViewingFrame</code> specified by
     * <code>viewMode</code>
     */
    public abstract void applyMode(LinkingMode viewMode);

    /**
     * Constructs a <code>ModeSelectAction</code> operating on
     * <code>ViewingFrame</code> <code>viewingFrame</code>
     */
    public ModeSelectAction(ViewerWindow viewingFrame)
    {
        this.viewingFrame = viewingFrame;
    }

    /**
     * Action commands that LinkingMode does not recognise are ignored without calling applyMode.
     */
    public final void actionPerformed(ActionEvent event)
    {
        LinkingMode viewMode = LinkingMode.fromActionCommand(event.getActionCommand());
        if (viewMode == null) return;
        applyMode(viewMode);
    }
    
}
