/*
 * Keeps a combo box's selected item in step with a bound data-model property by copying each new
 * property value into the combo's selection.
 */
package GuiUtilities.DataModels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

class ComboBoxChangeListener implements PropertyChangeListener {
	private JComboBox mComponent;

	ComboBoxChangeListener(JComboBox component) {
		this.mComponent = component;
	}

	public void propertyChange(PropertyChangeEvent e) {
		// Compares by reference, so the combo is left alone when it already shows this very
		// object; an equal but distinct object is still set.
		if (e.getNewValue() == mComponent.getSelectedItem()) {
			return;
		}

		mComponent.setSelectedItem(e.getNewValue());
	}
}
