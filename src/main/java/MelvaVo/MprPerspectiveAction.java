/*
 * Runs a 3D view toggle for one viewer window. A toolbar button and two menu items share one
 * enabled state and start disabled. The constructor subscribes to image-selection and
 * viewer-disabled events on the window, and to series-updated events on its session. eventReceived
 * picks a series for each event, and updateToolTip decides from it whether the controls are
 * enabled and what the button's tooltip says. handleEvent toggles the view: it hides the
 * perspective window when the mode is in use and the window is visible; otherwise it places the
 * window over the viewer's screen area and shows the selected view's dataset.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.ScreenConfiguration;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public final class MprPerspectiveAction extends ViewerAction2 implements EventListener
{
    private ViewerWindow parentWindow;
    private ThreeDViewType context;
    public ToolbarButton toolbarButton;
    public ToolMenuItem menuItem;
    public ToolMenuItem popupMenuItem;

    /**
     * Event classes are resolved by name on first construction and cached in these static fields,
     * so later instances reuse them.
     */
    public static Class viewportEventClass;
    public static Class volumeEventClass;
    public static Class layoutEventClass;

    public MprPerspectiveAction(ViewerWindow viewerWindow, ThreeDViewType context)
    {
        super();

        this.parentWindow = viewerWindow;
        this.context = context;

        ImageIcon icon = IconLoader.loadIcon("3d-view.png");

        toolbarButton = new ToolbarButton("VIEW-3D", "3D View", icon, this);
        menuItem = new ToolMenuItem("VIEW-3D", "3D View", icon, 0, this);
        popupMenuItem = new ToolMenuItem("VIEW-3D", "3D View", icon, 0, this);

        // The controls stay disabled until an event reaches updateToolTip.
        setControlsEnabled(false);

        parentWindow.addEventListener(
            viewportEventClass == null ? (viewportEventClass = loadClass("MelvaVo.ImageViewSelectedEvent")) :  viewportEventClass,
            this);

        parentWindow.addEventListener(
            volumeEventClass == null ? (volumeEventClass = loadClass("MelvaVo.ViewerDisabledEvent")) :  volumeEventClass,
            this);

        parentWindow.session.addEventListener(
            layoutEventClass == null ? (layoutEventClass = loadClass("MelvaVo.SeriesUpdatedEvent")) : layoutEventClass,
            this);
    }

    public final JButton getButton()
    {
        return toolbarButton;
    }

    public final ToolMenuItem getMenuItem()
    {
        return menuItem;
    }

    public final ToolMenuItem getPopupMenuItem()
    {
        return popupMenuItem;
    }

    private void setControlsEnabled(boolean enabled)
    {
        toolbarButton.setEnabled(enabled);
        menuItem.setEnabled(enabled);
        popupMenuItem.setEnabled(enabled);
    }

    private ViewerWindow getPerspectiveWindow()
    {
        return getPerspectiveController().getWindow();
    }

    private PerspectiveController getPerspectiveController()
    {
        return (PerspectiveController)parentWindow.session.getResultFor(this.context);
    }

    /** The button and menu items open or close the 3D view. */
    public final void handleEvent(ActionEvent e)
    {
        togglePerspective(e);
    }

    public final void togglePerspective(ActionEvent e)
    {
        // Closing needs both conditions. If the mode is in use but the window is hidden, the else
        // branch repositions the window and shows the dataset again.
        if (isPerspectiveActive() && getPerspectiveWindow().isVisible()) {
            // The holder is released before the window is hidden, and focus then returns to the
            // session's main window.
            getPerspectiveWindow().perspectiveHolder.release();
            getPerspectiveWindow().setVisible(false);
            parentWindow.session.getMainWindow().bringToFront();
        } else {
            // The window is sized and placed before showDataset is asked to display the selected
            // view's dataset at its current image.
            positionPerspectiveWindow();

            getPerspectiveController().getPresentationHandler().showDataset(
                        getCurrentViewport(), getCurrentImageView().getCurrentImageId());
        }
    }

    private void positionPerspectiveWindow()
    {
        ScreenConfiguration screenConfig = GuiUtilities.getScreenConfiguration();
        ImageView imageView = parentWindow.viewerContext.getRenderer().getSelectedView();

        Point imageSelectionLocation = imageView.getLocationOnScreen();
        Rectangle imageSelectionBounds = new Rectangle(imageSelectionLocation, imageView.getSize());
        // The target screen is the one containing the centre of the selected image view, so a view
        // spanning two monitors goes to the monitor holding its centre.
        Point centrePoint = screenConfig.getCentrePoint(imageSelectionBounds);
        int screenAtCenter = screenConfig.getScreenIndex(centrePoint);
        Rectangle screenBounds = screenConfig.getScreenBounds(screenAtCenter);

        // The perspective window takes the part of the viewer window lying on that screen. For
        // example, a viewer at x 1800 with width 400, on a screen spanning x 0 to 1920, gives a
        // window at x 1800 with width 120.
        Rectangle windowIntersection = parentWindow.getBounds().intersection(screenBounds);

        ViewerWindow perspectiveWindow = getPerspectiveWindow();
        perspectiveWindow.setSize(
                (int)windowIntersection.getWidth(),
                (int)windowIntersection.getHeight());
        perspectiveWindow.setLocation(
                (int)windowIntersection.getX(),
                (int)windowIntersection.getY());
        perspectiveWindow.bringToFront();
    }

    private boolean isPerspectiveActive()
    {
        // Returns false when the window's mode controller is not a ViewerModeController, including
        // when it is null.
        if (parentWindow.modeController instanceof ViewerModeController) {
            ViewerModeController perspectiveMode = (ViewerModeController)parentWindow.modeController;
            return perspectiveMode.inUse;
        }

        return false;
    }

    private DatasetSeries getCurrentViewport()
    {
        ImageView imageView = getCurrentImageView();
        // With no selected view there is no dataset, and null is returned.
        if (imageView == null) {
            return null;
        }

        return imageView.getDataset();
    }

    private ImageView getCurrentImageView()
    {
        return parentWindow.viewerContext.getRenderer().getSelectedView();
    }

    public final void eventReceived(EventObject event)
    {
        DatasetSeries series;

        if (event instanceof ImageViewSelectedEvent) {
            ImageView view = (ImageView) event.getSource();
            SeriesView renderer = view.presentation;
            // Selections from another window's image area are ignored, so only this window's views
            // change these controls.
            if (renderer.parentPanel != parentWindow.imageArea) {
                return;
            }

            series = renderer.getSeriesData();
        }

        else if (event instanceof ViewerDisabledEvent) {
            // When the viewer is disabled, the shared default instance stands in as the series.
            series = DefaultSearchConfig.getInstance();
        }

        else {
            // Any other event, here the series-updated subscription, reads the renderer's current
            // series, or uses the default instance when no renderer exists.
            SeriesView renderer = parentWindow.viewerContext.getRenderer();
            if (renderer == null) {
                series = DefaultSearchConfig.getInstance();
            }

            else {
                series = renderer.getSeriesData();
            }
        }

        updateToolTip(series);
    }

    private void updateToolTip(DatasetSeries viewport)
    {
        String reason = null;

        // getUnsupportedReason is consulted only for a non-empty series that is not loadable.
        // Every other case gets the empty-viewport text, so enabled can be true only when that
        // call returns null.
        if (!viewport.isEmpty() && !viewport.isLoadable()) {
            reason = VtkSourceDataset.getUnsupportedReason(viewport, null);
        }

        else {
            reason = "Empty viewport.";
        }

        boolean enabled = (reason == null);

        // While the mode is in use, the controls stay enabled whatever the series, so the toggle
        // remains usable.
        if (isPerspectiveActive()) {
            enabled = true;
        }

        setControlsEnabled(enabled);

        String enableText = "Open MPR perspective";
        String disableText = "MPR perspective disabled";

        if (enabled) {
            toolbarButton.setToolTipText(enableText);
        } else {
            // Only the toolbar button's tooltip is updated. When disabled, it combines the fixed
            // text with the reason.
            String buttonToolTip = GuiUtilities.getToolTip(disableText, reason);
            toolbarButton.setToolTipText(buttonToolTip);
        }
    }

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError with the lookup failure as its
     * cause, so the constructor can call this inline without a try block.
     */
    private static Class loadClass(String name)
    {
        Class clazz = null;
        try {
            clazz = Class.forName(name);
        }

        catch (ClassNotFoundException exception) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(exception);
            throw error;
        }

        return clazz;
    }
}
