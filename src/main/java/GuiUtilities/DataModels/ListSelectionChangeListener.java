/*
 * Moves a list's selection to the index carried by each property change; the new value must be an
 * Integer.
 */
package GuiUtilities.DataModels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JList;

/**
 * Paired with PropertySetterListSelectionListener, which writes that same Integer index into the
 * model.
 */
class ListSelectionChangeListener implements PropertyChangeListener {
	private final JList mList;

	ListSelectionChangeListener(JList list) {
		mList = list;
	}

	public void propertyChange(PropertyChangeEvent e) {
		mList.setSelectedIndex(((Integer) e.getNewValue()).intValue());
	}
}
