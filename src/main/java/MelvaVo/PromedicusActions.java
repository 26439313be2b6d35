/*
 * Builds the Pro Medicus toolbar buttons, dropdown popup and menus from the tools the integration
 * reports, and keeps them in step with it. The constructor creates the command handler first,
 * because every button and menu item made by initMenus is handed that handler. It then registers
 * an order-load listener on the viewer window and a refresh listener on the session, and finally
 * asks the integration to launch if needed. The listeners reach this object's private state
 * through the static accessors at the end. Toolbar and menu contributions only add widgets already
 * built, so construction must finish before the host asks for them.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Toolbar buttons, a dropdown and extension menu entries for the tools supplied by an
 * ProMedicusIntegration. All widgets are built once in the constructor and later only re-labelled, enabled
 * or disabled.
 */
public final class PromedicusActions extends ViewerExtension
{
	private final ViewerWindow context;
	private final ProMedicusIntegration actionSource;
	private final EventListener layoutListener;
	private final EventListener refreshListener;

	private AbstractButton primaryButton;
	private AbstractButton secondaryButton;
	private DropdownButton dropdownButton;

	private PromedicusPopupMenu actionMenu;

	private JMenu menu;
	private List menuItems;
	
	private JMenu toolbarMenu;
	private List toolbarMenuItems;
	
	private final ProMedicusCommandHandler menuContext;

	public PromedicusActions(ViewerWindow context, ProMedicusIntegration actionSource)
	{
		super(context.session);

		this.context = context;
		this.actionSource = actionSource;

		// Must precede initMenus, since every button and menu item captures menuContext when it is
		// created.
		menuContext = new ProMedicusCommandHandler(this.context.session);

		initMenus();

		// One listener handles both layout-protocol and empty-order events; its constructor
		// ignores the null marker argument.
		layoutListener = new OrderLoadListener(this, null);
		context.addEventListener(LayoutProtocolDeterminedEvent.class, layoutListener);
		context.addEventListener(EmptyOrderLoadEvent.class, layoutListener);

		refreshListener = new RefreshListener(this, null);
		// Listens at session level; each IntegrationRefreshEvent relabels the two preferred-tool
		// buttons through refreshButtons.
		context.session.addEventListener(IntegrationRefreshEvent.class, refreshListener);

		this.actionSource.launchIfNeeded();
	}

	public final boolean contributeMenu(MenuType menuType, MinimalMenuInterface menu)
	{
		// Only the extension menu receives the Pro Medicus submenu; any other menu type returns
		// false, meaning nothing was contributed.
		if (menuType != MenuEventType.EXTENSION_MENU)
		{
			return false;
		}
		addMenuItems(menu, this.menu, menuItems);
		return true;
	}

	private static String getMenuTitle()
	{
		return "Pro Medicus Actions";
	}

	private AbstractButton createButton(ProtocolEntry action)
	{
		return new ToolbarButton(action.name, action.code, IconLoader.load(action.keyword), menuContext);
	}

	private void initMenus()
	{
		menu = new JMenu("Pro Medicus");
		menu.setIcon(IconLoader.load("promed-20.png"));
		// Menu items are built twice because a Swing component can have only one parent, so the
		// toolbar menu needs its own instances.
		menuItems = buildMenuItems();
		
		toolbarMenu = new JMenu("Pro Medicus");
		toolbarMenu.setIcon(IconLoader.load("promed-20.png"));
		toolbarMenuItems = buildMenuItems();

		actionMenu = new PromedicusPopupMenu(this, getMenuTitle());
		dropdownButton = createDropdown(actionMenu);

		initButtons();
	}

	private List buildMenuItems()
	{
		ArrayList list;
		Iterator iterator;
		list = new ArrayList();
		// The loop body is empty: each step casts the next tool to a ProtocolEntry and adds its
		// menu item, keeping the integration's tool order.
		for(iterator = actionSource.getTools().iterator(); iterator.hasNext(); list.add(createMenuItem((ProtocolEntry)iterator.next())));
		return list;
	}

	private DropdownButton createDropdown(JPopupMenu menu)
	{
		return new DropdownButton("Pro Medicus Action Menu", IconLoader.load("promed-dropdown-32.png"), menu, context.session.preferenceStore);
	}

	private static void addMenuItems(MinimalMenuInterface menu, JMenu subMenu, List menuItems)
	{
		Iterator iterator;
		for(iterator = menuItems.iterator(); iterator.hasNext(); subMenu.add((JMenuItem)iterator.next()));
		menu.add(subMenu);
	}

	private ToolMenuItem createMenuItem(ProtocolEntry entry)
	{
		return new ToolMenuItem(entry.name, entry.type, entry.comment, IconLoader.load(entry.keyword), entry.order, menuContext);
	}

	/**
	 * Both buttons are created once here; later changes to the preferred tools only relabel them
	 * in refreshButtons.
	 */
	private void initButtons()
	{
		PromedicusAction action1;
		PromedicusAction action2;
		action1 = actionSource.getPreferredTool1();
		action2 = actionSource.getPreferredTool2();
		primaryButton = createButton(action1);
		secondaryButton = createButton(action2);
	}

	private void refreshButtons()
	{
		ProtocolEntry entry1;
		ProtocolEntry entry2;
		entry1 = actionSource.getPreferredTool1();
		entry2 = actionSource.getPreferredTool2();
		// Updates the existing buttons in place rather than replacing them, so the toolbar holding
		// them needs no re-add; the toolbar state is refreshed once both are done.
		primaryButton.setActionCommand(entry1.name);
		primaryButton.setToolTipText(entry1.code);
		primaryButton.setIcon(IconLoader.load(entry1.keyword));
		secondaryButton.setActionCommand(entry2.name);
		secondaryButton.setToolTipText(entry2.code);
		secondaryButton.setIcon(IconLoader.load(entry2.keyword));
		context.toolbarState.refresh();
	}

	private void setButtonsEnabled(boolean enabled)
	{
		primaryButton.setEnabled(enabled);
		secondaryButton.setEnabled(enabled);
		dropdownButton.setEnabled(enabled);
	}

	private static void setMenuEnabled(JMenu menu, List menuItems, boolean enabled)
	{
		menu.setEnabled(enabled);
		for(Iterator iterator = menuItems.iterator(); iterator.hasNext(); ((JMenuItem)iterator.next()).setEnabled(enabled));
	}

	public final boolean contributeToolBar(ToolBarContext context, JToolBar toolbar)
	{
		// Buttons go only at the end position of the toolbar; any other position returns false and
		// adds nothing.
		if (context != ToolBarContext.END)
		{
			return false;
		}
		toolbar.add(primaryButton);
		toolbar.add(secondaryButton);
		toolbar.add(dropdownButton);
		return true;
	}

	private ViewerWindow getContext()
	{
		return context;
	}

	/**
	 * Applies the integration's enabled flag to both buttons, the dropdown, and both menus
	 * together with every one of their items.
	 */
	public final void setActive(boolean active)
	{
		boolean enabled = actionSource.enabled;
		setButtonsEnabled(enabled);
		setMenuEnabled(menu, menuItems, enabled);
		setMenuEnabled(toolbarMenu, toolbarMenuItems, enabled);
	}

	public final FormPanel getSettingsPanel()
	{
		return new ProMedicusSettingsDialog(actionSource);
	}

	public final void handleEvent(ViewerEvent event)
	{
		// empty
	}

	/**
	 * These static accessors let the listeners and the popup menu reach this object's private
	 * state.
	 */
	public static ProMedicusIntegration getActionSource(PromedicusActions actions)
	{
		return actions.actionSource;
	}

	public static ViewerWindow getViewerContext(PromedicusActions actions)
	{
		return actions.context;
	}

	public static ProMedicusCommandHandler getMenuContext(PromedicusActions actions)
	{
		return actions.menuContext;
	}

	public static void refreshButtonsOf(PromedicusActions actions)
	{
		actions.refreshButtons();
	}

	public static ToolMenuItem createMenuItemFor(PromedicusActions actions, ProtocolEntry entry)
	{
		return actions.createMenuItem(entry);
	}
}
