/*
 * Builds the workstation menu bar on top of ViewerMenus. buildMenus adds an Edit menu after the
 * base menus. The add... hooks fill each menu with a reduced item set, and createExportItems turns
 * the print-all slot into a Close Window item. initialize puts the menus in a fixed order, using
 * editMenu and viewComponent, so buildMenus and addToolbarItems must have run before it.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class WorkstationMenu extends ViewerMenus
{
	private JMenu editMenu;

	public WorkstationMenu(ViewerFrame context)
	{
		super(context);
	}

	public JMenu getFileMenu()
	{
		return fileMenu;
	}

	public void buildMenus()
	{
		super.buildMenus();
		createEditMenu();
	}

	private void createEditMenu()
	{
		editMenu = createMenu("Edit", KeyEvent.VK_E);
		checkMenuType(MenuEventType.EDIT, editMenu);
	}

	public void addToolbarItems()
	{
		viewComponent = new ViewerToolsMenu((ViewerFrame) context);
	}

	/**
	 * Left empty, so this menu adds no extra items through this hook.
	 */
	public void addExtraItems()
	{
	}

	public void initialize()
	{
		menuBar = new JMenuBar();
		menuBar.setBorder(BorderFactory.createRaisedBevelBorder());
		menuBar.add(fileMenu);
		menuBar.add(printMenu);
		menuBar.add(editMenu);
		menuBar.add(viewMenu);
		menuBar.add(viewComponent);
		menuBar.add(utilitiesMenu);
		addDebugMenu(menuBar);
		updateMenuBar(false);
	}

	public void createExportItems()
	{
		super.createExportItems();

		ActionCallback callback = new ActionCallback()
		{
			public void onAction(ActionEvent event)
			{
				// The callback is bound only to the Close Window item, so no other command is
				// expected here.
				assert event.getActionCommand().equals("CLOSE-WINDOW");
				ViewerFrame frame = (ViewerFrame) EventUtil.getComponent(event);
				frame.removeBottomPanel();
			}
		};

		// The printAllItem field now holds the Close Window item, and addFileItems puts it last in
		// the File menu, after a separator.
		printAllItem = new ToolMenuItem("CLOSE-WINDOW", "Close Window", IconLoader.load("close-window.png"), 0, callback);
	}

	public void addFileItems()
	{
		checkMenuType(MenuEventType.FILE, fileMenu);
		fileMenu.add(exportAsItem);
		fileMenu.add(exportItem);
		fileMenu.addSeparator();
		fileMenu.add(printAllItem);
	}

	public void addPrintItems()
	{
		checkMenuType(MenuEventType.PRINT, printMenu);
		printMenu.add(printSelectedItem);
		printMenu.add(printViewingAreaItem);
	}

	public void addViewItems()
	{
		viewMenu.add(textOverlayItem);
		// The linking-mode item appears only when the main controller is a ViewerModeController.
		if (context.mainController instanceof ViewerModeController)
			viewMenu.add(((ViewerModeController) context.mainController).linkingMode.getMenuItem());
		viewMenu.add(scaleRulerItem);
		viewMenu.add(toolbarItem);
		viewMenu.add(statusBarItem);
		addSeparatorIfAllowed();
		viewMenu.add(toolbarLocationMenu);
	}

	public void addUtilityItems()
	{
		utilitiesMenu.add(headerInfoItem);
		checkMenuType(MenuEventType.UTILITIES, utilitiesMenu);
	}

	/**
	 * Left empty, so no help items are added.
	 */
	public void addHelpItems()
	{
	}
}
