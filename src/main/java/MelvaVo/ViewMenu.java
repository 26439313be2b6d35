/*
 * Builds the View menu of a viewer window from items that createItems makes once.
 * applyEssentialToolSet adds its items after the minimum set, and applyCompleteToolSet adds its
 * items after the essential set. rebuildTools refreshes the tool set name, sub-menu and item
 * states from the session preferences and main controller. It then empties the menu, adds the
 * layout contributions and reapplies the tool set. Several items are disabled while the main
 * controller reports itself in use.
 */
package MelvaVo;

import GuiUtilities.Util.MinimalJPopupMenuAdaptor;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * View menu of a viewing frame: reference lines, viewing modes, layouts and
 * display items.
 */
public final class ViewMenu
    extends ImageToolMenu
{
    /**
     * Supplies the layout items placed at the top of the menu through popupAdaptor.
     */
    private final MenuContributor layoutHelper;
    private final MinimalMenuInterface popupAdaptor;
    /**
     * Constructs a ViewMenu for frame m with caption s
     */
    public ViewMenu(ViewerWindow m, String s)
    {
        super(m,s);
        layoutHelper = m.menuFactory.getStudyModel();
        // Presents this menu as the MinimalMenuInterface that populateMenu expects.
        popupAdaptor = new MinimalJPopupMenuAdaptor(this);
    }


    public final void rebuildTools()
    {
        toolSetName = viewer.session.preferenceStore.getToolSetName();
        subMenuVisible = viewer.session.preferenceStore.isSubMenuVisible();
        // A fresh sub-menu is made on each rebuild; the tool set methods add to it when a sub-menu
        // is requested.
        subMenu = new ToolSubMenu(toolSetName, true);
        subMenu.setIcon(IconLoader.load("toolbar-16.png"));

        updateReferenceLines();

        // Selection states are copied from the controller so the menu matches the current viewing
        // mode.
        referenceLinesItem.setSelected(
            viewer.mainController.isOverlayEnabled());
        cursor3DItem.setSelected(
            viewer.mainController.is3DCursor());
        // 3-D cursor and linked stacking cannot be switched while the viewer is in use.
        cursor3DItem.setEnabled(!isViewerInUse());
        linkedStackingItem.setSelected(
            viewer.mainController.isLinked());
        linkedStackingItem.setEnabled(!isViewerInUse());

        // Clears all items before refilling, so repeated rebuilds do not duplicate entries.
        this.removeAll();
        // Must run after removeAll and before applyToolSet so the layout contributions and their
        // separator come first in the menu.
        updateEnabledState();
        applyToolSet();
    }

    /**
     * Creates every item this menu adds later; must run before rebuildTools or the add methods,
     * which dereference these fields.
     */
    public final void createItems()
    {
        super.createItems();
        extraItem = new ToolMenuItem(
            "DRAG-AND-SWAP",
            MenuStrings.KEY_D,
            "Drag and Swap",
            IconLoader.load("drag-and-swap.png"),
            0,
            new DragAndSwapAction(viewer));

        referenceLinesItem = new AcceleratorCheckBoxMenuItem(
            "REFERENCE-LINES",
            MenuStrings.KEY_R,
            "Reference Lines",
            ViewOptionsMenu.getReferenceLinesIcon(true), 0, false,
            new ReferenceLinesAction((ViewerWindow) viewer));

        // Shared by both linking-mode items. ModeSelectAction turns the item's action command into
        // a LinkingMode and ignores unknown commands; this override then switches the controller
        // to that mode.
        ModeSelectAction modeAction = new ModeSelectAction((ViewerWindow)viewer)
        {
            public final void applyMode(LinkingMode mode)
            {
                viewingFrame.mainController.setLinkingMode(mode, true);
            }
        };

        // Read once here, so the initial selection reflects the mode at the time the items are
        // created.
        LinkingMode currentMode = viewer.mainController.linkingMode;
        // The button group makes 3-D cursor and linked stacking mutually exclusive.
        ButtonGroup group = new ButtonGroup();

        cursor3DItem =
            new AcceleratorMenuItem(
            "3D-CURSOR",  "3-D cursor", IconLoader.load("cursor3d.png"),
            currentMode == LinkingMode.CURSOR_3D, modeAction);
        linkedStackingItem =
            new AcceleratorMenuItem(
            "LINKED-STACKING",  "Linked stacking", IconLoader.load("linked-stacking.png"),
            currentMode == LinkingMode.LINKED_STACKING, modeAction);

        group.add(cursor3DItem);
        group.add(linkedStackingItem);

        seriesLayoutItem = new ToolMenuItem(
            "SERIES-LAYOUT",
            MenuStrings.KEY_L,
            "Series Layout...",
            IconLoader.load("series-layout.png"),
            0,
            new LayoutActionListener((ViewerWindow) this.viewer));
        imageLayoutItem = new ToolMenuItem(
            "IMAGE-LAYOUT",
            MenuStrings.KEY_L,
            "Image Layout...",
            IconLoader.load("image-layout.png"),
            0,
            new LayoutActionListener((ViewerWindow) this.viewer));
        userPreferencesItem = new ToolMenuItem(
            "USER-PREFERENCES",
            MenuStrings.CTRL_U,
            "User Preferences...",
            IconLoader.load("preferences.png"),
            0,
            new UserPreferenceDialog(this.viewer));
    }

    private boolean isViewerInUse()
    {
        // Precondition: the main controller is a ViewerModeController, otherwise this cast throws
        // ClassCastException.
        return ((ViewerModeController) viewer.mainController).inUse;
    }

    public AcceleratorCheckBoxMenuItem referenceLinesItem;
    public AcceleratorMenuItem cursor3DItem;
    public AcceleratorMenuItem linkedStackingItem;
    public ToolMenuItem seriesLayoutItem;
    public ToolMenuItem imageLayoutItem;
    public ToolMenuItem userPreferencesItem;

    private void updateReferenceLines()
    {
        // Reloads the reference lines icon into the item on each rebuild.
        referenceLinesItem.scaleIcon(ViewOptionsMenu.getReferenceLinesIcon(true));
    }



    public final void applyMinimumToolSet(boolean needSubmenu)
    {
        super.applyMinimumToolSet(needSubmenu);
        // The drag-and-swap item is disabled while the viewer is in use.
        extraItem.setEnabled(!isViewerInUse());
    }



    public final void applyEssentialToolSet(boolean addSubmenu)
    {
        applyMinimumToolSet(addSubmenu);

        JComponent parent;
        // With a sub-menu, items go into the tool sub-menu built in rebuildTools; otherwise
        // straight into this menu.
        if (addSubmenu) {
            parent = subMenu;
        } else {
            parent = this;
        }

        addSeparatorTo(parent);
        // Contributed tool items go here, before the built-in items. The AFTER_TOOLS contributions
        // are added at the end, after them.
        addToolMenu(MenuEventType.BEFORE_TOOLS, (MinimalMenuInterface) parent);
        addMenuItem(parent, referenceLinesItem);
        addSeparatorTo(parent);
        addMenuItem(parent, cursor3DItem);
        addMenuItem(parent, linkedStackingItem);
        addSeparatorTo(parent);

        // The scroller and cine items come from the controller's presentation and stack tools
        // rather than from this menu.
        addMenuItem(parent, ((ViewerModeController) viewer.mainController).presentationTool.scrollerButton);
        addMenuItem(parent, ((ViewerModeController) viewer.mainController).stackTool.cineMenuItem);

        addSeparatorTo(parent);

        addMenuItem(parent, seriesLayoutItem);
        // Layout changes are blocked while the viewer is in use.
        seriesLayoutItem.setEnabled(!isViewerInUse());
        addMenuItem(parent, imageLayoutItem);
        imageLayoutItem.setEnabled(!isViewerInUse());
        addSeparatorTo(parent);

        addToolMenu(MenuEventType.AFTER_TOOLS, (MinimalMenuInterface) parent);
        // Reset is the last item of the essential set.
        addMenuItem(parent, this.resetItem);
    }


    public final void applyCompleteToolSet(boolean addSubmenu)
    {
        // The complete set is the essential items plus overlay, linking mode, orientation, header
        // info and preferences items, placed in the same parent.
        applyEssentialToolSet(addSubmenu);

        JComponent parent;
        if (addSubmenu) {
            parent = subMenu;
        } else {
            parent = this;
        }

        addSeparatorTo(parent);
        addMenuItem(parent, textOverlayItem);
        // The current linking mode supplies its own menu item.
        addMenuItem(parent, ((ViewerModeController) viewer.mainController).linkingMode.getMenuItem());
        addSeparatorTo(parent);

        addMenuItem(parent, invertItem);
        addMenuItem(parent, flipHorizontalItem);
        addMenuItem(parent, flipVerticalItem);
        addMenuItem(parent, rotateLeftItem);
        addMenuItem(parent, rotateRightItem);
        addSeparatorTo(parent);
        addMenuItem(parent, headerInfoItem);
        addMenuItem(parent, userPreferencesItem);
    }

    /**
     * Adds the layout contributions followed by a separator, unless the
     * viewer is in use.
     */
    private void updateEnabledState()
    {
        FrameController context = viewer.mainController;

        // Controllers that are not a ViewerModeController are treated as not in use.
        if (context instanceof ViewerModeController) {
            ViewerModeController contextMC =
                ((ViewerModeController) context);

            // While the viewer is in use, neither the layout contributions nor their separator are
            // added.
            if (contextMC.inUse) return;
        }


        layoutHelper.populateMenu(((ViewerWindow) viewer), popupAdaptor);

        addSeparator();
    }
}
