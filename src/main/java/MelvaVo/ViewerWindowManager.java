package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import DrariNix.Export.ExportConfiguration;
import DrariNix.Preferences.ReportViewerPreferenceProvider;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Convenience class for keeping track of multiple viewer windows.
 */
public final class ViewerWindowManager {

    /**
     * a map of the registered Viewer windows with the keys being the titles of the
     * Viewer windows
     */
    private final HashMap windows = new HashMap();
    /** the selected viewer preferences from the user's preference store */
    public final ReportViewerPreferences preferences;
    /** the export configuration */
    public final ExportConfiguration exportConfiguration;

    /**
     * Constructor.
     * @param session a non-null reference to the viewer Session
     */
    public ViewerWindowManager(ViewerSession session) {
        // The preference store may be absent, in which case preferences stays null and every
        // main-window location and size method would fail on first use.
        ReportViewerPreferences r_ = null;
        if (session.preferenceStore != null) {
            r_ = session.preferenceStore.reportPreferences;
        }
        preferences = r_;
        // The export configuration is read once here, so later changes to the control file are not
        // seen by this manager.
        exportConfiguration = ReportExportConfigReader.getInstance().readConfiguration(session.controlFile);
    }

    /**
     * Registers the given Viewer frame under the given title, replacing any frame already
     * registered under that title.
     * @param title a non-empty java.lang.String containing the title of the window for this frame.
     * @param viewerFrame a non-null reference to the viewer frame.
     * @return true if the viewer window was successfully registered
     */
    public final boolean addWindow(final String title, final ReportViewerFrame viewerFrame) {
        // A second frame under the same title silently replaces the first; the old frame is
        // neither disposed nor returned, so the caller must close it first.
        windows.put(title, viewerFrame);
        return true;
    }

    /**
     * Indicates whether this manager contains a Viewer with the given title.
     * @param title a non-null, non-empty java.lang.String
     * @return true if the given Viewer with the given title is
     * registered with this manager
     */
    private boolean hasWindow(final String title) {
        return windows.containsKey(title);
    }

    /**
     * Returns the reference to the Viewer frame for the Viewer window with the given title.
     * @param title a non-null, non-empty java.lang.String containing the title of the window which is already
     * registered with this manager
     * @return null if there is no window with the given title, <BR>
     * otherwise, returns a non-null reference to the window with the given title
     */
    public final ReportViewerFrame getWindow(final String title) {
        return (ReportViewerFrame) windows.get(title);
    }

    /**
     * Indicates whether the Viewer window with the given title is
     * visible to the user.
     * @param title a non-null, non-empty java.lang.String identifying
     * a Viewer window registered with this window manager.
     * @return true if the Viewer window with the given title
     * is registered and showing, <BR>
     * false if the window is unknown or not visible to the user
     */
    public final boolean isWindowShowing(final String title) {
        ReportViewerFrame vw_;
        // An unregistered title and a registered but hidden window both give false.
        if ((vw_ = getWindow(title)) == null) {
            return false;
        }
        return vw_.isShowing();
    }

    /**
     * Unregisters the Viewer window with the given title.
     * @param title a non-null, non-empty java.lang.String identifying
     * a viewer window registered with this window manager.
     */
    private void removeWindow(final String title) {
        windows.remove(title);
    }

    /**
     * Disposes all frames managed by this window manager.
     * @param isRemove true to also remove all the frames from this window manager,<BR>
     * false to just dispose the frames and leave the registrations
     */
    public final void disposeAll(final boolean isRemove) {
        // The values view is backed by the map, so removing through its iterator also removes the
        // registration; calling windows.remove here instead would break the iteration.
        final Collection windows_ = windows.values();
        for (final Iterator i_ = windows_.iterator(); i_.hasNext();) {
            final ReportViewerFrame vw_ = (ReportViewerFrame) i_.next();
            vw_.dispose();
            if (isRemove) {
                i_.remove();
            }
        }
        return;
    }

    /**
     * Shows all Viewer windows registered with this window manager.
     */
    public final void showAll() {
        final Collection windows_ = windows.values();
        for (final Iterator i_ = windows_.iterator(); i_.hasNext();) {
            final ReportViewerFrame vw_ = (ReportViewerFrame) i_.next();
            vw_.show();
        }
        return;
    }

    /**
     * Saves the given location of the main window.
     * @param location a non-null java.awt.Point
     */
    private void saveMainWindowLocation(final Point location) {
        // Location is stored as a fraction of the screen, for example x 480 on a 1920 wide screen
        // is saved as 0.25, so it scales to a different screen size on restore.
        final Dimension screen_ = GuiUtilities.getScreenSize();
        preferences.setMainWindowX(location.getX() / screen_.getWidth());
        preferences.setMainWindowY(location.getY() / screen_.getHeight());
        return;
    }

    /**
     * Saves the given size of the main window.
     * @param size a non-null java.awt.Dimension.
     */
    private void saveMainWindowSize(final Dimension size) {
        final Dimension screen_ = GuiUtilities.getScreenSize();
        // Size is stored as a screen fraction too, for example 960 x 540 on 1920 x 1080 is saved
        // as 0.5 x 0.5.
        preferences.setMainWindowWidth(size.getWidth() / screen_.getWidth());
        preferences.setMainWindowHeight(size.getHeight() / screen_.getHeight());
        return;
    }

    /**
     * Returns the current location for the main window.
     * @return a non-null java.awt.Point
     */
    public final Point getMainWindowLocation() {
        final Dimension screen_ = GuiUtilities.getScreenSize();
        // The fractions are scaled back to pixels and truncated, for example 0.25 of 1366 gives
        // 341.
        return new Point((int) (preferences.getMainWindowX() * screen_.getWidth()),
                (int) (preferences.getMainWindowY() * screen_.getHeight()));
    }

    /**
     * Returns the current size for the main window, at least 600 x 450.
     * @return a non-null java.awt.Dimension containing the current, last known size of the main
     * Viewer window.
     */
    public final Dimension getMainWindowSize() {
        final Dimension screenSize_ = GuiUtilities.getScreenSize();
        // A fraction of 0.3 on a 1280 x 1024 screen gives 384 x 307, which the floors below raise
        // to 600 x 450.
        int width_ = (int) (preferences.getMainWindowWidth() * screenSize_.getWidth());
        int height_ = (int) (preferences.getMainWindowHeight() * screenSize_.getHeight());
        width_ = (width_ < 600) ? 600 : width_;
        height_ = (height_ < 450) ? 450 : height_;
        return new Dimension(width_, height_);
    }

    /**
     * Returns the number of Viewer windows registered with this manager.
     * @return an integer value containing the number of registered viewer windows.
     */
    public final int getWindowCount() {
        return windows.size();
    }

    /**
     * Closes a key or viewer window
     *
     * @param theWindow A valid viewer window or key window
     * @param title     the title used to store the window
     */
    public final void closeWindow(Window theWindow, String title) {
        // The registration is removed before counting, so the geometry is saved only when the last
        // window is closed.
        removeWindow(title);
        if (getWindowCount() == 0) {
            // The closing window's location and size become the stored main window geometry, and
            // they are read before dispose.
            saveMainWindowLocation(theWindow.getLocation());
            saveMainWindowSize(theWindow.getSize());
        }
        theWindow.dispose();
    }

    /**
     * Gets the ReportViewerPreferences from the ViewerPreferenceStore
     *
     * @return returns an instance of the ReportViewerPreferences
     */
    public final ReportViewerPreferenceProvider getPreferences() {
        return preferences;
    }

    /**
     * Gets the export configuration
     *
     * @return returns an instance of the ExportConfiguration
     */
    public final ExportConfiguration getExportConfiguration() {
        return exportConfiguration;
    }
}
