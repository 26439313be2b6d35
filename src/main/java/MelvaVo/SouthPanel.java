package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The panel below one image view of a series with the slider through its images
 * (SliceSliderPanel). Only one view of a series keeps it; it is marked active while the images
 * are being stacked through, with the mouse or with its slider.
 */
public final class SouthPanel extends JPanel
{
    /** The kind of view the panel was made for (SeriesView reads it back). */
    public final ViewKind displayMode;
    /** Whether the slider runs over the instances of the series rather than over frames. */
    public final boolean asInstance;
    private final ImageView view;
    private final SliceSliderPanel slider;
    private boolean active;

    public SouthPanel(ImageView view, ViewKind displayMode, boolean asInstance)
    {
        super(new BorderLayout());
        this.view = view;
        this.displayMode = displayMode;
        this.asInstance = asInstance;
        this.slider = new SliceSliderPanel(view);
        add(slider, BorderLayout.CENTER);
        showActive(false);
    }

    /** A slider is shown only below a view whose series has more than one image. */
    public static boolean isAllowedFor(ImageView view)
    {
        ViewportModel model = view.getDisplayState();
        return model.isImageAvailable() && model.getSeries().getImageTotal() > 1;
    }

    public boolean isActive()
    {
        return active;
    }

    public void activate()
    {
        showActive(true);
    }

    public void deactivate()
    {
        showActive(false);
    }

    public void onSliderPressed()
    {
        showActive(true);
    }

    public void onSliderReleased()
    {
        showActive(false);
    }

    private void showActive(boolean active)
    {
        this.active = active;
        setBorder(active ? BorderFactory.createLineBorder(UIManager.getColor("List.selectionBackground"))
            : BorderFactory.createEmptyBorder(1, 1, 1, 1));
        repaint();
    }

    /** Stops following the view's events. */
    public void detach()
    {
        slider.unregisterListeners();
    }

    public void dispose()
    {
        removeAll();
    }
}
