package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Base of the handlers of menu and toolbar commands. A subclass overrides one of actionPerformed,
 * handleEvent, handleCommand or handleAction; each of these hands the event on to the next until
 * the overridden one is reached.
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

    public void handleAction(ActionEvent e)
    {
        actionPerformed(e);
    }
}
