package GuiUtilities.DataModels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 *@see    java.beans.PropertyChangeListener
 */
public class ComponentEnablerChangeListener implements PropertyChangeListener {
	/**
	 * Mirrors a Boolean model property onto the component's enabled state.
	 */
	private final JComponent mComponent;

	/**
	 *  Constructor for the ComponentEnablerChangeListener object
	 *
	 *@param  component  the component effected
	 */
	public ComponentEnablerChangeListener(JComponent component) {
		this.mComponent = component;
	}


	/**
	 *@param  event  the property change event
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// The new value must be a Boolean; null or another type throws here.
		mComponent.setEnabled(((Boolean) event.getNewValue()).booleanValue());
	}
}
