/*
 * Base frame for one session's window, with the subclass supplying its name and content. The
 * constructor records the creation time as the first focus time and registers the frame as its own
 * focus listener. It also creates an event dispatcher that routes listener failures to the
 * session's exception handler. Its title comes from the session plus getWindowName(), and a
 * listener on the launcher settings rebuilds that title on each series-list callback until dispose
 * removes it. The menu, toolbar, button, tab and component methods all delegate to menuManager, so
 * initMenuManager must run before any of them.
 */
package MelvaVo;

import GuiUtilities.Event.EventDispatcher;
import GuiUtilities.Event.EventListener;
import GuiUtilities.Event.ExceptionHandler;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public abstract class SessionFrame extends JFrame implements WindowFocusListener
{
	public final ItemKind                appContext;
	public       ViewerSession session;
	public long                  lastFocusTime;

	public        ContributorList menuManager;
	private EventDispatcher       eventDispatcher;
	private SeriesListCallback titleListener;
	public boolean active = false; // used to determine if this is the frame the person is currently working in

	public SessionFrame(ItemKind kind, ViewerSession session)
	{
		super(GuiUtilities.getBestGraphicsConfiguration());

		this.appContext = kind;
		this.session = session;
		this.lastFocusTime = System.currentTimeMillis();
		addWindowFocusListener(this);

		eventDispatcher = new EventDispatcher();
		eventDispatcher.setExceptionHandler(session.exceptionHandler);       //Register the SessionExceptionHandler with the frame
		// getWindowName() is called here from the constructor, before subclass fields are
		// assigned, so overrides must not depend on their own instance state.
		setTitle(buildTitle());

		// The listener is kept in a field so that dispose can remove this same instance from the
		// shared settings.
		titleListener = new SeriesListCallback()
		{
			public void onSeriesList(List series)
			{
				SessionFrame.this.setTitle(buildTitle());
			}
		};
		// The preferences object is a process-wide singleton, so it holds a reference to this
		// frame until dispose runs.
		ViewerPreferences.getInstance().launcherSettings.addListener(titleListener);
	}

	public final void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * A frame the program shows or hides is active while shown; -hide (WindowRegistry.hideAll) hides
	 * the frames without this, so -show brings back those that were showing.
	 */
	public void setVisible(boolean visible)
	{
		// The active flag is set before the window is actually shown or hidden, so it already
		// holds the new state while that happens.
		setActive(visible);
		super.setVisible(visible);
	}

	public final String buildTitle()
	{
		return session.buildTitle(getWindowName());
	}

	public abstract String getWindowName();

	public final ItemKind getAppContext()
	{
		return appContext;
	}

	public void initMenuManager()
	{
		// Until this runs menuManager is null, and every method that delegates to it,
		// findComponentOfType included, would throw.
		menuManager = new ContributorList(this, session.siteConfiguration.configuration);
	}

	public abstract void initContent();

	public final boolean getActive(){ // Returns the status of frame activation
	    return active;
	}

	public final ViewerSession getSession()
	{
		return session;
	}

	public final ContributorList getMenuManager()
	{
		return menuManager;
	}

	/**
	 * Returns the first contributor, in list order, that is an instance of clazz, or null when
	 * none is; clazz must name a ViewerExtension type, or the cast throws.
	 */
	public final ViewerExtension findComponentOfType(Class clazz)
	{
		Iterator i = menuManager.getContributors().iterator();
		while (i.hasNext())
		{
			Object o = i.next();
			if (clazz.isInstance(o))
			{
				return (ViewerExtension) o;
			}
		}
		return null;
	}

	public final void addEventListener(Class eventClass, EventListener listener)
	{
		eventDispatcher.addListener(eventClass, listener);
	}

	public final void fireEvent(EventObject event)
	{
		eventDispatcher.fireEvent(event);
	}

	public final void removeEventListener(Class eventClass, EventListener listener)
	{
		eventDispatcher.removeListener(eventClass, listener);
	}

	public final ExceptionHandler getExceptionHandler()
	{
		return eventDispatcher.getExceptionHandler();
	}

	public final void setExceptionHandler(ExceptionHandler handler)
	{
		eventDispatcher.setExceptionHandler(handler);
	}

	public final boolean addMenu(MenuType menuType, MinimalMenuInterface mmi)
	{
		return menuManager.addMenuItems(menuType, mmi, false);
	}

	public final boolean addMenu(MenuType menuType, MinimalMenuInterface mmi, boolean separated)
	{
		return menuManager.addMenuItems(menuType, mmi, separated);
	}

	public final boolean addToolBar(ToolBarContext toolBarContext, JToolBar toolBar)
	{
		return menuManager.addToolBarItems(toolBarContext, toolBar);
	}

	public final boolean addButtonGroup(ToolbarGroup toolbarGroup, ButtonGroup buttons)
	{
		return menuManager.addButtons(toolbarGroup, buttons);
	}

	public final void addPlugin(ViewerEvent event)
	{
		menuManager.applyTo(event);
	}

	public final void addComponent(ViewerRegion region, Component component)
	{
		menuManager.decorate(region, component);
	}

	public final int addTabbedPane(TabDescriptor descriptor, JTabbedPane pane)
	{
		return menuManager.addTabs(descriptor, pane);
	}

	public final void setMenusVisible(boolean visible)
	{
		menuManager.setEnabledForAll(visible);
	}

	public void dispose()
	{
		// Removing the listener first stops title rebuilds on a disposed frame and releases the
		// singleton's reference to it.
		ViewerPreferences.getInstance().launcherSettings.removeListener(titleListener);

		super.dispose();
	}

	public final long getLastFocusTime()
	{
		return lastFocusTime;
	}

	public void windowGainedFocus(WindowEvent e)
	{
		// The time of the latest focus gain, which lets callers tell the most recently used frame
		// by comparing getLastFocusTime().
		lastFocusTime = System.currentTimeMillis();
	}

	/**
	 * Losing focus leaves lastFocusTime unchanged, so the value always reflects the last gain.
	 */
	public void windowLostFocus(WindowEvent e)
	{
	}
}
