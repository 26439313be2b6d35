package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JToolBar;

/**
 * Adds the orthogonal MPR tool's button and menu items to the viewer's toolbars and menus.
 */
public final class ToolbarContribution extends ViewerExtension {
    private final OrthogonalMprTool orthoTool;

    public ToolbarContribution(ViewerWindow w) {
        super(w.viewer);

        orthoTool = new OrthogonalMprTool(w);
    }

    // Adds the ortho button to the orthogonal MPR toolbar.
    public boolean contributeToolBar(ToolBarContext tbc, JToolBar toolBar) {
        boolean contributed = false;
        // Only the place after the linking controls gets the button; the return value tells the caller whether
        // anything was added.
        if (tbc == ToolBarContext.AFTER_LINKING) {
            toolBar.add(orthoTool.orthoButton);
            contributed = true;
        }
        return contributed;
    }

    // Adds the ortho items to the ortho and tools menus.
    public boolean contributeMenu(MenuType menuType, MinimalMenuInterface menu) {
        boolean contributed = false;
        if (menuType == MenuEventType.MENU_ORTHO) {
            menu.add(orthoTool.orthoMenuItem);
            contributed = true;
        }
        else if ((menuType == MenuEventType.MENU_TOOLS) || (menuType == MenuEventType.MENU_TOOLS_EXTRA)) {
            menu.add(orthoTool.orthoToolbarItem);
            contributed = true;
        }
        return contributed;
    }

    public void handleEvent(ViewerEvent event) {
        // No custom event.
    }
}
