package GuiUtilities.Util;

import javax.swing.JPanel;

/**
 * A panel of search criterion rows.
 */
public abstract class AbstractCriteriaPanel extends JPanel
{
	/**
	 * Returns the attribute, operator and value of each row shown.
	 */
	public abstract RowValue[] getRows();

	/**
	 * Clears the values entered.
	 */
	public abstract void reset();
}
