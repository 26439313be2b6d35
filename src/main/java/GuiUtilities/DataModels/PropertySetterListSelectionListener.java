/*
 * Writes a list's selected index into a model property as an Integer each time the selection
 * changes.
 */
package GuiUtilities.DataModels;

import DataModels.DataModel;
import DataModels.ModelProperty;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class PropertySetterListSelectionListener implements ListSelectionListener {
	private final DataModel mModel;
	private final ModelProperty mProperty;

	PropertySetterListSelectionListener(DataModel model, ModelProperty property) {
		mModel = model;
		mProperty = property;
	}

	public void valueChanged(ListSelectionEvent e) {
		final JList list = (JList) e.getSource();
		// The index is -1 when nothing is selected. Events fired while the selection is still
		// adjusting are written as well.
		mModel.setProperty(mProperty, new Integer(list.getSelectedIndex()));
	}
}
