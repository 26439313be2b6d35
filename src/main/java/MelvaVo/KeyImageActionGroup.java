/*
 * Builds the key-image tool controls for a composer frame: primary, secondary and tertiary buttons
 * labelled for sending, removing one and removing all key images, plus a send-mode dropdown and a
 * RIS menu item. The dropdown's PACS and RIS entries call updateSendAction, which retargets the
 * primary button's command, icon and tooltip and records the choice in the KeyImageManager. The
 * dropdown and RIS item are offered only while the manager's canSend() is true. Pressing K, bound
 * through handleEvent, calls refresh() on the KeyImageActions handler, which is also the action
 * context.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public final class KeyImageActionGroup extends CaseActionGroup
{
	public KeyImageActions keyImageHandler;

	/**
	 * Bound to the K key in handleEvent, and calls refresh() on keyImageHandler.
	 */
	private KeyListener removeKeyListener;

	private KeyImageManager keyImageState;

	/**
	 * Contributed at the KEY_IMAGE menu level and sends its command to keyImageHandler, whereas
	 * the dropdown's RIS entry only switches the send mode.
	 */
	private ToolMenuItem risSendItem;

	private JPopupMenu sendMenu;

	private DropdownButton sendModeDropdown;

	public KeyImageActionGroup(KeyImageComposerFrame frame)
	{
		super(frame.session);
		keyImageHandler = new KeyImageActions(frame);
		removeKeyListener = createKeyListener();
		// Must be set before createControls, because createSendButtons reads isSendToPacs() from
		// it.
		keyImageState = frame.getComposer();
		createControls();
	}

	private KeyListener createKeyListener()
	{
		return new KeyAdapter()
		{
			public final void keyPressed(KeyEvent event)
			{
				// 75 is the K key
				if (event.getKeyCode() == KeyEvent.VK_K)
				{
					keyImageHandlerOf(KeyImageActionGroup.this).refresh();
				}
			}
		};
	}

	public final CommandHandler getActionContext()
	{
		return keyImageHandler;
	}

	public final String getTertiaryLabel()
	{
		return "REMOVE-ALL-KEY-IMAGES";
	}

	public final String getTertiaryTooltip()
	{
		return "Remove all Key Images";
	}

	public final ImageIcon getTertiaryIcon()
	{
		return IconLoader.getIcon("del-all-images.png");
	}

	public final String getSecondaryLabel()
	{
		return "REMOVE-KEY-IMAGE";
	}

	public final String getSecondaryTooltip()
	{
		return "Remove Key Image";
	}

	public final ImageIcon getSecondaryIcon()
	{
		return IconLoader.getIcon("del-image.png");
	}

	public final String getPrimaryLabel()
	{
		return "SEND-KEY-IMAGE-TO-PACS";
	}

	public final String getPrimaryTooltip()
	{
		return "Send Key Image(s) to PACS";
	}

	public final String getPrimaryIconName()
	{
		return "send-to-pacs.png";
	}

	public final void handleEvent(ViewerEvent event)
	{
		event.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_K, 0), removeKeyListener);
	}

	public final void createControls()
	{
		// The inherited controls are built first, and createSendButtons may then retarget
		// primaryButton through updateSendAction.
		super.createControls();
		createSendButtons();
		risSendItem = new ToolMenuItem(getSendToRisActionCommand(), getSendToRisLabel(), IconLoader.getIcon(getSendToRisIconPath()), 0, keyImageHandler);
	}

	private static String getSendToRisActionCommand()
	{
		return "SEND-KEY-IMAGE-TO-RIS";
	}

	private static String getSendToRisLabel()
	{
		return "Send Key Image(s) to RIS";
	}

	private static String getSendToRisIconPath()
	{
		return "send-to-ris.png";
	}

	public final boolean contributeMenu(MenuType level, MinimalMenuInterface menu)
	{
		boolean handled = super.contributeMenu(level, menu);
		// At the key-image level the RIS item is added when sending is possible, and the menu is
		// then reported as handled whatever the superclass returned.
		if (level == MenuEventType.KEY_IMAGE)
		{
			if (keyImageState.canSend())
			{
				menu.add(risSendItem);
				return true;
			}
		}
		return handled;
	}

	public final boolean contributeToolBar(ToolBarContext tool, JToolBar toolBar)
	{
		// The primary toolbar gets the send button, then the dropdown when sending is possible,
		// then the two remove buttons between separators. Other contexts go to the superclass.
		if (tool == ToolBarContext.PRIMARY)
		{
			toolBar.add(primaryButton);
			if (keyImageState.canSend())
			{
				toolBar.add(sendModeDropdown);
			}
			toolBar.addSeparator();
			toolBar.add(secondaryButton);
			toolBar.add(tertiaryButton);
			toolBar.addSeparator();
			return true;
		}
		return super.contributeToolBar(tool, toolBar);
	}

	public final void setActive(boolean active)
	{
		super.setActive(active);
		// The dropdown is touched only when canSend() holds, the only case in which
		// contributeToolBar adds it.
		if (keyImageState.canSend())
		{
			sendModeDropdown.setEnabled(active);
		}
	}

	private void createSendButtons()
	{
		// When the manager does not prefer PACS, the primary button starts out as a RIS send.
		if (!keyImageState.isSendToPacs())
		{
			updateSendAction("SEND-KEY-IMAGE-TO-RIS");
		}
		// Both dropdown entries share this listener, so picking one only switches the primary
		// button's target and sends nothing.
		ViewerActionListener listener = new ViewerActionListener()
		{
			public final void actionPerformed(ActionEvent event)
			{
				updateSendAction(event.getActionCommand());
			}
		};
		ToolMenuItem risMenuItem = new ToolMenuItem(getSendToRisActionCommand(), getSendToRisLabel(), IconLoader.getIcon(getSendToRisIconPath()), 0, listener);
		// The PACS entry's first argument is the primary label, the same string updateSendAction
		// compares against to choose the PACS branch.
		ToolMenuItem pacsMenuItem = new ToolMenuItem(getPrimaryLabel(), getPrimaryTooltip(), IconLoader.getIcon(getPrimaryIconName()), 0, listener);
		sendMenu = new JPopupMenu("Key Image Send Menu");
		sendMenu.add(pacsMenuItem);
		sendMenu.add(risMenuItem);
		sendModeDropdown = new DropdownButton("Send Mode", IconLoader.getIcon("dropdown.png"), sendMenu, ((ViewerExtension) this).owner.preferenceStore);
	}

	public final void updateSendAction(String actionCommand)
	{
		KeyImageManager keyImageState;
		String label;
		// Only the exact PACS command selects PACS. Any other string, for example
		// "SEND-KEY-IMAGE-TO-RIS", falls through to RIS.
		if (actionCommand.equals(getPrimaryLabel()))
		{
			primaryButton.setActionCommand(getPrimaryLabel());
			primaryButton.setIcon(IconLoader.getIcon(getPrimaryIconName()));
			primaryButton.setToolTipText(getPrimaryTooltip());
			keyImageState = this.keyImageState;
			label = "Send To PACS";
		} else
		{
			primaryButton.setActionCommand(getSendToRisActionCommand());
			primaryButton.setIcon(IconLoader.getIcon(getSendToRisIconPath()));
			primaryButton.setToolTipText(getSendToRisLabel());
			keyImageState = this.keyImageState;
			label = "Send To RIS";
		}
		keyImageState.setLastSendLocation(label);
	}

	public static KeyImageActions keyImageHandlerOf(KeyImageActionGroup group)
	{
		return group.keyImageHandler;
	}
}
