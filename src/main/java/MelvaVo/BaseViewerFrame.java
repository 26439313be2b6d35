/*
 * Base window for the image viewer. It keeps the controller, toolbar, menus, status bar, viewing
 * area and side-panel state in public fields, and places the toolbar and status bar as the
 * session's preference store says. When the toolbar or status bar is toggled or moved, the new
 * visibility or location is written to that store, the component is removed or re-added, and the
 * content pane is revalidated; the order of those steps matters for each method. Maximising and
 * iconifying go through GuiUtilities, and enabling or disabling the frame is passed on to the
 * controller, toolbar, menus and viewing area. Subclasses supply initialization, refresh and size
 * handling, and initialize() is called from the constructor.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.GuiUtilities;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.EventQueue;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

public abstract class BaseViewerFrame extends SessionFrame
{
    public FrameController mainController;

    public ToolbarBase toolbar;

    public ViewerMenus frameState;

    public StatusDisplay bottomPanel;

    public ViewingArea imageArea;

    public AbstractViewerLayout sidePanelState;

    public ImageToolMenu toolbarState;

    /**
     * Shared bottom container. When the stored location is SOUTH the toolbar goes in its NORTH
     * slot, and the status bar always goes in its SOUTH slot, so the toolbar sits above the status
     * bar.
     */
    public JPanel southPanel;

    public abstract void initialize();

    public abstract void refreshContent();

    public abstract void onDisplayChanged();

    public abstract boolean isReady();

    /**
     * Final so subclasses cannot skip the request save that follows the inherited menu setup: the
     * controller's key handler is handed to the extensions, which bind their keys on it.
     */
    public final void initMenuManager()
    {
        super.initMenuManager();
        addPlugin(mainController.pendingRequest);
    }

    public void initContent()
    {
        mainController.dispose();
    }

    public abstract void updateSize();

    public final FrameController getMainController()
    {
        return mainController;
    }

    public final ModalityToolConfig getToolbarSettings()
    {
        return session.preferenceStore;
    }

    public final void setFrameState(boolean enabled)
    {
        frameState.updateMenuBar(enabled);
    }

    public final ToolbarBase getToolbar()
    {
        return toolbar;
    }

    /**
     * Uses the stored location to pick the container, so it must run before a new location is
     * saved. It does not check whether the toolbar is visible.
     */
    private void removeToolbar()
    {
        if (getToolbarSettings().getToolbarLocation().equals("SOUTH")) {
            southPanel.remove(toolbar.toolBar);
        } else {
            getContentPane().remove(toolbar.toolBar);
        }
        // Revalidating lays out the content pane again without the removed toolbar.
        getContentPane().validate();
    }

    /**
     * Does nothing while the toolbar is hidden. Otherwise the stored location picks the slot:
     * horizontal for NORTH and SOUTH, vertical for WEST and EAST. Any other string throws
     * IllegalArgumentException before anything is added.
     */
    public final void addToolbar()
    {
        ModalityToolConfig settings = session.preferenceStore;
        if (settings.isToolbarVisible()) {
            if (settings.getToolbarLocation().equals("NORTH")) {
                getContentPane().add(toolbar.setOrientationAndGet(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
            } else if (settings.getToolbarLocation().equals("SOUTH")) {
                southPanel.add(toolbar.setOrientationAndGet(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
            } else if (settings.getToolbarLocation().equals("WEST")) {
                getContentPane().add(toolbar.setOrientationAndGet(SwingConstants.VERTICAL), BorderLayout.WEST);
            } else if (settings.getToolbarLocation().equals("EAST")) {
                getContentPane().add(toolbar.setOrientationAndGet(SwingConstants.VERTICAL), BorderLayout.EAST);
            } else {
                throw new IllegalArgumentException("Illegal Toolbar location string");
            }
            getContentPane().validate();
        }
    }

    public final void toggleToolbar()
    {
        ModalityToolConfig settings = session.preferenceStore;
        boolean isToolbarVisible;
        // The assignment keeps the visibility from before the toggle for the last line. On the
        // show path the flag is stored before the add, because addToolbar returns early while the
        // flag is false. On the hide path the toolbar is removed first.
        if ((isToolbarVisible = settings.isToolbarVisible())) {
            removeToolbar(); // removes the Toolbar Object while it is visible.
            settings.setToolbarVisible(false);
        } else {
            settings.setToolbarVisible(true);
            addToolbar(); // add the Toolbar Object when it is not visible
        }
        // Use toggle so that user can only enable toolbar location option when toolbar is visible
        frameState.setToolbarLocationEnabled(!isToolbarVisible);
    }

    /**
     * Removes the toolbar and adds it back at the stored location; while it is hidden, only the
     * removal has an effect.
     */
    public final void reloadToolbar()
    {
        removeToolbar();
        addToolbar();
    }

    /**
     * location must not be null, since equals is called on it.
     */
    public final void setToolbarLocation(String location)
    {
        ModalityToolConfig settings = session.preferenceStore;
        // only set the toolbar location when it is not current toolbar location
        if (!location.equals(settings.getToolbarLocation())) {
            // The removal runs while the old location is still stored, so removeToolbar looks in
            // the container that actually holds the toolbar. Saving the new location first would
            // make it remove from the wrong container.
            removeToolbar();
            settings.setToolbarLocation(location);
            addToolbar();
        }
    }

    public final StatusDisplay getBottomPanel()
    {
        return bottomPanel;
    }

    private void removeBottomPanel()
    {
        southPanel.remove(bottomPanel);
        getContentPane().validate();
    }

    /**
     * The status bar is added to the SOUTH slot of southPanel, and only while the stored flag says
     * it is visible.
     */
    public final void addBottomPanel()
    {
        if (getToolbarSettings().isBottomPanelVisible()) {
            southPanel.add(BorderLayout.SOUTH, bottomPanel);
            getContentPane().validate();
        }
    }

    /**
     * Same order as toggleToolbar: remove before clearing the flag, and set the flag before
     * adding, since addBottomPanel checks it.
     */
    public final void toggleBottomPanel()
    {
        ModalityToolConfig settings = session.preferenceStore;
        if (settings.isBottomPanelVisible()) {
            removeBottomPanel();
            settings.setBottomPanelVisible(false);
        } else {
            settings.setBottomPanelVisible(true);
            addBottomPanel();
        }
    }

    /**
     * Makes the component match the stored visibility flag.
     */
    public final void refreshBottomPanel()
    {
        if (getToolbarSettings().isBottomPanelVisible()) {
            addBottomPanel();
        } else {
            removeBottomPanel();
        }
    }

    public final ViewingArea getImageArea()
    {
        return this.imageArea;
    }

    public final SeriesView getCurrentPage()
    {
        return imageArea.getSelectedSeriesView();
    }

    /**
     * Returns null when the viewing area has no selected series view; otherwise returns that
     * view's selected image view.
     */
    public final ImageView getCurrentImageView()
    {
        SeriesView current = getCurrentPage();
        return current == null ? null : current.getSelectedView();
    }

    public abstract void onSizeChanged(int w, int h);

    public void onEvent(StudyEntry study)
    {
    }

    public final ImageToolMenu getToolbarState()
    {
        return toolbarState;
    }

    /**
     * ToolTipManager.sharedInstance() is one manager for the whole application, so these settings
     * affect every Swing tooltip, not just this frame. A tooltip appears after 1000 ms, reappears
     * after 1000 ms and is dismissed after 5000 ms.
     */
    public final void configureTooltips()
    {
        ToolTipManager.sharedInstance().setEnabled(getToolbarSettings().isTooltipEnabled());
        ToolTipManager.sharedInstance().setInitialDelay(1000);
        ToolTipManager.sharedInstance().setReshowDelay(1000);
        ToolTipManager.sharedInstance().setDismissDelay(5000);
    }

    public final void resetState()
    {
        frameState.syncMenuSelections();
    }

    /**
     * A confirm dialog with DEFAULT_OPTION and the warning icon shows a single OK button; the
     * option the user picks is ignored.
     */
    public final void showMessage(final Object message, final String title)
    {
        MultiMonitorOptionDialog.showConfirmDialog(this, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Posts the dialog to the AWT event queue, so it can be called from any thread and returns
     * before the dialog appears.
     */
    public final void showMessageLater(final Object message, final String title)
    {
        EventQueue.invokeLater(new Runnable() {
            public final void run()
            {
                showMessage(message, title);
            }
        });
    }

    public final boolean isMaximized()
    {
        return GuiUtilities.isMaximized(this);
    }

    public final void minimizeWindow()
    {
        GuiUtilities.iconify(this);
    }

    public final void restoreWindow()
    {
        GuiUtilities.deiconify(this);
    }

    public final void unmaximizeWindow()
    {
        GuiUtilities.unmaximize(this);
    }

    public final void maximizeWindow()
    {
        GuiUtilities.maximize(this);
    }

    public final AbstractViewerLayout getSidePanelState()
    {
        return sidePanelState;
    }

    public final ViewerMenus getFrameState()
    {
        return frameState;
    }

    /**
     * The renderer is reset and SELECT chosen before reading activeTool, which is cast to ToolSet
     * and so must be one.
     */
    public final void enterSelectMode(boolean persist)
    {
        mainController.resetRenderer();
        toolbar.selectTool("SELECT");
        ToolSet activeToolSet = (ToolSet)mainController.activeTool;
        activeToolSet.applyZoomTools(this);
        imageArea.setInteractive(false);
        bottomPanel.clear();
        imageArea.setCursor(activeToolSet.getCursor());
        // SELECT is saved as the default tool only when persist is true; otherwise preferences are
        // left unchanged.
        if (persist) {
            getToolbarSettings().setDefaultTool("SELECT");
        }
    }

    /**
     * When disabling, the filter is reset to TRUE_PROVIDER and a ViewerDisabledEvent is fired so listeners
     * see the change.
     */
    public void applyEnabled(boolean enabled)
    {
        mainController.setEnabled(enabled);
        toolbar.setControlsEnabled(enabled);
        setMenusVisible(enabled);
        setFrameState(enabled);
        // The cursor is set back to the default arrow whether the frame is enabled or disabled.
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        if (!enabled) {
            mainController.filter = PredicateProvider.TRUE_PROVIDER;
            fireEvent(new ViewerDisabledEvent(this));
        }
    }

    /**
     * Whether the user can work in the viewing area (select, drag and scroll views).
     */
    public final void setInteractionEnabled(boolean enabled)
    {
        imageArea.setInteractive(enabled);
    }

    /**
     * Enables or greys out the items of the image tools menu.
     */
    public final void setToolsEnabled(boolean enabled)
    {
        toolbarState.setEnabled(enabled);
    }

    /**
     * Shows in the status bar whether linked stacking is active.
     */
    public final void setLinkingStatus(boolean active)
    {
        bottomPanel.setMessage(active ? "Linked stacking" : " ");
    }

    /**
     * Tells the feature now acting in this frame that the frame's context changed.
     */
    public final void setViewAction(ViewAction action)
    {
        if (action != null) {
            action.onContextChanged(this);
        }
    }

    public final void setDisplayEnabled(boolean enabled)
    {
        toolbar.setStackEnabled(enabled);
        frameState.setViewingEnabled(enabled);
    }

    /**
     * initialize() runs inside this constructor, so a subclass override runs before that
     * subclass's field initializers and constructor body.
     */
    public BaseViewerFrame(ItemKind provider, ViewerSession session)
    {
        super(provider, session);

        initialize();
    }
}
