package GuiUtilities.DataModels;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *@see    javax.swing.event.ChangeEvent
 */
public class ButtonSelectorChangeListener implements ChangeListener {
	/**
	 * Ignores the change's content and always selects the button, so any spinner change marks its
	 * paired radio button as chosen.
	 */
	private final AbstractButton mButton;


	/**
	 *  Constructor for the ButtonSelectorChangeListener object
	 *
	 *@param  button  the abstract button effected
	 */
	public ButtonSelectorChangeListener(AbstractButton button) {
		this.mButton = button;
	}


	/**
	 *@param  event  the change event
	 */
	public void stateChanged(ChangeEvent event) {
		mButton.setSelected(true);
	}
}
