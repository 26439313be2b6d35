/*
 * A panel holding one inverted slider that follows and drives the slice position of an ImageView's
 * image stack. Moving the slider scrolls the view to that index and refreshes the images once the
 * drag ends. View-change events from the frame push the view's position back into the slider, and
 * series-update events for the same patient raise its maximum. Mouse press and release select the
 * view's cell and resume or pause series playback around a drag. unregisterListeners removes what
 * the constructor registered on the frame, the session and the slider.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.tools.lib.Clamp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class SliceSliderPanel extends JPanel
        implements ChangeListener, MouseListener {
    private static final Border emptyBorder;
    private JSlider slider;
    private ImageView imageView;
    private final EventListener viewChangeListener;
    private final EventListener updateListener;
    public static Class imageViewEventClass;
    public static Class seriesAddedEventClass;

    public SliceSliderPanel(ImageView imageView) {
        // Orientation 1 is vertical. The range runs from 0 to the series image count minus one and
        // starts at the view's current stack position. createSlider registers this panel as the
        // slider's change and mouse listener.
        this.slider = this.createSlider(1, 0, imageView.getZoomState().getSeries().getImageTotal() - 1, imageView.getStackPosition().value);
        this.imageView = imageView;
        BaseViewerFrame context = this.imageView.presentation.parentPanel.context;
        this.viewChangeListener = this.createViewChangeListener();
        // Each event class is resolved by name on first use and cached in a static field shared by
        // all panels.
        context.addEventListener(imageViewEventClass == null ? (imageViewEventClass = classForName("MelvaVo.ImageViewChangedEvent")) : imageViewEventClass,
                this.viewChangeListener);
        this.updateListener = this.createUpdateListener();
        context.session.addEventListener(seriesAddedEventClass == null ? (seriesAddedEventClass = classForName("MelvaVo.SeriesUpdatedEvent")) : seriesAddedEventClass,
                this.updateListener);
        this.setBackground(Color.BLACK);
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setFocusable(false);
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        this.setBorder(emptyBorder);
        this.add(this.slider);
        // Styling runs after the slider is added, so the recursive pass reaches the slider and its
        // children.
        this.styleChildComponents(this);
    }

    private JSlider createSlider(int orientation, int min, int max, int value) {
        // The start value is clamped into the range, so value 12 with range 0 to 9 starts at 9. An
        // empty series gives a maximum of -1. If JSlider rejects the arguments, the
        // IllegalArgumentException is rethrown wrapped, with min, max and value in the message.
        int clampedVal = Clamp.clamp(value, min, max);

        try {
            JSlider slider = new JSlider(orientation, min, max, clampedVal);
            slider.setExtent(0);
            // Inverted, so on a vertical slider the minimum, slice 0, is at the top.
            slider.setInverted(true);
            slider.setSnapToTicks(true);
            slider.setMajorTickSpacing(1);
            slider.addChangeListener(this);
            slider.addMouseListener(this);
            return slider;
        } catch (IllegalArgumentException e) {
            throw new WrappedException("Could not create a JSlider with min=" + min + ", max=" + max + ", value=" + clampedVal, e);
        }
    }

    public final void unregisterListeners() {
        // Reaches the frame through the same presentation and parent-panel chain as the
        // constructor, so listeners are removed from the objects they were added to.
        BaseViewerFrame context = this.imageView.presentation.parentPanel.context;
        SessionFrame frame = context;
        context.removeEventListener(imageViewEventClass == null ? (imageViewEventClass = classForName("MelvaVo.ImageViewChangedEvent")) : imageViewEventClass,
                this.viewChangeListener);
        frame.session.removeEventListener(seriesAddedEventClass == null ? (seriesAddedEventClass = classForName("MelvaVo.SeriesUpdatedEvent")) : seriesAddedEventClass,
                this.updateListener);
        this.slider.removeChangeListener(this);
        this.slider.removeMouseListener(this);
    }

    private EventListener createViewChangeListener() {
        return (eventObject) -> {
            // Only events from this panel's own view, while it has an image available, move the
            // slider. That setValue fires stateChanged, which then finds view and slider equal, so
            // it does not scroll and only refreshes the images.
            if (eventObject.getSource() == this.imageView) {
                if (this.imageView.getDisplayState().isImageAvailable()) {
                    int layoutValue = this.imageView.getStackPosition().value;
                    if (layoutValue != this.slider.getValue()) {
                        this.slider.setValue(layoutValue);
                    }

                }
            }
        };
    }

    private EventListener createUpdateListener() {
        return (evtObj) -> {
            // The cast holds because this listener is registered only for the series-updated event
            // class. Events for another patient, or a view with no image available, leave the
            // slider alone. Otherwise the maximum follows the new image count minus one.
            SessionEvent event = (SeriesUpdatedEvent) evtObj;
            if (!this.imageView.getDataset().getSeriesHeader().getPatientId().equals(event.patientId)) {
                return;
            }

            if (!this.imageView.getDisplayState().isImageAvailable()) {
                return;
            }

            this.slider.setMaximum(this.imageView.getZoomState().getSeries().getImageTotal() - 1);
        };
    }

    /**
     * Recursively makes every JComponent below root non-focusable and white on black with an empty
     * border. Children of components that are not JComponents are not visited.
     */
    private void styleChildComponents(Container root) {
        Component[] components = root.getComponents();

        for (int i = 0; i < components.length; ++i) {
            if (components[i] instanceof JComponent) {
                JComponent jComp = (JComponent) components[i];
                jComp.setFocusable(false);
                jComp.setForeground(Color.WHITE);
                jComp.setBackground(Color.BLACK);
                jComp.setBackground(Color.BLACK);
                jComp.setBorder(emptyBorder);
                if (components[i] instanceof Container) {
                    this.styleChildComponents((Container) components[i]);
                }
            }
        }

    }

    public final void stateChanged(ChangeEvent changeEvent) {
        // If the imageView has a southPanel don't perform the standard Slice Slider actions.
        if (this.imageView.hasSouthPanel()) {
            return;
        }

        // Scrolls only when slider and view disagree, so a slider change that came from the view
        // does not scroll again. The images are refreshed only once the value stops adjusting, at
        // the end of a drag.
        int viewIdx = this.imageView.getStackPosition().value;
        int sliceIdx = this.slider.getValue();
        if (viewIdx != sliceIdx) {
            ImageNavigator.scrollToIndex(this.imageView, sliceIdx);
        }

        if (!this.slider.getValueIsAdjusting()) {
            this.imageView.presentation.refreshImages();
        }

    }

    public final void mouseClicked(MouseEvent mouseEvent) {
    }

    public final void mousePressed(MouseEvent mouseEvent) {
        SeriesView presentation = this.imageView.presentation;
        ViewingArea parentPanel = presentation.parentPanel;
        // Selects this view's cell and marks the area ready before resuming the series, then tells
        // the south panel about the press if there is one.
        parentPanel.selectCell(presentation.selectedIndexHint, this.imageView.getFrameIndex());
        parentPanel.ready = true;
        parentPanel.resumeSeries();
        if (this.imageView.hasSouthPanel()) {
            this.imageView.southPanel.onSliderPressed();
        }
    }

    public final void mouseReleased(MouseEvent mouseEvent) {
        // Undoes the press in reverse: clears ready, pauses the series, then updates the series
        // views before telling any south panel.
        ViewingArea parentPanel = this.imageView.presentation.parentPanel;
        parentPanel.ready = false;
        parentPanel.pauseSeries();
        parentPanel.updateSeriesViews();
        if (this.imageView.southPanel != null) {
            this.imageView.southPanel.onSliderReleased();
        }

    }

    public final void mouseEntered(MouseEvent mouseEvent) {
    }

    public final void mouseExited(MouseEvent mouseEvent) {
    }

    // Resolves a class by name, failing the same way as a class missing at link time.
    public static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static {
        emptyBorder = new EmptyBorder(0, 0, 0, 0);
    }
}
