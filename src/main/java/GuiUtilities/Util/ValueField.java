package GuiUtilities.Util;

import javax.swing.JComponent;

/**
 * The value part of a search criterion row: a component holding the text
 * the user entered.
 */
public interface ValueField
{
	/** Returns the component that shows and edits the value. */
	JComponent getComponent();

	/**
	 * Returns the value as entered; setText replaces it.
	 */
	String getText();

	void setText(String text);

	void setEnabled(boolean enabled);
}
