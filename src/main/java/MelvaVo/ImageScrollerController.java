/*
 * Keeps an image scroller mode in sync across one toolbar button and two check box menu items, and
 * applies it to the viewer's image views. Turning it on shows the east panel on the selected view
 * of each attached series view when that view can scroll, and hides it on the other views of that
 * series; turning it off hides it on all of them. The controller listens for view selection,
 * content, layout and series update events, re-reads the enabled state on each one, and re-applies
 * the mode only while it is selected. removeListeners detaches it.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.event.ActionEvent;
import java.util.EventObject;

public final class ImageScrollerController implements EventListener {
    private BaseViewerFrame viewerContext;
    private MarkupToolbarButton scrollerMenuItem;

    public AcceleratorCheckBoxMenuItem scrollerToolbarButton;
    public AcceleratorCheckBoxMenuItem scrollerButton;

    /**
     * Event classes are resolved by name on first use and cached in these static fields, which
     * every instance shares.
     */
    public static Class imageViewEventClass;
    public static Class viewerChangeEventClass;
    public static Class layoutEventClass;
    public static Class searchEventClass;

    public ImageScrollerController(BaseViewerFrame viewer) {
        this.viewerContext = viewer;
        this.viewerContext.addEventListener(imageViewEventClass == null
                ? imageViewEventClass = loadClass("MelvaVo.ImageViewSelectedEvent")
                : imageViewEventClass, this);
        this.viewerContext.addEventListener(viewerChangeEventClass == null
                ? viewerChangeEventClass = loadClass("MelvaVo.ViewerContentChangedEvent")
                : viewerChangeEventClass, this);
        this.viewerContext.addEventListener(layoutEventClass == null
                ? layoutEventClass = loadClass("MelvaVo.SeriesViewLayoutChangedEvent")
                : layoutEventClass, this);
        // The search event listener is added on the session; removeListeners removes it too.
        this.viewerContext.session.addEventListener(searchEventClass == null
                ? searchEventClass = loadClass("MelvaVo.SeriesUpdatedEvent")
                : searchEventClass, this);
        // The button's action applies whatever selection state the button has now; it does not
        // invert it.
        ViewerAction2 scrollerAction = new ViewerAction2() {
            public final void actionPerformed(ActionEvent eventObj) {
                setScrolling(isScrollerOn(ImageScrollerController.this));
            }
        };
        this.scrollerMenuItem = new MarkupToolbarButton("IMAGE-SCROLLER", "Image Scroller",
                IconLoader.loadIcon("image-scroller.png"), scrollerAction);
        this.scrollerMenuItem.setEnabled(this.viewerContext.getToolbarSettings().isUserLoadAllowed());

        // Both check box items share this action, which inverts the current state.
        ViewerAction2 toggleAction = new ViewerAction2() {
            public final void actionPerformed(ActionEvent eventObj) {
                toggleScroller();
            }
        };
        this.scrollerToolbarButton = new AcceleratorCheckBoxMenuItem("IMAGE-SCROLLER", "Image Scroller",
                IconLoader.loadIcon("image-scroller.png"), 0, false, toggleAction);
        this.scrollerButton = new AcceleratorCheckBoxMenuItem("IMAGE-SCROLLER", "Image Scroller",
                IconLoader.loadIcon("image-scroller.png"), 0, false, toggleAction);
    }

    /**
     * Removes the three listeners added on the viewer context and the one added on the session.
     */
    public final void removeListeners() {
        this.viewerContext.removeEventListener(imageViewEventClass == null
                ? imageViewEventClass = loadClass("MelvaVo.ImageViewSelectedEvent")
                : imageViewEventClass, this);
        this.viewerContext.removeEventListener(viewerChangeEventClass == null
                ? viewerChangeEventClass = loadClass("MelvaVo.ViewerContentChangedEvent")
                : viewerChangeEventClass, this);
        this.viewerContext.removeEventListener(layoutEventClass == null
                ? layoutEventClass = loadClass("MelvaVo.SeriesViewLayoutChangedEvent") : layoutEventClass, this);
        this.viewerContext.session.removeEventListener(searchEventClass == null
                ? searchEventClass = loadClass("MelvaVo.SeriesUpdatedEvent") : searchEventClass, this);
    }

    private MarkupToolbarButton getScrollerMenuItem() {
        return this.scrollerMenuItem;
    }

    public final AcceleratorCheckBoxMenuItem getScrollerToolbarButton() {
        return this.scrollerToolbarButton;
    }

    public final AcceleratorCheckBoxMenuItem getScrollerButton() {
        return this.scrollerButton;
    }

    /**
     * Does nothing while the button is disabled. Otherwise it flips the state read from the
     * button, not from the check box that was clicked.
     */
    public final void toggleScroller() {
        if (!this.isScrollerEnabled()) {
            return;
        }
        this.setScrolling(!this.isScrollerSelected());
    }

    /**
     * Saves the state in the toolbar settings, syncs all three controls, then applies the state to
     * each series view in the image area. Does nothing when there is no viewer context or image
     * area.
     */
    public final void setScrolling(boolean start) {
        // @nullable
        if (this.viewerContext != null && this.viewerContext.imageArea != null) {
            this.viewerContext.getToolbarSettings().setScrollerEnabled(start);
            this.updateScrollerState(start);
            for (Object seriesView : this.viewerContext.imageArea.getSeriesViews()) {
                this.setScrollingFor((SeriesView) seriesView, start);
            }
        }
    }

    /**
     * Detached series views, and series views with no selected view, are left unchanged.
     */
    private void setScrollingFor(SeriesView seriesView, boolean start) {
        if (!seriesView.isDetached()) {
            ImageView selectedView = seriesView.getSelectedView();
            if (selectedView != null) {
                this.applyScrolling(selectedView, start);
            }
        }
    }

    /**
     * Skips a view whose series view belongs to a panel other than this frame's image area. When
     * starting but the view cannot scroll, every east panel in the series is hidden, the same as
     * when stopping.
     */
    private void applyScrolling(ImageView view, boolean start) {
        if (this.viewerContext.imageArea != view.presentation.parentPanel) {
            return;
        }
        SeriesView seriesView = view.presentation;
        if (start && canScrollView(view)) {
            hideOtherViews(seriesView, view);
            view.showEastPanel();
        } else {
            hideOtherViews(seriesView, null);
        }
    }

    private boolean isScrollerSelected() {
        return this.scrollerMenuItem.isSelected();
    }

    private boolean isScrollerEnabled() {
        return this.scrollerMenuItem.isEnabled();
    }

    /**
     * The controls are updated whenever the image area exists, even when no series is selected and
     * so no protocol is stored.
     */
    private void updateScrollerState(boolean turnedOn) {
        // @nullable
        if (this.viewerContext != null && this.viewerContext.imageArea != null) {
            // The scroller state goes into the layout protocol for the selected series' modality,
            // when a series is selected.
            SeriesView selectedSeries = this.viewerContext.imageArea.getSelectedSeriesView();
            if (selectedSeries != null) {
                Modality modality = selectedSeries.getSeriesData().getModality();
                LayoutProtocols protocols = this.viewerContext.getToolbarSettings().forModality(modality);
                protocols.setScrollerState(turnedOn);
            }
            this.scrollerMenuItem.setSelected(turnedOn);
            this.scrollerToolbarButton.setSelected(turnedOn);
            this.scrollerButton.setSelected(turnedOn);
        }
    }

    private void setScrollerEnabled(boolean enabled) {
        this.scrollerMenuItem.setEnabled(enabled);
        this.scrollerToolbarButton.setEnabled(enabled);
        this.scrollerButton.setEnabled(enabled);
    }

    /**
     * Every event first refreshes the enabled state from the main controller's scrollerEnabled
     * flag, so the controls follow it even while the scroller is off. After that, only a selected
     * scroller reacts. A newly selected view is applied directly, a content change re-applies to
     * all series views, a layout change applies to the series view that sent it, and a series
     * update applies to the selected view of the selected series view, if there is one.
     */
    @Override
    public final void eventReceived(EventObject event) {
        FrameController vc = this.viewerContext.mainController;
        this.setScrollerEnabled(vc.scrollerEnabled);
        if (!this.isScrollerSelected()) {
            return;
        }
        if (event instanceof ImageViewSelectedEvent) {
            ImageView view = (ImageView) event.getSource();
            this.applyScrolling(view, true);
        } else {
            if (event instanceof ViewerContentChangedEvent) {
                this.setScrolling(true);
            } else {
                if (event instanceof SeriesViewLayoutChangedEvent) {
                    SeriesView task = (SeriesView) event.getSource();
                    this.setScrollingFor(task, true);
                } else {
                    if (event instanceof SeriesUpdatedEvent) {
                        SeriesView addedSeries = this.viewerContext.imageArea.getSelectedSeriesView();
                        // @nullable
                        if (addedSeries != null) {
                            // @nullable
                            ImageView selectedView = addedSeries.getSelectedView();
                            if (selectedView == null) {
                                return;
                            }
                            this.applyScrolling(selectedView, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the east panel on every view of the series except excludeView; passing null hides them
     * all.
     */
    private static void hideOtherViews(SeriesView seriesView, ImageView excludeView) {
        for (int i = 0; i < seriesView.getViewCount(); ++i) {
            ImageView imageView;
            if ((imageView = seriesView.getView(i)) != excludeView && imageView.hasEastPanel()) {
                imageView.hideEastPanel();
            }
        }
    }

    /**
     * A view can scroll only when its series view has the cursor enabled and its zoom state
     * context holds more than one entry; a null view gives false.
     */
    private static boolean canScrollView(ImageView imageView) {
        // @nullable
        if (imageView != null && imageView.presentation.cursorEnabled
                && imageView.getZoomState().getContext().size() > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError with the original exception as its
     * cause, so the constructor or removeListeners fails instead of registering null.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Reports the button's selected state; the button's action reads the state through this
     * method.
     */
    public static boolean isScrollerOn(ImageScrollerController controller) {
        return controller.isScrollerSelected();
    }
}
