/*
 * Toggle button with a 24-pixel scaled icon that passes its clicks, tagged with its id as action
 * command, to a CommandHandler, and can build a matching menu item.
 */
package MelvaVo;

import GuiUtilities.Icon.ScaledImageIcon;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public final class MarkupToolbarButton extends JToggleButton implements ActionListener
{
    public CommandHandler viewModel;

	public MarkupToolbarButton(String id, String toolTipText, ImageIcon icon, CommandHandler viewModel)
    {
        super(new ScaledImageIcon(icon, 24));
        this.viewModel = viewModel;
        // Without a handler no listener or command is set, so clicks do nothing although the
        // button stays enabled.
        if (this.viewModel != null)
        {
            setEnabled(true);
            addActionListener(this);
            setActionCommand(id);
        }
        else
        {
            setEnabled(true);
        }
        setMargin(new Insets(0, 0, 0, 0));
        setRequestFocusEnabled(false);
        setToolTipText(toolTipText);
    }

    public final void actionPerformed(ActionEvent e)
    {
        viewModel.handleAction(e);
    }

    public final ToolMenuItem createMenuItem()
    {
        // Reuses the command and tooltip text; the icon must be an ImageIcon for the cast, and 0
        // is passed as key code.
        return new ToolMenuItem(getActionCommand(), getToolTipText(), (ImageIcon)getIcon(), 0, viewModel);
    }
}
