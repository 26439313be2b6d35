/*
 * A viewer extension that shows or hides the thumbnail bar from a View menu check item, a toolbar
 * button and the T key. The "Show Thumbnail View" preference under /Gui/Tools, which defaults to
 * true, is the single record of visibility. Toggling reads that preference, flips it, stores it
 * and then shows or hides the bar. The menu item and toolbar button are created on first request
 * and share one action listener.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class ThumbnailViewToggle extends ViewerExtension {
  /**
   * Given this extension at construction, and shared by the menu item, the toolbar button and the
   * docking items.
   */
  private ThumbnailActionListener actionListener;
  private KeyListener keyListener;
  private AcceleratorCheckBoxMenuItem menuItem = null;
  private ToolbarButton toolbarButton = null;

  public ThumbnailViewToggle(final ViewerWindow ViewerW) {
    super(ViewerW.application);
    actionListener = new ThumbnailActionListener(this);
    keyListener = createKeyListener();
    
  }

  public final AcceleratorCheckBoxMenuItem getMenuItem() {
    // Created once and reused; its initial check state comes from the stored preference.
    if (menuItem == null) {
      menuItem = new AcceleratorCheckBoxMenuItem(
          "THUMBNAIL-VIEW-TOGGLE", 
          "Thumbnail View", 
          IconLoader.getIcon("thumbnail.png"),
          0,
          isThumbnailVisible(),
          actionListener);
    }
    return menuItem;
  }

  public final ToolbarButton getToolbarButton() {
    if (toolbarButton == null) {
      toolbarButton = new ToolbarButton("THUMBNAIL-VIEW-TOGGLE", "Toggle thumbnail view of the loaded study", IconLoader.getIcon("thumbnail.png"), actionListener);
    }
    return toolbarButton;
  }
  
  private void createDockingMenu() {
    
    // Builds four docking-position items in one ButtonGroup, so at most one of them is selected.
    JMenu menu = new JMenu("Thumbnailbar Docking Location", true);
    menu.setIcon(IconLoader.getScaledIcon("thumbnail.png",16,16));
    ModalityToolConfig modalityToolConfig = super.owner.preferenceStore;
    
    ButtonGroup dockingButtons = new ButtonGroup();
    
    boolean northButton = false, southButton = false, westButton = false, eastButton = false;

    // Only the item matching the stored docking location starts selected; any other value leaves
    // all four unselected.
    if (modalityToolConfig.getDockingLocation().equals("NORTH"))
      northButton = true;
    else if (modalityToolConfig.getDockingLocation().equals("SOUTH"))
      southButton = true;
    else if (modalityToolConfig.getDockingLocation().equals("WEST"))
      westButton = true;
    else if (modalityToolConfig.getDockingLocation().equals("EAST"))
      eastButton = true;
    

    AcceleratorMenuItem northDockingButton = new AcceleratorMenuItem(
        "THUMBNAILVIEW-NORTH", 
        "Top Area Docking", 
        IconLoader.getIcon("up-16.png"),
        northButton,
        actionListener);
    
    AcceleratorMenuItem southDockingButton = new AcceleratorMenuItem(
        "THUMBNAILVIEW-SOUTH", 
        "Bottom Area Docking", 
        IconLoader.getIcon("down-16.png"),
        southButton,
        actionListener);
    
    AcceleratorMenuItem westDockingButton = new AcceleratorMenuItem(
        "THUMBNAILVIEW-WEST", 
        "Left Area Docking", 
        IconLoader.getIcon("left-16.png"),
        westButton,
        actionListener);
    
    AcceleratorMenuItem eastDockingButton = new AcceleratorMenuItem(
        "THUMBNAILVIEW-EAST", 
        "Right Area Docking", 
        IconLoader.getIcon("right-16.png"),
        eastButton,
        actionListener);
    
    
    dockingButtons.add(northDockingButton);
    dockingButtons.add(southDockingButton);
    dockingButtons.add(westDockingButton);
    dockingButtons.add(eastDockingButton);
            
    menu.add(northDockingButton);
    menu.add(southDockingButton);
    menu.add(westDockingButton);
    menu.add(eastDockingButton);
    
    
  }
  
  private void setThumbnailVisible(final ViewerWindow wnd, final boolean visible) {
    final PreferenceNode2 pref = wnd.application.preferenceStore.getNode("/Gui/Tools");
    // The preference is updated before the bar is shown or hidden.
    pref.putBooleanIfChanged("Show Thumbnail View", visible, isThumbnailVisible());
    // menuItem must already exist at this point, which getMenuItem ensures.
    menuItem.setSelected(visible);
    if (visible) {
      // Shown at the stored bar position, then refreshed.
      wnd.showThumbnailBar(wnd.application.preferenceStore.getThumbnailBarPosition(), false);
      wnd.thumbnailBar.refresh();
    } else {
      wnd.hideThumbnailBar();
    }
  }

  public final void toggle(final ViewerWindow wnd) {
    // Flips the stored preference rather than the bar's on-screen state.
    setThumbnailVisible(wnd, !isThumbnailVisible());
  }

  public boolean isThumbnailVisible() {
    final PreferenceNode2 pref = super.owner.preferenceStore.getNode("/Gui/Tools");
    return pref.getBoolean("Show Thumbnail View", true);
  }
  
  private KeyListener createKeyListener() {
    return new KeyAdapter() {
      public void keyPressed(final KeyEvent e) {
        // Plain T, matching the keystroke bound without modifiers in handleEvent.
        if (e.getKeyCode() == KeyEvent.VK_T) {
          // The window is found from the event, so the toggle acts on the window that received the
          // key.
          toggle(EventUtil.findWindow(e));
        }
      }
    };
  }
  
  public final boolean contributeMenu(final MenuType type, final MinimalMenuInterface menu) {
    // Contributes only to the View menu; true tells the caller that an item was added.
    if (type == MenuEventType.VIEW)
    {
      menu.add(getMenuItem());
      return true;
    }
    return false;
  }

  public final boolean contributeToolBar(final ToolBarContext e, final JToolBar toolBar) {
    // Adds the button only once the toolbar has been laid out; any other context contributes
    // nothing.
    if (e == ToolBarContext.AFTER_LAYOUT) {
      toolBar.add(getToolbarButton());
      return true;
    }
    return false;
  }

  public final void handleEvent(final ViewerEvent event) {
    // Each incoming viewer event binds the same listener to the T key.
    event.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_T,0), keyListener);
  }
}
