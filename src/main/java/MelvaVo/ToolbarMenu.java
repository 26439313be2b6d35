/*
 * Viewer extension that places the DsaAction's toolbar item in the toolbar menu and its menu item
 * in the tools menu, and binds releasing X to a KeyReleaseHandler. It adds nothing to the tool bar
 * itself.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.KeyEvent;

import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public final class ToolbarMenu extends ViewerExtension
{
    private final DsaAction menuItems;

    public ToolbarMenu( ViewerWindow window )
    {
        super( window.session );
        this.menuItems = new DsaAction(window);
    }

    public final boolean contributeToolBar( ToolBarContext context, JToolBar jToolBar )
    {
        return false;
    }

    public final boolean contributeMenu( MenuType type, MinimalMenuInterface menu )
    {
        // Returns true only when it added an item; other menu types get nothing.
        if ( type == MenuEventType.TOOLBAR_MENU )
        {
            menu.add(this.menuItems.dsaToolbarItem);
            return true;
        }
        if ( type == MenuEventType.TOOLS_MENU )
        {
            menu.add(this.menuItems.dsaMenuItem);
            return true;
        }
        return false;
    }

    public final void handleEvent( ViewerEvent viewerEvent )
    {
        // Each event binds a new handler, and the final true makes the stroke fire on release.
        viewerEvent.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_X, 0, true ),
            new KeyReleaseHandler(this, null));
    }

    public static DsaAction getMenuItems(ToolbarMenu toolbarMenu) {
        return toolbarMenu.menuItems;
    }
}
