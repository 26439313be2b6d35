/*
 * Adds key image commands to the viewer: two toolbar buttons, three menu items and two key
 * bindings, all routed to one shared KeyImageAction. The constructor builds the action, the key
 * listener and the controls before the host asks for menus, toolbars or events, so those callbacks
 * find them ready. Pressing K opens the key image composer and releasing the space bar adds a key
 * image.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public final class KeyImageTools extends ViewerExtension
{
	/**
	 * Key used to ask the owner for the UnsentKeyImagesTool holding the current key images.
	 */
	private KeyImageCreationTool ownerWindow;
	private KeyImageAction actions;
	private KeyListener keyListener;
	private ToolbarButton addKeyImageButton;
	private ToolbarButton keyImageFrameButton;
	private ToolMenuItem addKeyImageMenuItem;
	private ToolMenuItem keyImageFrameMenuItem;
	private ToolMenuItem addKeyImageMenuItem2;

	public KeyImageTools(ViewerWindow window, KeyImageCreationTool keyImageCreationTool)
	{
		super(window.toolHost);
		this.ownerWindow = keyImageCreationTool;
		this.actions = new KeyImageAction(window, this);
		this.keyListener = createKeyListener();
		createButtons();
	}

	/**
	 * Toggles the two toolbar buttons and the composer menu item.
	 */
	public final void setActive(boolean active)
	{
		addKeyImageButton.setEnabled(active);
		keyImageFrameButton.setEnabled(active);
		keyImageFrameMenuItem.setEnabled(active);
	}

	public final synchronized KeyImageComposerFrame getCurrentKeyImageSeries()
	{
		UnsentKeyImagesTool series = this.getSeriesView();
		return series.keyImages;
	}

	private UnsentKeyImagesTool getSeriesView()
	{
		// The owner's result for ownerWindow must be an UnsentKeyImagesTool, or the cast fails.
		return (UnsentKeyImagesTool)super.owner.getResultFor(ownerWindow);
	}

	private void createButtons()
	{
		addKeyImageButton = new ToolbarButton("ADD-KEY-IMAGE", "Add Key Image", IconLoader.getIcon("add-key-image.png"), actions);
		keyImageFrameButton = new ToolbarButton("KEY-IMAGE-FRAME", "Show Key Image Composer", IconLoader.getIcon("key-image-frame.png"), actions);
		addKeyImageMenuItem = new ToolMenuItem("ADD-KEY-IMAGE", MenuStrings.SPACE_KEY, "Add Key Image", IconLoader.getIcon("add-key-image.png"), KeyEvent.VK_SPACE, actions);
		// Second instance with the same command, added to the tools and series menus while the
		// first goes in the study menu.
		addKeyImageMenuItem2 = new ToolMenuItem("ADD-KEY-IMAGE", MenuStrings.SPACE_KEY, "Add Key Image", IconLoader.getIcon("add-key-image.png"), KeyEvent.VK_SPACE, actions);
		keyImageFrameMenuItem = new ToolMenuItem("KEY-IMAGE-FRAME", MenuStrings.KEY_K, "Show Key Image Composer", IconLoader.getIcon("key-image-frame.png"), KeyEvent.VK_K, actions);
	}

	private KeyListener createKeyListener()
	{
		return new KeyAdapter()
		{
			// Opening the composer reacts on key press.
			public final void keyPressed(KeyEvent e)
			{
				int keyCode = e.getKeyCode();
				if (keyCode == KeyEvent.VK_K)
				{
					getActions(KeyImageTools.this).showKeyImageFrame();
				}
			}

			// Adding a key image reacts on key release, matching the release binding for space in
			// handleEvent.
			public final void keyReleased(KeyEvent e)
			{
				int keyChar = e.getKeyChar();
				if (keyChar == ' ')
				{
					getActions(KeyImageTools.this).addKeyImage();
				}
			}
		};
	}

	@Override
	public final boolean contributeMenu(MenuType param, final MinimalMenuInterface controller)
	{
		// Returns true only for menus it added an item to.
		if (param == MenuEventType.VIEW_MENU)
		{
			controller.add(keyImageFrameMenuItem);
			return true;
		}
		else if (param == MenuEventType.STUDY_MENU)
		{
			controller.add(addKeyImageMenuItem);
			return true;
		}
		else if (param == MenuEventType.TOOLS_MENU || param == MenuEventType.SERIES_MENU)
		{
			controller.add(addKeyImageMenuItem2);
			return true;
		}
		else
		{
			return false;
		}
	}

	public final boolean contributeToolBar(ToolBarContext toolBarId, JToolBar toolBar)
	{
		// Only the secondary toolbar gets the buttons, followed by a separator.
		if (toolBarId == ToolBarContext.SECONDARY)
		{
			toolBar.add(addKeyImageButton);
			toolBar.add(keyImageFrameButton);
			toolBar.addSeparator();
			return true;
		}
		return false;
	}

	public final void handleEvent(ViewerEvent controller)
	{
		{
			controller.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_K, 0), keyListener);
		}
		{
			controller.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true), keyListener);
		}
	}

	/**
	 * Static accessor through which the anonymous key listener reaches the action of its enclosing
	 * instance.
	 */
	public static KeyImageAction getActions(KeyImageTools keyImageTools)
	{
		return keyImageTools.actions;
	}
}
