package MelvaVo;

import GuiUtilities.Table.TableSelectionEvent;
import GuiUtilities.Util.MinimalMenuInterface;

import SoldeRo.Gui.PatientSearchExtender;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.prefs.Preferences;

import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * The workspace of a session: the search window with the Search tab and the tabs that extensions
 * add. One exists per session; closing the window only hides it.
 */
public class WorkspaceFrame extends SessionFrame
{
    /**
     * Kept in the "workspace" node of this package's user preferences, shared by all sessions.
     */
    private static final String BOUNDS_KEY = "bounds";
    private static final String TAB_KEY = "selectedTab";

    private final JTabbedPane mainTabs;
    private Component selectedTab;

    public WorkspaceFrame(ViewerSession session)
    {
        super(ItemKind.SEARCH, session);
        mainTabs = new ExtendingJTabbedPane(this);
        initMenuManager();
        initContent();
    }

    public String getWindowName()
    {
        return "Search";
    }

    /**
     * Lets extensions add their tabs (the Search tab among them) and puts back the stored bounds and tab.
     */
    public void initContent()
    {
        getContentPane().setLayout(new BorderLayout());
        // The search tabs are added before the teaching tabs, and reset relies on index 0 being
        // Search.
        addTabbedPane(TabDescriptor.DEFAULT_SEARCH, mainTabs);
        addTabbedPane(TabDescriptor.TEACHING_TABS, mainTabs);
        // The listener is added after the tabs, so adding them does not refresh anything.
        mainTabs.addChangeListener(new TabSelectionListener(this, mainTabs));
        getContentPane().add(mainTabs, BorderLayout.CENTER);
        // Closing only hides the frame. close() is what saves and disposes it.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        restore();
    }

    private static Preferences getStore()
    {
        return Preferences.userNodeForPackage(WorkspaceFrame.class).node("workspace");
    }

    private void restore()
    {
        // A missing value splits to one empty element, so it packs the same way as a malformed
        // value.
        final String[] bounds = getStore().get(BOUNDS_KEY, "").split(",");
        if (bounds.length == 4) {
            try {
                setBounds(new Rectangle(Integer.parseInt(bounds[0]), Integer.parseInt(bounds[1]),
                    Integer.parseInt(bounds[2]), Integer.parseInt(bounds[3])));
            } catch (NumberFormatException e) {
                pack();
            }
        } else {
            pack();
        }
        final int tab = getStore().getInt(TAB_KEY, 0);
        // A stored index past the current tabs, for example 3 when only 2 exist now, is ignored.
        if (tab >= 0 && tab < mainTabs.getTabCount()) {
            mainTabs.setSelectedIndex(tab);
        }
        // This is set directly because selecting the index already selected fires no change event.
        selectedTab = mainTabs.getSelectedComponent();
    }

    /**
     * Stores the window's bounds and selected tab for the next workspace.
     */
    public void save()
    {
        final Rectangle r = getBounds();
        getStore().put(BOUNDS_KEY, r.x + "," + r.y + "," + r.width + "," + r.height);
        // The selected index is -1 when there are no tabs, and restore then ignores it.
        getStore().putInt(TAB_KEY, mainTabs.getSelectedIndex());
    }

    /**
     * Moves the workspace to another session (after a change of user).
     */
    public void attach(ViewerSession session)
    {
        this.session = session;
        // The title is rebuilt because it is built from the session.
        setTitle(buildTitle());
    }

    /**
     * Lets the extensions add their items to a patient search menu.
     */
    public boolean contributeMenu(PatientSearchExtender.PatientMenuType menuType, MinimalMenuInterface menu)
    {
        return addMenu(menuType, menu);
    }

    /**
     * The extension of this workspace of the given class, or null.
     */
    public ViewerExtension findExtension(Class extensionClass)
    {
        return findComponentOfType(extensionClass);
    }

    /**
     * A search table's selection changed: the workspace's listeners (the extensions' actions) hear
     * of it.
     */
    public void onTableSelection(TableSelectionEvent event)
    {
        fireEvent(event);
    }

    public static void onTabSelected(WorkspaceFrame workspace, Component selected)
    {
        workspace.selectedTab = selected;
        workspace.refresh();
    }

    /**
     * Reloads what the selected tab shows.
     */
    public void refresh()
    {
        if (selectedTab instanceof Refreshable) {
            ((Refreshable) selectedTab).refresh();
        }
    }

    /**
     * Shows the workspace with the Search tab selected.
     */
    public void reset()
    {
        if (mainTabs.getTabCount() > 0) {
            mainTabs.setSelectedIndex(0);
        }
        setVisible(true);
        toFront();
    }

    /**
     * Hides the workspace when it is showing, else shows it with the Search tab (the ctrl-T key of
     * the viewer windows).
     */
    public void toggleVisibility()
    {
        if (isVisible()) {
            setVisible(false);
        } else {
            reset();
        }
    }

    public void close()
    {
        // The bounds and tab are saved while the frame still exists.
        save();
        dispose();
    }
}
