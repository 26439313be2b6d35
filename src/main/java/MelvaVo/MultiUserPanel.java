package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JToolBar;

/**
 * Shows at the end of a viewer window's toolbar which user (and server) the window's session
 * belongs to, so windows of several users' sessions open at once can be told apart, and offers
 * the change of user (ChangeUserMenuExtender) in its menus.
 */
public final class MultiUserPanel extends ViewerExtension
{
    private final JLabel userLabel;
    private final ChangeUserMenuExtender changeUser;

    public MultiUserPanel(final SessionFrame viewer)
    {
        super(viewer.session);
        // The label shows the user name of the session's owner.
        userLabel = new JLabel(owner.username);
        changeUser = new ChangeUserMenuExtender(viewer);
        // 8 pixels of padding on each side keep the label apart from the toolbar buttons.
        userLabel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
        // A tooltip is set only when the server URL is known, and it shows just the host.
        if (owner.serverUrl != null) {
            userLabel.setToolTipText(owner.username + " @ " + owner.serverUrl.getHost());
        }
    }

    public final boolean contributeMenu(final MenuType menuType, final MinimalMenuInterface menu)
    {
        return changeUser.contributeMenu(menuType, menu);
    }

    public final boolean contributeToolBar(final ToolBarContext context, final JToolBar toolBar)
    {
        // The label goes only into the END part of the toolbar; other parts get nothing from this
        // extension.
        if (context == ToolBarContext.END) {
            toolBar.add(userLabel);
            return true;
        }
        return false;
    }

    /**
     * Viewer events do not affect the label.
     */
    public final void handleEvent(final ViewerEvent viewerEvent)
    {
    }
}
