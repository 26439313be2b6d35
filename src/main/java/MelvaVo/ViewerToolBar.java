/*
 * Toolbar form of the image tool menu. rebuildTools reloads the tool-set name and sub-menu flag
 * from the session preferences, starts a fresh sub-menu and reapplies the tool set. The complete
 * set builds on the essential set, which builds on the minimum set, and the visible flag sends
 * items into the sub-menu instead of onto the bar itself.
 */
package MelvaVo;

public class ViewerToolBar extends ImageToolMenu {

  public ViewerToolBar(ViewerFrame viewer, String name) {
    super(viewer, name);
  }

  public void rebuildTools() {
    toolSetName = viewer.session.preferenceStore.getToolSetName();
    subMenuVisible = viewer.session.preferenceStore.isSubMenuVisible();

    subMenu = new ToolSubMenu(toolSetName, true);
    subMenu.setIcon(IconLoader.load("toolbar-16.png"));
    // Clearing the bar before applyToolSet stops items from being added a second time on each
    // rebuild.
    removeAll();
    refresh();

    applyToolSet();
  }

  /**
   * Left empty, so the refresh call in rebuildTools does nothing here.
   */
  public void refresh() {}

  public void createItems() {
    super.createItems();

    // Adds a drag-and-swap item after the inherited items are created.
    extraItem = new ToolMenuItem("DRAG-AND-SWAP", MenuStrings.KEY_D, "Drag and Swap", IconLoader.load("drag-and-swap.png"),
                                 0, new DragAndSwapAction(viewer));
  }

  public void applyEssentialToolSet(boolean visible) {
    applyMinimumToolSet(visible);

    if (visible) {
      subMenu.addSeparator();
      addToolMenu(MenuEventType.ESSENTIAL_TOOLS, subMenu);
      addToolMenu(MenuEventType.SECONDARY_TOOLS, subMenu);
      subMenu.add(resetItem);
    }
    else {
      addSeparator();
      addToolMenu(MenuEventType.ESSENTIAL_TOOLS, this);
      addToolMenu(MenuEventType.SECONDARY_TOOLS, this);
      add(resetItem);
    }
  }

  public void applyCompleteToolSet(boolean visible) {
    applyEssentialToolSet(visible);

    if (visible) {
      subMenu.addSeparator();
      subMenu.add(textOverlayItem);
      subMenu.add(invertItem);
      subMenu.addSeparator();
      subMenu.add(flipHorizontalItem);
      subMenu.add(flipVerticalItem);
      subMenu.add(rotateLeftItem);
      subMenu.add(rotateRightItem);
      subMenu.addSeparator();
      subMenu.add(headerInfoItem);
    }
    else {
      addSeparator();
      add(textOverlayItem);
      addSeparator();
      add(invertItem);
      add(flipHorizontalItem);
      add(flipVerticalItem);
      add(rotateLeftItem);
      add(rotateRightItem);
      addSeparator();
      add(headerInfoItem);
    }
  }
}
