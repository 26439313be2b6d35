/*
 * Viewer extension that places the controls of one MprPerspectiveAction. The main menu gets its
 * menu item, popup and context menus get its popup item, and the primary toolbar gets its button.
 * Each contribute method returns whether it added anything, and handleEvent ignores every event.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JToolBar;

/**
 * Contributes the MPR3D button to the toolbar and menu.
 */
public final class ToolbarMenuContributor extends ViewerExtension {

	private MprPerspectiveAction perspectiveAction;


	public ToolbarMenuContributor(final ViewerWindow window, ThreeDViewType viewType) {
		super(window.session);
		// The menu item, popup item and toolbar button all come from this one action, built from
		// the window and view type.
		this.perspectiveAction = new MprPerspectiveAction(window, viewType);		
	}


	public boolean contributeMenu(MenuType menuType, MinimalMenuInterface menu) {
		if (menuType == MenuEventType.MAIN_MENU) {
			menu.add(perspectiveAction.menuItem);
		} else if (menuType == MenuEventType.POPUP_MENU || menuType == MenuEventType.CONTEXT_MENU) {
			menu.add(perspectiveAction.popupMenuItem);
		} else {
			// Any other menu type receives nothing and is reported as not handled.
			return false;
		}
		return true;
	}


	public void handleEvent(ViewerEvent event) {
	}


	public boolean contributeToolBar(ToolBarContext toolbarContext, JToolBar toolBar) {
		// Only the primary toolbar context gets the button; any other context gets false and
		// nothing is added.
		if (toolbarContext == ToolBarContext.PRIMARY) {
			toolBar.add(perspectiveAction.toolbarButton);			
			return true;
		} else {
			return false;
		}
	}

}
