package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A listener for the actions of a viewer frame's menus and buttons; subclasses implement
 * actionPerformed, which also serves the menu items that take a CommandHandler.
 */
public abstract class ViewerActionListener implements ActionListener, CommandHandler
{
    /**
     * This is final and only forwards, so subclasses put all their handling in actionPerformed.
     */
    public final void handleAction(ActionEvent e)
    {
        actionPerformed(e);
    }
}
