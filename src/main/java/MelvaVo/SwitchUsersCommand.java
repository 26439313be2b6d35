/*
 * Handles the SWITCH-USERS command by removing every registered viewer and starting a new login.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public final class SwitchUsersCommand extends ActionCallback {

    public final void handleCommand(ActionEvent e) {
        if (e.getActionCommand().equals("SWITCH-USERS")) {
            ViewerRegistry.getInstance().removeAll();
            restartApplication();
        }
    }

    private void restartApplication() {
        (new Thread() {

            public final void run() {
                try {
                    new SessionConnectionHandler(new ArgumentParser(new String[0]), false, false, null,
                            null).login();
                }
                catch (ArgumentParseException e) {
                    DebugLog.exception("Error parsing an empty string array?", e);
                }
            }

        }).start();
    }

}
