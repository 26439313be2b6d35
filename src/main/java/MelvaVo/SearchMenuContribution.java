/*
 * Adds a search entry to the viewer's menu and start toolbar, both wired to one
 * SearchActionListener built for the host's session, and binds the slash key on each handled
 * event. The constructor sets searchAction before either contribute method can use it. The key
 * listener reads the host field only when a key is pressed.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Adds the search tool to the viewer's menu and toolbar, and binds the slash
 * key to it.
 */
public final class SearchMenuContribution extends ViewerExtension
{

	private SearchActionListener searchAction;

	private ViewerWindow host;

	public SearchMenuContribution(final ViewerWindow host)
	{
		super(host.session);
		this.host = host;
		// Shared by the menu item and the toolbar button, so both trigger the same listener
		// instance.
		searchAction = new SearchActionListener(this.host.session);
	}

	public boolean contributeMenu(final MenuType menuType,
								  final MinimalMenuInterface menu)
	{
		// Only the Tools menu receives the item; any other menu type is declined by returning
		// false.
		if (menuType == MenuEventType.MENU)
		{
			menu.add(new ToolMenuItem(ProductInfo.SEARCH_COMMAND,
									  MenuStrings.QUESTION_KEY,
									  "Search Tool",
									  IconLoader.loadIcon("search-16.png"),
									  KeyEvent.VK_S,
									  searchAction));
			return true;
		}

		return false;
	}

	public boolean contributeToolBar(final ToolBarContext location,
									 final JToolBar toolbar)
	{

		// Only the START location receives the button; false is returned for any other location.
		if (location == ToolBarContext.START)
		{
			toolbar.add(new ToolbarButton(ProductInfo.SEARCH_COMMAND, "Search Tool",
					IconLoader.loadIcon("search.png"), searchAction));

			return true;
		}

		return false;
	}

	public void handleEvent(final ViewerEvent event)
	{

		if (event == null)
		{
			return;
		}
		// A new key listener is created and bound for every non-null event; a null event binds
		// nothing.
		final KeyListener searchListener = createKeyListener();
		final KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, 0);
		event.bindKey(key, searchListener);
	}

	private KeyListener createKeyListener()
	{
		return new KeyAdapter() {
			public void keyPressed(final KeyEvent keyEvent)
			{
				if (keyEvent.getKeyCode() == KeyEvent.VK_SLASH)
				{
					// Pressing slash resets the host session's workspace through the static helper
					// rather than invoking searchAction.
					SearchActionListener.resetWorkspace(host.session);
				}
			}
		};
	}

}
