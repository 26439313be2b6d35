package MelvaVo;

import java.awt.event.ActionEvent;

public interface ActionHandler2 {

	/**
	 * Called with the event that triggered the action.
	 */
	void handleAction(ActionEvent e);

}
