package MelvaVo;

import GuiUtilities.Icon.ScaledImageIcon;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Toolbar button that forwards its action to a command handler.
 */
public final class ToolbarButton extends JButton implements ActionListener
{
    private CommandHandler actionHandler;

    /**
     * With a null handler the button is still enabled but has no listener and no action command,
     * so pressing it does nothing.
     */
    public ToolbarButton(String actionCommand, String toolTipText, ImageIcon actionIcon, CommandHandler handler)
    {
        super(new ScaledImageIcon(actionIcon, 24));
        this.actionHandler = handler;
        if (this.actionHandler != null) {
            setEnabled(true);
            addActionListener(this);
            setActionCommand(actionCommand);
        } else {
            setEnabled(true);
        }
        setMargin(new Insets(0, 0, 0, 0));
        setRequestFocusEnabled(false);
        setToolTipText(toolTipText);
    }

    /**
     * actionPerformed: Handle the button press.
     */
    public final void actionPerformed(ActionEvent evt)
    {
        // The listener is only registered when the handler is non-null, so this never runs with a
        // null handler.
        actionHandler.handleAction(evt);
    }

    /**
     * toButtonSpec: Convert the button object to a tool menu item.
     */
    public final ToolMenuItem toButtonSpec()
    {
        // The cast assumes the icon is an ImageIcon; the constructor installs a ScaledImageIcon,
        // so this holds only if ScaledImageIcon is an ImageIcon subclass.
        return new ToolMenuItem(getActionCommand(), getToolTipText(), (ImageIcon) getIcon(), 0, actionHandler);
    }
}
