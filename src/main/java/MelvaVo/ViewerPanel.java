package MelvaVo;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
 * The centre of a viewer window: it holds the window's viewing area and puts series into it,
 * through the window's layout manager.
 */
public class ViewerPanel extends JPanel
{
    public final ViewerWindow window;

    /** The viewing area shown in this panel. */
    public final ViewingArea parentPanel;

    public ViewerPanel(ViewerWindow window, ViewingArea area)
    {
        // BorderLayout with the area in CENTER lets the viewing area fill the whole panel.
        super(new BorderLayout());
        this.window = window;
        this.parentPanel = area;
        add(area, BorderLayout.CENTER);
    }

    /**
     * Adds the series after the ones shown, each into the next free cell.
     *
     * @param series DicomSeries to show
     */
    public void addToCurrent(List series)
    {
        for (Iterator i = series.iterator(); i.hasNext(); ) {
            final DicomSeries s = (DicomSeries) i.next();
            // Series that are already shown are skipped, so they are never put into a second cell.
            if (parentPanel.indexOfSeries(s) < 0) {
                // The free index is looked up again for each series, so every new series goes into
                // its own cell.
                window.layoutManager.displaySeries(parentPanel.findNextFreeIndex(), s, 0, true);
            }
        }
        // The refresh runs even when every series was already shown.
        refresh();
    }

    /**
     * Replaces what is shown by the series, laid out by the current layout.
     *
     * @param series    DicomSeries to show
     * @param alwaysAsk offer to cancel the current load
     * @return false when the user cancelled the load
     */
    public boolean replaceCurrent(List series, boolean alwaysAsk)
    {
        // An empty list returns false without asking and without refreshing, the same result as a
        // cancelled load.
        if (series.isEmpty()) {
            return false;
        }
        if (!window.layoutManager.tryLoadSeries(series, alwaysAsk)) {
            return false;
        }
        refresh();
        return true;
    }

    /**
     * Puts the reference lines and the 3-D cursor on the views as the window's flags say, lays the
     * panel out again and repaints the viewing area.
     */
    public void refresh()
    {
        // Overlay flags are updated before the layout and repaint, so the repaint shows the new
        // flags.
        for (Iterator i = parentPanel.getSeriesViews().iterator(); i.hasNext(); ) {
            ((SeriesView) i.next()).updateOverlayFlags();
        }
        revalidate();
        parentPanel.repaint();
    }
}
