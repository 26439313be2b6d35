package GuiUtilities.DataModels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

/**
 * Keeps a toggle button's selection in step with a model property: selected exactly when the new
 * value equals the value this button stands for.
 */
public class ButtonChangeListener implements PropertyChangeListener {
	private AbstractButton mButton;
	private Object mValue;


	/**
	 *  Constructor for the ButtonChangeListener object
	 *
	 *@param  button  the abstract button affected
	 *@param  value   the value
	 */
	ButtonChangeListener(AbstractButton button, Object value) {
		this.mButton = button;
		this.mValue = value;
	}


	/**
	 *@param  event  the property change event
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Calls equals on the stored value, so a null new value simply deselects; a null stored
		// value would throw here.
		if (mValue.equals(event.getNewValue())) {
			mButton.setSelected(true);
		} else {
			mButton.setSelected(false);
		}
	}
}
