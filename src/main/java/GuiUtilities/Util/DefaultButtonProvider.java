package GuiUtilities.Util;

import javax.swing.JButton;

/**
 * A component that has a button to press when the user hits Enter in the
 * window that shows it.
 */
public interface DefaultButtonProvider
{
	JButton getDefaultButton();
}
