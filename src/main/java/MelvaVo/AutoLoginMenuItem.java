package MelvaVo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

/**
 * Handles the "Automatic Login" menu item: checked, the window's session login (server, user and
 * session token) is saved so that the next start logs in with it; unchecked, the saved login is
 * removed.
 */
public final class AutoLoginMenuItem implements CommandHandler
{
    private final SessionFrame context;

    public AutoLoginMenuItem(SessionFrame context)
    {
        this.context = context;
    }

    public static boolean isAutoLoginEnabled()
    {
        // Automatic login counts as enabled whenever a saved login loads as non-null.
        return ViewerPreferences.getInstance().launcherSettings.loadAutoLogin() != null;
    }

    public final void handleAction(ActionEvent e)
    {
        // The event source must be an AbstractButton; its new checked state decides whether to
        // save or clear.
        boolean selected = ((AbstractButton) e.getSource()).isSelected();
        UserPreferences settings = ViewerPreferences.getInstance().launcherSettings;
        if (selected)
        {
            ViewerSession session = context.session;
            settings.saveAutoLogin(new ServerCredentials(session.serverUrl, session.username, session.sessionToken));
        }
        else
        {
            settings.clearAutoLogin();
        }
    }
}
