package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * The cine panel below one image view of a series, showing the image it has reached. Only one view
 * of a series keeps it; while it is active it plays through the images, from the last back to the
 * first, and it pauses while the view's slider (SliceSliderPanel) is held.
 */
public final class SouthPanel extends JPanel
{
    /** The kind of view the panel was made for (SeriesView reads it back). */
    public final ViewKind displayMode;
    /** Whether the slider runs over the instances of the series rather than over frames. */
    public final boolean asInstance;
    private final ImageView view;
    private final JLabel position = new JLabel(" ");
    private boolean active;
    /** Whether the panel was active when the slider was pressed. */
    private boolean activeBeforeSlider;
    /** Steps the view to its next image, CINE_DELAY_MS apart. */
    private final Timer player;
    private static final int CINE_DELAY_MS = 100;

    public SouthPanel(ImageView view, ViewKind displayMode, boolean asInstance)
    {
        super(new BorderLayout());
        this.view = view;
        this.displayMode = displayMode;
        this.asInstance = asInstance;
        add(position, BorderLayout.CENTER);
        player = new Timer(CINE_DELAY_MS, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                playNext();
            }
        });
        // The panel starts active, so the timer runs from construction.
        showActive(true);
    }

    private void playNext()
    {
        // At the last index (total - 1) or past it, playback wraps to index 0; otherwise the view
        // steps on.
        if (view.getStackPosition().value >= view.getDataset().getImageTotal() - 1) {
            ImageNavigator.scrollToIndex(view, 0);
        } else {
            ImageNavigator.stepView(view, true, false);
        }
        // Shown 1-based: index 0 of 20 images reads "Cine 1 / 20".
        position.setText("Cine " + (view.getStackPosition().value + 1) + " / " + view.getDataset().getImageTotal());
    }

    /** The panel is shown only below a view whose series has more than one image. */
    public static boolean isAllowedFor(ImageView view)
    {
        ViewportModel model = view.getDisplayState();
        // The image must be available before its series is asked for the count.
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
        // Remembers whether it was playing, so release resumes only in that case.
        activeBeforeSlider = active;
        showActive(false);
    }

    public void onSliderReleased()
    {
        if (activeBeforeSlider) {
            // Cleared so a second release does not restart playback.
            activeBeforeSlider = false;
            showActive(true);
        }
    }

    private void showActive(boolean active)
    {
        this.active = active;
        if (active) {
            player.start();
        } else {
            player.stop();
        }
        // The inactive 1-pixel empty border matches the 1-pixel line border, so the layout does
        // not shift when toggling.
        setBorder(active ? BorderFactory.createLineBorder(UIManager.getColor("List.selectionBackground"))
            : BorderFactory.createEmptyBorder(1, 1, 1, 1));
        repaint();
    }

    /** Stops playing. */
    public void detach()
    {
        // Only the timer stops; active keeps its value.
        player.stop();
    }

    public void dispose()
    {
        removeAll();
    }
}
