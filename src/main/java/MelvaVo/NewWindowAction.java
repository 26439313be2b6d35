package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public abstract class NewWindowAction extends ActionCallback
{
    public ToolMenuItem newWindowItem;

    public NewWindowAction()
    {
        createNewWindowItem();
    }


    private void createNewWindowItem()
    {
        // Fires this action with the NEW-WINDOW command; Ctrl-style shortcut on N.
        newWindowItem = new ToolMenuItem(
            "NEW-WINDOW",
            MenuStrings.CTRL_N,
            "New Window",
            IconLoader.load("new-window.png"),
            KeyEvent.VK_N,
            this);
    }

    public final ToolMenuItem getNewWindowItem()
    {
        return newWindowItem;
    }


    /**
     * Opens a new window or closes this one, depending on the action command.
     */
    public final void actionPerformed(ActionEvent event)
    {
        // Every command needs a window found from the event; none found throws.
        ViewerWindow vw = EventUtil.findWindow(event);
        if (vw == null)
        {
            throw new IllegalStateException("Failed to obtain a ViewingFrame from event " + event);
        }

        // Other action commands are ignored.
        if (event.getActionCommand().equals("NEW-WINDOW"))
        {
            resolveViewingFrame(vw.viewerSession);
        }
        else if (event.getActionCommand().equals("CLOSE-WINDOW"))
        {
            closeWindow(vw);
        }
    }

    
    /**
     * Ask the user whether to close the <code>ViewingFrame</code> thisView.
     * Unless the question is cancelled, the frame is passed on to
     * {@link #openViewingFrame(ViewerWindow)}.
     * 
     * @param thisView frame to be closed
     */
    public final void closeWindow(ViewerWindow thisView)
    {
        QuestionResult result = thisView.askQuestion("Cancel Close Window");

        // Only an explicit cancel stops the close; any other answer goes on.
        if (result == QuestionResult.QUESTIONS_CANCEL) return;

        openViewingFrame(thisView);
    }


    /**
     * Returns a <code>ViewingFrame</code> for the given session; called for
     * the NEW-WINDOW command.
     */
    public abstract ViewerWindow resolveViewingFrame(ViewerSession session);


    public abstract int getWindowLimit();

    
    /**
     * Called with the frame once closing it has been confirmed.
     */
    public abstract void openViewingFrame(ViewerWindow w);
}
