/*
 * Builds the markup tool controls of a viewer frame and keeps them in step: a toolbar button that
 * shows the active tool, a dropdown with a ToolMenu popup, and separate item lists for the toolbar
 * and the menu bar. Subclasses supply the tool registry, key listener and menu title. Tools must
 * be added with registerTool before buildButtons runs in the constructor, because every control is
 * built once from that list. selectTool is the central path: it marks the tool in the popup,
 * restyles the toolbar button and passes the tool's preference id to applyToolType.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Registers markup tools with a viewer frame. It handles the creation,
 * selection, and enable/disable aspects of markup tools.
 */
public abstract class MarkupFrameExtender extends ViewerExtension {

    public BaseViewerFrame context;

    private MarkupToolbarButton toolbarButton;
    private DropdownButton dropdownButton;
    private ToolMenu toolMenu;

    public List toolbarItems;
    public List menuBarItems;

    /**
     * Holds every registered tool in order; only tools with a preferenceId also go into the two
     * lookup maps, keyed by tool name and by preference id.
     */
    private List menuItems = new ArrayList();
    private Map toolsByType = new HashMap();
    private Map toolsByPreferenceId = new HashMap();

    private EventListener toolStateListener;
    public KeyListener keyListener;

    public ToolRegistry markupContext;

    // Resolves a class by its fully qualified name.
    public static Class loadClass(String className) {

        // Rethrowing as NoClassDefFoundError, with the lookup failure as its cause, spares callers
        // a checked exception.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    public MarkupFrameExtender(BaseViewerFrame context) {
        super(context.session);
        this.context = context;
        // The registry comes first because the tool items, the popup and the toolbar button are
        // all built with it, and the listener comes last because its handler touches the buttons.
        // These abstract calls run before any subclass field initialisers.
        markupContext = createMarkupContext();
        keyListener = createKeyListener();
        initToolbar();
        buildButtons();
        registerToolListener();
    }

    public abstract ToolRegistry createMarkupContext();
    public abstract KeyListener createKeyListener();
    public abstract void initToolbar();
    public abstract String getMenuTitle();
    public abstract void selectFallbackTool();

    public final void registerTool(MarkupToolEntry menuItem) {
        // Tools unavailable for the frame's appContext are dropped without notice; a second tool
        // with the same name or preference id replaces the earlier one in the maps but stays in
        // menuItems.
        if (menuItem.isAvailableFor(context.appContext)) {
            menuItems.add(menuItem);

            if (menuItem.preferenceId != null) {
                toolsByType.put(((ProtocolEntry) (menuItem)).name, menuItem);
                toolsByPreferenceId.put(menuItem.preferenceId, menuItem);
            }
        }
    }

    private void buildButtons() {
        // The two calls build distinct ToolMenuItem objects for the same tools, because a Swing
        // component can sit in only one parent container.
        toolbarItems = createToolItems();
        menuBarItems = createToolItems();
        toolMenu = createToolMenu();
        dropdownButton = createDropdown(toolMenu);
        // toolbarButton is assigned only in setActiveTool, so it exists after this line only if a
        // stored preference matched or selectFallbackTool went through setActiveTool.
        selectInitialTool();
    }

    private List createToolItems() {
        List items = new ArrayList();

        MarkupToolEntry it;
        for (Iterator i = menuItems.iterator(); i.hasNext(); items.add(createToolButton(it)))
            it = (MarkupToolEntry) i.next();

        return items;
    }

    private ToolMenu createToolMenu() {
        return new ToolMenu(this, getMenuTitle());
    }

    private DropdownButton createDropdown(JPopupMenu popup) {
        return new DropdownButton(getFrameType(), IconLoader.load("dropdown.png"),
                popup, context.getToolbarSettings());
    }

    public static void addItemsTo(MinimalMenuInterface menu, List items) {
        MinimalMenuInterface minimalMenu;
        // Every element must be a JMenuItem; any other element throws ClassCastException at the
        // cast.
        for (Iterator i = items.iterator(); i.hasNext();
                minimalMenu.add((JMenuItem) i.next()))
            minimalMenu = menu;
    }

    private ToolMenuItem createToolButton(MarkupToolEntry item) {
        return new ToolMenuItem(((ProtocolEntry) (item)).name, item.title, item.description, IconLoader.load(item.iconName),
                item.order, markupContext);
    }

    private void selectInitialTool() {
        MarkupToolEntry item;
        // The id from getToolPreferenceId picks the starting tool; an unknown or null id never
        // matches a map key, so the subclass fallback runs.
        if ((item = (MarkupToolEntry) toolsByPreferenceId.get(
                getToolPreferenceId())) != null)
            setActiveTool(item);

        else
            selectFallbackTool();

    }

    public final void setActiveTool(MarkupToolEntry item) {
        // Each call builds a new button, while contributeToolBar and contributeToGroup add
        // whichever button exists when they run, so a later call leaves those containers holding
        // the older button.
        this.toolbarButton = new MarkupToolbarButton(
            ((ProtocolEntry) (item)).name, item.tooltip, IconLoader.load(item.iconName), markupContext);
        selectTool(((ProtocolEntry) (item)).name);
    }

    private void registerToolListener() {
        toolStateListener = new EventListener() {

            public final void eventReceived(EventObject source) {
                // Each selected image view re-reads the controller's markup flag and enables or
                // disables the toolbar button, the dropdown and both item lists together.
                setToolsEnabled(context.mainController.isMarkupEnabled());
            }

        };
        context.addEventListener(loadClass("MelvaVo.ImageViewSelectedEvent"),
            toolStateListener);
    }

    public abstract String getToolPreferenceId();
    public abstract void applyToolType(String s);

    public final void setToolsEnabled(boolean enable) {
        setButtonsEnabled(enable);
        setItemsEnabled(toolbarItems, enable);
        setItemsEnabled(menuBarItems, enable);
    }

    private void setButtonsEnabled(boolean enable) {
        toolbarButton.setEnabled(enable);
        dropdownButton.setEnabled(enable);
    }

    private static void setItemsEnabled(List items, boolean enable) {
        JMenuItem menuItem;
        for (Iterator i = items.iterator(); i.hasNext(); menuItem.setEnabled(enable)) {
            menuItem = (JMenuItem) i.next();
        }

    }

    public abstract boolean contributeMenu(MenuType menuType,
            MinimalMenuInterface menu);

    public final boolean contributeToGroup(ToolbarGroup group,
            ButtonGroup buttonGroup) {
        // Only the shared INSTANCE group takes the button; returning false tells the caller that
        // nothing was contributed.
        if (group == ToolbarGroup.INSTANCE) {
            buttonGroup.add(this.toolbarButton);
            return true;
        }
        else
            return false;
    }

    public final boolean contributeToolBar(ToolBarContext subgroup,
            JToolBar toolBar) {
        if (subgroup == ToolBarContext.PRIMARY) {
            toolBar.add(this.toolbarButton);
            toolBar.add(this.dropdownButton);
            return true;
        }
        else
            return false;
    }

    public final void setActive(boolean active) {
        setToolsEnabled(active && context.mainController.isMarkupEnabled());
    }

    public final void activateTool(String toolType) {
        // Selecting the button first makes it the chosen member of its button group before the
        // tool itself changes.
        this.toolbarButton.setSelected(true);
        selectTool(toolType);
    }

    public final void selectToolByPreferenceId(String preferenceId) {
        MarkupToolEntry it;

        if ((it = (MarkupToolEntry) toolsByPreferenceId.get(preferenceId))
                != null) {
            selectTool(((ProtocolEntry) (it)).name);
        }
        else {
            // An unknown preference id changes no tool; only a warning is logged.
            DebugLog.warn((new StringBuffer()).append(
                    "MarkupFrameExtender.selectToolByPreferenceId(): Got unrecognized tool preference ID: ").append(
                    preferenceId).append(" for a frame of type ").append(
                    context.appContext).append(
                    "; defaulting to linear measurement tool").toString());
        }
    }

    public final void selectTool(String toolType) {
        MarkupToolEntry item;
        // The popup is updated before the lookup, so a name missing from toolsByType still selects
        // a matching menu item, but the button and applyToolType are left untouched.
        ToolMenu.selectItemOf(toolMenu, toolType);
        if ((item = (MarkupToolEntry) toolsByType.get(toolType)) != null) {
            updateToolButton(item);
            applyToolType(item.preferenceId);
        }
        else {
            DebugLog.error((new StringBuffer()).append(
                    "MarkupFrameExtender.selectTool(): Got unrecognized default markup tool type: ").append(
                    toolType).toString());
        }
    }

    private void updateToolButton(MarkupToolEntry menuItem) {
        toolbarButton.setIcon(IconLoader.load(menuItem.iconName));
        GuiUtilities.resizeButtonIcon(toolbarButton, context.getToolbarSettings().getIconSize());
        toolbarButton.setToolTipText(menuItem.tooltip);
        // The action command carries the tool name, so the button's action events report the
        // active tool.
        toolbarButton.setActionCommand(((ProtocolEntry) (menuItem)).name);
    }

    public final List getToolItems() {
        return this.toolbarItems;
    }

    public final List getMenuBarItems() {
        return this.menuBarItems;
    }

    public final boolean isAdvancedMode() {
        return context.mainController
                .advancedMode;
    }

    public final ToolRegistry getMarkupContext() {
        return this.markupContext;
    }

    public final KeyListener getKeyListener() {
        return this.keyListener;
    }

    public final BaseViewerFrame getContext() {
        return this.context;
    }

    public final String getSelectedToolId() {
        // Reads the popup's button group; see ToolMenu.getSelectedCommand for the case with no
        // selection.
        return ToolMenu.selectedCommandOf(toolMenu);
    }

    public abstract String getFrameType();

    public static ToolRegistry markupContextOf(MarkupFrameExtender extender) {
        return extender.markupContext;
    }

    public static List itemsOf(MarkupFrameExtender extender) {
        // Returns the live list, not a copy; ToolMenu iterates it to build its items.
        return extender.menuItems;
    }

    public static ToolMenuItem createToolButtonFor(MarkupFrameExtender extender, MarkupToolEntry item) {
        return extender.createToolButton(item);
    }

}
