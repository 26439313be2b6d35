package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * The spine labelling context of one frame of reference in a viewer: the names that labels are
 * given, in order, and how labels are moved and recorded. One exists per frame of reference; the
 * viewer's controller keeps them.
 */
public class ViewerContext
{
    /** The class of the sort orders, looked up once by name. */
    public static Class sortOrderClass;

    public final BaseViewerFrame viewer;
    public final FrameOfReference frame;
    public final LabelNames coordinateMapper = new LabelNames();
    public final ImagePointHandler labelStyle = new NullSpineLabelMover();
    public final MessageListener labelFormat = new NullSpineLabelRecorder();
    public boolean toolsEnabled = true;
    /** The chooser of the next label's name last shown in a view. */
    private JComboBox chooser;

    public ViewerContext(BaseViewerFrame viewer, FrameOfReference frame)
    {
        this.viewer = viewer;
        this.frame = frame;
    }

    /**
     * The names of the vertebrae, from the top of the spine down.
     */
    public static final class LabelNames
    {
        /**
         * The order runs from the top of the spine down. It decides which name follows which in
         * record(). The list cannot be modified, so getNames hands it out directly.
         */
        private static final List NAMES = Collections.unmodifiableList(Arrays.asList(new String[] {
            "C1", "C2", "C3", "C4", "C5", "C6", "C7",
            "T1", "T2", "T3", "T4", "T5", "T6", "T7", "T8", "T9", "T10", "T11", "T12",
            "L1", "L2", "L3", "L4", "L5", "S1"}));

        public List getNames()
        {
            return NAMES;
        }

        /** Where each name's label was placed, and the last place recorded. */
        private final Map positions = new HashMap();
        private Coordinate4D lastPosition = Coordinate4D.ZERO;
        /** The name the next label gets: the one chosen, else the one after the last placed. */
        private String next = (String) NAMES.get(0);

        /**
         * Records the position of the next name and returns that name; the name after it is the
         * next one. Returns null once the last name has been placed.
         */
        public synchronized String record(Coordinate4D position)
        {
            // The recorded positions, the next name and the last position are read and written
            // only in synchronized methods. That keeps a placement and a chooser change from
            // interleaving.
            final String name = next;
            if (name != null) {
                positions.put(name, position);
                // Example: recording "C7" makes "T1" next, and recording "S1" leaves nothing next
                // (null). A name that is not in the list gives index 0, so the next name becomes
                // "C1" again.
                final int index = NAMES.indexOf(name) + 1;
                next = index < NAMES.size() ? (String) NAMES.get(index) : null;
            }
            // The last position is kept even when no name is left. Names never recorded then fall
            // back to it in getCoordinate.
            lastPosition = position;
            return name;
        }

        public synchronized String getNext()
        {
            return next;
        }

        public synchronized void setNext(String name)
        {
            next = name;
        }

        /** The position of the name's label: the one recorded for it, else the last recorded one. */
        public synchronized Coordinate4D getCoordinate(String name)
        {
            final Coordinate4D position = (Coordinate4D) positions.get(name);
            // Before anything has been recorded, the position is Coordinate4D.ZERO.
            return new Coordinate4D(position != null ? position : lastPosition);
        }
    }

    /**
     * A spine label was placed at the position on a sagittal image: the point on that image's plane
     * is recorded for the next label name, whose label is drawn there, and the chooser moves on to
     * the name after it.
     */
    public void update(Coordinate4D position, BoundedPlane plane)
    {
        // The position is first moved onto the plane, so the recorded point lies on the sagittal
        // image.
        final String name = coordinateMapper.record(plane.getClosestPoint(position));
        if (name != null) {
            // Each placed label gets its own overlay, on the series view selected at that moment.
            new MarkerOverlay(viewer.imageArea.getSelectedSeriesView(), this).addItem(name);
        }
        if (chooser != null) {
            // Setting the selection fires the chooser's listener, which writes the same name back
            // through setNext. A null next name leaves the chooser with nothing selected.
            chooser.setSelectedItem(coordinateMapper.getNext());
        }
    }

    /**
     * The texts a point label in the viewport can take.
     */
    public List listValues(ViewportModel viewport)
    {
        // Every viewport gets the same full list of names.
        return coordinateMapper.getNames();
    }

    /**
     * The control that picks the next label's name in the view.
     */
    public JComponent createComponent(ImageView view)
    {
        final JComboBox names = new JComboBox(coordinateMapper.getNames().toArray());
        names.setSelectedItem(coordinateMapper.getNext());
        names.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Whatever is chosen becomes the next name, even one already placed. Its old
                // position is then replaced when the next label is recorded.
                coordinateMapper.setNext((String) names.getSelectedItem());
            }
        });
        // Only the chooser made last is kept, so update() moves only that one. Earlier choosers
        // keep their old selection.
        chooser = names;
        return names;
    }

    /**
     * Whether the point lies within the tolerance of the plane of the image the viewport shows.
     */
    public static boolean isInView(Coordinate4D point, ViewportModel viewport, double tolerance)
    {
        final ImageSlice slice = viewport.getImageBounds();
        final BoundedPlane plane = slice == null ? null : slice.getPixelSpacing();
        // A viewport with no image or no plane is never in view.
        return plane != null && plane.distanceTo(point) <= tolerance;
    }

    public static Class resolveClass(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an Error, so callers need no catch clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
