/*
 * Takes an action event and handles it; this one method is the whole contract.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public interface CommandHandler {

	void handleAction(ActionEvent e);

}
