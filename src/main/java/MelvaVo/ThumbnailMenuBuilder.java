/*
 * Puts the launcher's shared menu item into the launch menu and its button onto the secondary tool
 * bar, and returns true only where something was added.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Menu and tool bar button for launching another viewer.
 */
public class ThumbnailMenuBuilder extends ViewerExtension {
  private final ExternalViewerLauncher actions;

  public ThumbnailMenuBuilder(ViewerWindow viewerWindow, ExternalViewerLauncher actions) {
    super(viewerWindow.session);
    this.actions = actions;
  }

  public final void handleEvent(ViewerEvent event) {
    // Nothing to be refreshed.
  }

  /**
   * Any other menu type is declined with false.
   */
  public final boolean contributeMenu(MenuType menuType, MinimalMenuInterface menu) {
    if (menuType == MenuEventType.LAUNCH_MENU) {
      menu.add(actions.launchMenuItem);
      return true;
    }
    return false;
  }

  public final boolean contributeToolBar(ToolBarContext type, JToolBar toolBar) {
    if (type != ToolBarContext.SECONDARY) {
      return false;
    }

    JButton button = actions.launchButton;
    // A launcher without a button contributes nothing and leaves the tool bar unchanged.
    if (button == null) {
      return false;
    }

    toolBar.add(button);
    return true;
  }
}
