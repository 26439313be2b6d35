/*
 * Viewer extension that adds one Change User item, backed by a SwitchUsersCommand, to the user
 * menu; it adds no toolbar controls and ignores viewer events.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JToolBar;

public final class ChangeUserMenuExtender extends ViewerExtension {
    public ChangeUserMenuExtender(SessionFrame viewerFrame) {
        super(viewerFrame.session);
    }

    public boolean contributeMenu(MenuType type, MinimalMenuInterface menuInterface) {
        // Returning true tells the caller an item was added; every other menu type is left
        // untouched.
        if (type == MenuEventType.USER_MENU) {
            menuInterface.add(new ToolMenuItem("SWITCH-USERS", "Change User", IconLoader.getIcon("new-window.png"), 0, new SwitchUsersCommand()));
            return true;
        }
        return false;
    }

    public boolean contributeToolBar(ToolBarContext context, JToolBar toolBar) {
        return false;
    }

    public void handleEvent(ViewerEvent event) {}
}
