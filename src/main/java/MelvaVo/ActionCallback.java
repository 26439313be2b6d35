package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Base of the handlers of menu and toolbar commands. A subclass overrides one of actionPerformed,
 * handleEvent, handleCommand or handleAction; each of these hands the event on to the next until
 * the overridden one is reached; one that overrides none does nothing.
 */
public abstract class ActionCallback implements ActionListener, CommandHandler
{
    public void actionPerformed(ActionEvent e)
    {
        handleEvent(e);
    }

    public void handleEvent(ActionEvent e)
    {
        handleCommand(e);
    }

    public void handleCommand(ActionEvent e)
    {
        handleAction(e);
    }

    /**
     * Set while handleAction runs actionPerformed, so a subclass overriding none of the four ends
     * the cycle after one pass instead of recursing.
     */
    private boolean dispatching;

    public void handleAction(ActionEvent e)
    {
        if (!dispatching) {
            dispatching = true;
            try {
                actionPerformed(e);
            } finally {
                dispatching = false;
            }
        }
    }
}
