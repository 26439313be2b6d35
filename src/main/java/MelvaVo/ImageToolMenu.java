/*
 * Popup menu of viewer image tools. The constructor builds one ToolMenuItem per tool, each bound
 * to an action on the viewer. refresh lets the subclass rebuild its contents and then enables the
 * two stack items from the controller's stacking state, and show runs refresh before every
 * display. applyToolSet picks the minimum, essential or complete layout by the name in toolSetName
 * and fills either this popup or the sub menu, which it then appends last.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu offering the image tools.
 */
public abstract class ImageToolMenu extends JPopupMenu implements MinimalMenuInterface
{
    /**
     * Receives the tool items instead of the popup when subMenuVisible is true; applyToolSet then
     * adds it to the popup after the items.
     */
    public ToolSubMenu      subMenu;
    public String           toolSetName;
    public boolean          subMenuVisible;
    public ToolMenuItem     selectItem;
    public ToolMenuItem     fastStackItem;
    public ToolMenuItem     stackItem;
    public ToolMenuItem     windowLevelItem;
    public ToolMenuItem     zoomItem;
    public ToolMenuItem     panItem;
    public ToolMenuItem     extraItem;
    public ToolMenuItem     textOverlayItem;
    public ToolMenuItem     flipHorizontalItem;
    public ToolMenuItem     flipVerticalItem;
    public ToolMenuItem     rotateRightItem;
    public ToolMenuItem     rotateLeftItem;
    public ToolMenuItem     invertItem;
    public ToolMenuItem     resetItem;
    public ToolMenuItem     headerInfoItem;
    public BaseViewerFrame  viewer;

    /**
     * Create a new instance.
     */
    public ImageToolMenu( BaseViewerFrame viewer, String toolSetName )
    {
        super( toolSetName );
        this.viewer = viewer;

        // Application-wide static Swing setting: popups use heavyweight windows, which keeps them
        // visible over heavyweight AWT components.
        JPopupMenu.setDefaultLightWeightPopupEnabled( false );
        // Runs inside this constructor, before any subclass field initializers, so an override of
        // createItems sees those fields unset.
        createItems();
    }

    /**
     * Registers a menu of the given type with the viewer.
     */
    public final void addToolMenu( MenuType menuId, MinimalMenuInterface menu )
    {
        viewer.addMenu( menuId, menu, true );
    }

    public void refresh()
    {
        rebuildTools();
        updateEnabledState();
    }

    public abstract void rebuildTools();

    /**
     * Only the fast stack and stack items follow the controller; every other item keeps whatever
     * enabled state it already has.
     */
    private void updateEnabledState()
    {
        boolean stackingEnabled = viewer.mainController.isStackEnabled();
        
        stackItem.setEnabled( stackingEnabled );
        fastStackItem.setEnabled( stackingEnabled );
    }

    public void createItems()
    {
        selectItem = new ToolMenuItem("SELECT", MenuStrings.KEY_S,"Select", IconLoader.load("select.png"), 0, new SelectAction(viewer));
        // Fast stack and stack share this one listener from the controller and the same KEY_I
        // shortcut, so the listener receives events from both items.
        StackModeListener stackAction = viewer.mainController.stackModeAction;
        fastStackItem = new ToolMenuItem("FAST_STACK", MenuStrings.KEY_I, "Fast Stack", IconLoader.load("fast-stack.png"), 0, stackAction);
        stackItem = new ToolMenuItem("STACK", MenuStrings.KEY_I, "Stack", IconLoader.load("stack.png"), 0, stackAction);
        windowLevelItem = new ToolMenuItem("WINDOW-LEVEL", MenuStrings.KEY_W, "Window Level", IconLoader.load("windowlevel.png"), 0, new WindowLevelAction(viewer));
        zoomItem = new ToolMenuItem("ZOOM", MenuStrings.KEY_Z,"Zoom",IconLoader.load("zoom.png"), 0,new ZoomTool(viewer));
        panItem = new ToolMenuItem("PAN", MenuStrings.KEY_P,"Pan",IconLoader.load("pan.png"), 0,new PanToolAction(viewer));
        textOverlayItem = new ToolMenuItem("TEXT-OVERLAY", MenuStrings.EMPTY, "Text Overlay", IconLoader.load("text-overlay.png"), 0, new TextOverlayAction(viewer));
        invertItem = new ToolMenuItem("INVERT", MenuStrings.CTRL_I, "Invert", IconLoader.load("invert.png"), 0, new InvertColorsAction(viewer));
        // Both flip items, and both rotate items, get separate instances of the same action class
        // whose constructors receive only the viewer, so nothing here tells the two instances
        // apart.
        flipHorizontalItem = new ToolMenuItem("FLIP-HORIZONTAL", MenuStrings.EMPTY, "Flip Horizontally", IconLoader.load("flip-horizontally.png"), 0, new FlipActionListener(viewer));
        flipVerticalItem = new ToolMenuItem("FLIP-VERTICAL", MenuStrings.EMPTY, "Flip Vertically", IconLoader.load("flip-vertically.png"), 0, new FlipActionListener(viewer));
        rotateLeftItem = new ToolMenuItem("ROTATE-LEFT-90", MenuStrings.LESS_THAN_KEY, "Rotate Left 90 Degrees", IconLoader.load("rotate-left-90.png"), 0, new RotateAction(viewer));
        rotateRightItem = new ToolMenuItem("ROTATE-RIGHT-90", MenuStrings.GREATER_THAN_KEY, "Rotate Right 90 Degrees", IconLoader.load("rotate-right-90.png"), 0, new RotateAction(viewer));
        resetItem = new ToolMenuItem("RESET-IMAGE", MenuStrings.CTRL_BACKSPACE, "Reset", IconLoader.load("reset-image.png"), 0, new ResetImageAction(viewer));
        headerInfoItem = new ToolMenuItem("HEADER-INFO", MenuStrings.CTRL_H, "Header Info", IconLoader.load("headerinfo.png"), 0, new HeaderInfoActionListener());
    }

    /**
     * Refreshes the tools, then shows the menu.
     *
     * @param c the component that requested the menu
     * @param x the x position of the menu
     * @param y the y position of the menu
     */
    public void show( Component c, int x, int y )
    {
        // Refreshing on every show keeps the stack items' enabled state in line with the
        // controller at the moment the menu opens.
        refresh();
        super.show( c, x, y );
    }

    /**
     * Adds the items of the "Minimum Tool Set"
     *
     * @param useToolMenu whether the items go into the sub menu
     */
    public void applyMinimumToolSet( boolean useToolMenu )
    {
        // Target is the sub menu when useToolMenu is true, otherwise this popup; the static
        // helpers below handle both kinds.
        JComponent component = ( useToolMenu ? (JComponent)subMenu : this );
        addMenuItem(component, selectItem);
        addSeparatorTo(component );
        // Stack items appear only once the viewer reports ready; otherwise the first separator is
        // followed directly by window level.
        if ( viewer.isReady() )
        {
            addMenuItem(component, fastStackItem );
            addMenuItem(component, stackItem );
        }
        addMenuItem(component, windowLevelItem );
        addSeparatorTo(component );
        addMenuItem(component, zoomItem );
        addMenuItem(component, panItem );
        addSeparatorTo(component );
        addMenuItem(component, extraItem );
    }

    /**
     * Adds the items of the "Essential Tool Set"
     *
     * @param useToolMenu whether the items go into the sub menu
     */
    public abstract void applyEssentialToolSet( boolean useToolMenu );

    /**
     * Adds the items of the "Complete Tool Set"
     *
     * @param useToolMenu whether the items go into the sub menu
     */
    public abstract void applyCompleteToolSet( boolean useToolMenu );

    /**
     * Configure this menu to contain the current tool set.
     */
    public final void applyToolSet()
    {
        // Nothing is added while the image area is not interactive, and a name that matches none
        // of the three sets adds no items; the comparison is exact and case sensitive.
        if ( viewer.imageArea.isInteractive() )
        {
            if ( toolSetName.equals( "Minimum Tool Set" ) )
            {
                applyMinimumToolSet( subMenuVisible );
            }
            else if ( toolSetName.equals( "Essential Tool Set" ) )
            {
                applyEssentialToolSet( subMenuVisible );
            }
            else if ( toolSetName.equals( "Complete Tool Set" ) )
            {
                applyCompleteToolSet( subMenuVisible );
            }

            if ( subMenuVisible )
            {
                // Appended after the chosen set, so the sub menu is the last entry of the popup.
                add( subMenu );
            }
        }
    }

    /**
     * A component that is neither a JPopupMenu nor a JMenu is ignored without error; ToolSubMenu
     * is a JMenu, so the sub menu target takes the second branch.
     */
    public static void addMenuItem(Component component, JMenuItem jmi)
    {
        if (component instanceof JPopupMenu)
            ((JPopupMenu)component).add(jmi);
        else if (component instanceof JMenu)
            ((JMenu)component).add(jmi);
    }

    public static void addSeparatorTo(Component component)
    {
        if (component instanceof JPopupMenu)
            ((JPopupMenu)component).addSeparator();
        else if (component instanceof JMenu)
            ((JMenu)component).addSeparator();
    }

	/**
	 * JMenu that also carries the MinimalMenuInterface type; the boolean goes to JMenu's tear-off
	 * parameter.
	 */
	protected static final class ToolSubMenu extends JMenu implements MinimalMenuInterface
	{
        public ToolSubMenu( String name, boolean urgent )
		{
			super( name, urgent );
		}
    }
}
