package GuiUtilities.Util;

import GuiUtilities.Layouts.GridLayoutPlus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A panel of check boxes, one for each item given. A LabelValuePair item
 * shows its label and stands for its value; any other item shows and stands
 * for its text.
 */
public class CheckBoxGroupPanel extends JPanel
{
	private final Object[] mItems;
	private final List mCheckBoxes = new ArrayList();

	public CheckBoxGroupPanel(Object[] items)
	{
		// The array is copied so the caller cannot later swap or reorder items and break the match
		// between each item and the check box at the same index.
		mItems = items.clone();
		for (int i = 0; i < mItems.length; i++)
		{
			String label = mItems[i] instanceof LabelValuePair
				? ((LabelValuePair) mItems[i]).getLabel() : String.valueOf(mItems[i]);
			JCheckBox checkBox = new JCheckBox(label);
			mCheckBoxes.add(checkBox);
			add(checkBox);
		}
	}

	/**
	 * Lays the check boxes out in the given grid.
	 */
	public void setGridLayout(GridLayoutPlus layout)
	{
		// revalidate is needed because the check boxes are already added; without it the new
		// layout may not be applied until something else triggers validation.
		setLayout(layout);
		revalidate();
	}

	/**
	 * Returns the check boxes in the order of the items.
	 */
	public List getCheckBoxes()
	{
		return Collections.unmodifiableList(mCheckBoxes);
	}

	/**
	 * Returns the values of the checked items, in the order of the items.
	 */
	public List getSelection()
	{
		List selection = new ArrayList();
		for (int i = 0; i < mItems.length; i++)
		{
			// Check box i was created for item i, so the same index gives the item whose value is
			// returned.
			if (((JCheckBox) mCheckBoxes.get(i)).isSelected())
			{
				selection.add(mItems[i] instanceof LabelValuePair
					? ((LabelValuePair) mItems[i]).getValue() : mItems[i]);
			}
		}
		return selection;
	}

	/**
	 * Checks or unchecks every check box.
	 */
	public void selectAll(boolean selected)
	{
		for (int i = 0; i < mCheckBoxes.size(); i++)
		{
			((JCheckBox) mCheckBoxes.get(i)).setSelected(selected);
		}
	}
}
