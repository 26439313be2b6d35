package MelvaVo;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

/**
 * The thumbnail bar of a viewer window: thumbnails of the series of one study (the selected
 * study) of the window, docked at one side of the viewing area.
 */
public class StudyState extends JPanel
{
    public static final int DOCK_TOP = 0;
    public static final int DOCK_RIGHT = 1;
    public static final int DOCK_BOTTOM = 2;
    public static final int DOCK_LEFT = 3;

    public final ViewerWindow window;
    public final ViewingArea thumbnails;
    /** The study whose series are shown; null shows the series of every study. */
    public StudyKey study;
    /**
     * One of the DOCK_ constants; the bar starts docked on the left.
     */
    public int dockPosition = DOCK_LEFT;

    public StudyState(ViewerWindow window)
    {
        super(new BorderLayout());
        this.window = window;
        this.thumbnails = new ThumbnailLayout(window).getImageSet();
        add(thumbnails, BorderLayout.CENTER);
    }

    /** The number of studies that the window's series come from. */
    public final int getStudyCount()
    {
        return getStudies().size();
    }

    /**
     * A LinkedHashSet keeps studies in the order their first series appears and counts each
     * StudyKey once, by StudyKey equality.
     */
    private Set getStudies()
    {
        Set studies = new LinkedHashSet();
        for (Iterator i = getSeries().iterator(); i.hasNext(); ) {
            studies.add(new StudyKey(((DicomSeries) i.next()).header));
        }
        return studies;
    }

    private List getSeries()
    {
        return window.getContext().getAllSeries();
    }

    /** Shows a thumbnail for each series of the selected study. */
    public final void refresh()
    {
        thumbnails.clearGrid();
        // The cell index advances only when a thumbnail is opened, so skipped series leave no gaps
        // in the grid.
        int cell = 0;
        for (Iterator i = getSeries().iterator(); i.hasNext(); ) {
            DicomSeries series = (DicomSeries) i.next();
            if (study != null && !study.equals(new StudyKey(series.header))) {
                continue;
            }
            // A series with no image at index 0 gets no thumbnail.
            DatasetSeries dataset = series.getImageAt(0);
            if (dataset != null) {
                thumbnails.openSeriesAt(cell++, dataset, new SeriesViewDescription());
            }
        }
        revalidate();
        repaint();
    }
}
