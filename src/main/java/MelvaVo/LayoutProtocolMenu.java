/*
 * Viewer extension that adds layout protocol menu entries and a per-modality preferences panel,
 * and manages the advanced layout management setting. contributeMenu handles two menu types: an
 * advanced layout checkbox, built once and reused, and a pair of edit and capture protocol items
 * that start disabled. The advanced layout flag lives in the /Gui/Series preference node and
 * counts only while the advanced layout plugin reports it is in use. Toggling writes the
 * preference, updates the checkbox and tells the window's layout manager. setActive later sets the
 * capture item's state and can disable the edit item.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.syrobex.lib.dicomtools.Modality;

import javax.swing.JToolBar;

public final class LayoutProtocolMenu extends ViewerExtension {
    private LayoutActionListener layoutListener;
    private AcceleratorCheckBoxMenuItem advancedLayoutItem;
    private ToolMenuItem editLayoutItem;
    private ToolMenuItem captureLayoutItem;
    
    public LayoutProtocolMenu(final ViewerWindow viewerWindow) {
        super(viewerWindow.session);
        this.advancedLayoutItem = null;
        this.layoutListener = new LayoutActionListener(this);
        // Registers this extension with the window's layout manager as its viewer callback.
        viewerWindow.layoutManager.setViewerCallback(this);
    }
    
    @Override
    public final FormPanel getModalityPanel(final Modality modality) {
        return new AdvancedLayoutPane("Layout Protocols", super.owner.preferenceStore, this, modality);
    }
    
    @Override
    public final boolean contributeMenu(final MenuType menuType, final MinimalMenuInterface minimalMenuInterface) {
        // Adds items only for the two handled menu types and returns true after adding them; any
        // other type adds nothing and returns false.
        if (menuType == MenuEventType.ADVANCED_LAYOUT) {
            return this.addAdvancedLayoutItem(minimalMenuInterface);
        }
        if (menuType == MenuEventType.LAYOUT_PROTOCOLS) {
            return this.addLayoutProtocolItems(minimalMenuInterface);
        }
        return false;
    }
    
    private boolean addAdvancedLayoutItem(final MinimalMenuInterface minimalMenuInterface) {
        minimalMenuInterface.add(this.getAdvancedLayoutItem());
        return true;
    }
    
    /**
     * Each call builds a new edit and capture pair and replaces the fields, so setActive and
     * setEditLayoutEnabled act on the most recent pair.
     */
    private boolean addLayoutProtocolItems(final MinimalMenuInterface minimalMenuInterface) {
        (this.editLayoutItem = new ToolMenuItem("EDIT_LAYOUT_PROTOCOL", "Edit current Layout Protocol", IconLoader.load("advanced-layout.png"), 0, new LayoutProtocolAction())).setEnabled(false);
        minimalMenuInterface.add(this.editLayoutItem);
        (this.captureLayoutItem = new ToolMenuItem("CAPTURE_LAYOUT_PROTOCOL", "Capture Layout", IconLoader.load("capture.png"), 0, new LayoutProtocolAction())).setEnabled(false);
        minimalMenuInterface.add(this.captureLayoutItem);
        return true;
    }
    
    /**
     * Built lazily on first request; its initial checked state is the preference value at that
     * moment.
     */
    private AcceleratorCheckBoxMenuItem getAdvancedLayoutItem() {
        if (this.advancedLayoutItem == null) {
            this.advancedLayoutItem = new AcceleratorCheckBoxMenuItem("ADVANCED-LAYOUT", "Advanced Layout Management", IconLoader.load("advanced-layout.png"), 0, this.isAdvancedLayout(), this.layoutListener);
        }
        return this.advancedLayoutItem;
    }
    
    /**
     * Does nothing unless the plugin reports that advanced layout is used. putBooleanIfChanged
     * receives both the new value and the current stored value.
     */
    private void setAdvancedLayout(final ViewerWindow viewerWindow, final boolean enabled) {
        if (!AdvancedLayoutPlugin.isAdvancedLayoutUsed()) {
            return;
        }
        viewerWindow.session.preferenceStore.getNode("/Gui/Series").putBooleanIfChanged("Advanced Layout Management", enabled, this.isAdvancedLayout());
        this.advancedLayoutItem.setSelected(enabled);
        if (viewerWindow != null) {
            viewerWindow.layoutManager.setAdvancedLayoutEnabled(enabled);
        }
    }
    
    public final void toggleAdvancedLayout(final ViewerWindow viewerWindow) {
        // Flips the stored value: a stored false is written back as true, and the reverse.
        this.setAdvancedLayout(viewerWindow, !this.isAdvancedLayout());
    }
    
    public static boolean isAdvancedLayoutEnabled(final ViewerSession viewerSession) {
        if (!AdvancedLayoutPlugin.isAdvancedLayoutUsed()) {
            return false;
        }
        // Defaults to false when the preference has never been written.
        return viewerSession.preferenceStore.getNode("/Gui/Series").getBoolean("Advanced Layout Management", false);
    }
    
    public final boolean isAdvancedLayout() {
    	return isAdvancedLayoutEnabled(super.owner);
    }
    
    public final void setEditLayoutEnabled(final boolean enabled) {
        // editLayoutItem stays null until addLayoutProtocolItems has run, so this call needs the
        // protocol menu to have been built.
        this.editLayoutItem.setEnabled(enabled);
    }
    
    @Override
    public final void setActive(final boolean b) {
        // Deactivation disables the edit item, but activation never enables it; that is left to
        // setEditLayoutEnabled. The capture item follows the flag. The null checks cover the time
        // before the items exist.
        if (!b && this.editLayoutItem != null) {
            this.editLayoutItem.setEnabled(false);
        }
        if (this.captureLayoutItem != null) {
            this.captureLayoutItem.setEnabled(b);
        }
    }
    
    @Override
	public final boolean contributeToolBar(final ToolBarContext toolBarContext, final JToolBar toolBar) {
        return false;
    }
    
    @Override
	public final void handleEvent(final ViewerEvent viewerEvent) {
    }
}
