package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The measurement and annotation tools of the CD viewer's window on the image of
 * {@link EllipseMeasurementTest#writeImage} (1 mm pixels): each is chosen through its menu's
 * command handler and drawn with the mouse tool the window then uses, at image points.
 */
public class MarkupJobsTest
{
    /**
     * Static and not a rule, so openImage and close create and delete it; the window lives across
     * all tests.
     */
    static TemporaryFolder folder = new TemporaryFolder();
    static ViewerWindow window;

    @BeforeClass
    public static void openImage() throws Exception
    {
        folder.create();
        // One image, opened under the user "markup-jobs-test".
        window = OpenStudyTest.show(OpenStudyTest.openCd(folder.getRoot(), 1, "markup-jobs-test"));
    }

    /** Each test starts on an image without annotations. */
    @After
    public void clearAnnotations() throws Exception
    {
        // The set is changed on the event thread. The tool being drawn is released first, so no
        // half-drawn annotation carries into the next test.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                AnnotationSet set = window.imageArea.getSelectedSeriesView().getSelectedView().getDisplayModel();
                set.releaseActiveTool();
                set.removeCompleteTools();
            }
        });
    }

    @AfterClass
    public static void close() throws Exception
    {
        // Null when opening threw or was skipped for lack of dcmmkdir or a display.
        if (window != null) {
            OpenStudyTest.close(window);
        }
        folder.delete();
    }

    /** Runs the menu command of the window's markup extension of the class, as its menu item does. */
    static void command(final ViewerWindow window, final Class extension, final String command) throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // No break: every contributor of the class gets the command.
                for (Iterator i = window.extensions.getContributors().iterator(); i.hasNext(); ) {
                    Object c = i.next();
                    if (extension.isInstance(c)) {
                        ToolRegistry registry = ((MarkupFrameExtender) c).getMarkupContext();
                        registry.handleAction(new ActionEvent(registry, ActionEvent.ACTION_PERFORMED, command));
                    }
                }
            }
        });
        // the view's tool settings follow on the event thread
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** Presses the left button at the first image point (x, y[, z]), drags through the others and releases at the last. */
    static void drag(final ViewerWindow window, final double[]... points) throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ImageView view = window.imageArea.getSelectedSeriesView().getSelectedView();
                // The tool is read once, so the whole gesture goes to the tool active when the
                // drag starts.
                MouseButtonTools tool = window.mainController.getActiveTool();
                ImageViewTransform mapper = view.getDisplayState().geometry;
                for (int i = 0; i < points.length; i++) {
                    // A third coordinate is used only when given; otherwise z is 0.
                    java.awt.geom.Point2D p = mapper.fromImageCoordinate(new Coordinate4D(points[i][0], points[i][1], points[i].length > 2 ? points[i][2] : 0));
                    if (i == 0) {
                        // Only the first point presses, and every point drags with a zero delta. A
                        // single point therefore acts as a click: press, drag and exit at one
                        // place.
                        tool.onPress(view, MouseButtonTools.LEFT_BUTTON, p);
                    }
                    tool.onDrag(view, MouseButtonTools.LEFT_BUTTON, p, new java.awt.geom.Point2D.Double());
                    if (i == points.length - 1) {
                        tool.onExit(view, MouseButtonTools.LEFT_BUTTON, p);
                    }
                }
            }
        });
    }

    /** The annotations of the selected view's image, of the class. */
    static List annotations(final ViewerWindow window, final Class type) throws Exception
    {
        final List found = new ArrayList();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                AnnotationSet set = window.imageArea.getSelectedSeriesView().getSelectedView().getDisplayModel();
                // Callers take this list in the set's iteration order, for example index 0 as the
                // first drawn.
                for (Iterator i = set.toolIterator(); i.hasNext(); ) {
                    Object a = i.next();
                    if (type.isInstance(a)) {
                        found.add(a);
                    }
                }
            }
        });
        return found;
    }

    /** The angle's third point follows the second drag: arms from (4, 4) to (1, 1) and (7, 1) make 90 degrees; its label is the first. */
    @Test
    public void theAnglesThirdPointIsPlacedByTheSecondDrag() throws Exception
    {
        // The first drag places the vertex arm from (1, 1) to (4, 4). The second drag, started at
        // the vertex, places the third point at its end; (6, 2) is only passed through.
        command(window, MeasurementToolsExtension.class, MeasurementToolsExtension.ANGLE);
        drag(window, new double[] { 1, 1 }, new double[] { 4, 4 });
        drag(window, new double[] { 4, 4 }, new double[] { 6, 2 }, new double[] { 7, 1 });
        List angles = annotations(window, SimpleAngleMeasurementTool.class);
        SimpleAngleMeasurementTool angle = (SimpleAngleMeasurementTool) angles.get(angles.size() - 1);
        assertTrue(angle.isComplete());
        // The arms from (4, 4) are (-3, -3) and (3, -3), whose dot product is 9 - 9 = 0, so 90
        // degrees.
        assertEquals(90, angle.getMeasurementValue(0), 1e-6);
        // the image's only measurement is labelled "1)"
        assertEquals("1", new GraphicState(angle).getGraphicName());
    }

    /** A measurement tool chosen again after another one is the one that draws: angle, then linear, then angle again. */
    @Test
    public void aToolChosenAgainDrawsAgain() throws Exception
    {
        command(window, MeasurementToolsExtension.class, MeasurementToolsExtension.ANGLE);
        command(window, MeasurementToolsExtension.class, MeasurementToolsExtension.LINEAR);
        command(window, MeasurementToolsExtension.class, MeasurementToolsExtension.ANGLE);
        drag(window, new double[] { 1, 1 }, new double[] { 4, 4 });
        drag(window, new double[] { 4, 4 }, new double[] { 7, 1 });
        assertEquals(1, annotations(window, SimpleAngleMeasurementTool.class).size());
        assertEquals(0, annotations(window, LinearMeasurementTool.class).size());
    }

    /** An orthogonal measurement is dragged out without the handles of its two lines disagreeing, and its orthogonal line moved. */
    @Test
    public void anOrthogonalMeasurementIsDragged() throws Exception
    {
        command(window, MeasurementToolsExtension.class, MeasurementToolsExtension.ORTHOGONAL);
        // The reference line runs from (1, 6) to (6, 6): length 5, half vector 2.5, midpoint (3.5,
        // 6). (3, 6) is only passed through.
        drag(window, new double[] { 1, 6 }, new double[] { 3, 6 }, new double[] { 6, 6 });
        List tools = annotations(window, OrthogonalMeasurementTool.class);
        OrthogonalMeasurementTool tool = (OrthogonalMeasurementTool) tools.get(tools.size() - 1);
        assertTrue(tool.isComplete());
        assertEquals(2.5, tool.getReferenceHalfVector().length(), 1e-6);
        // its orthogonal line, through (3.5, 6), follows a drag
        drag(window, new double[] { 3.5, 4 }, new double[] { 5, 4 });
        assertEquals(5, tool.getOrthogonalOrigin().getX(), 1e-6);
    }

    /**
     * A polygon traced around pixels (2..5, 2..5) with the New Region option above the view becomes a
     * region measurement of the pixels inside, which stays selected.
     */
    @Test
    public void aTracedPolygonBecomesARegionMeasurement() throws Exception
    {
        command(window, MeasurementToolsExtension.class, MeasurementToolsExtension.POLYGON);
        // The corners lie on pixel edges, so pixel centres 2..5 in x and y are inside: 16 pixels
        // of 1 mm each.
        drag(window, new double[] { 1.5, 1.5 }, new double[] { 5.5, 1.5 }, new double[] { 5.5, 5.5 }, new double[] { 1.5, 5.5 });
        List regions = annotations(window, PolygonMeasurementTool.class);
        assertEquals(1, regions.size());
        PolygonMeasurementTool region = (PolygonMeasurementTool) regions.get(0);
        // 4 x 4 mm; pixel (x, y) holds 100 y + x
        assertEquals(0.16, region.getMeasurementValue(MeasurementResults.AREA), 1e-9);
        // The value after AREA here is the mean: x and y each average 3.5 over 2..5, so 100 * 3.5
        // + 3.5 = 353.5.
        assertEquals(353.5, region.getMeasurementValue(MeasurementResults.AREA + 1), 1e-9);
        // it is the selected markup, kept with the image (Clear Measurements removes it)
        assertTrue(region.isSelected() && region.isSaved());
    }

    /**
     * A trace with the Selected Region option cuts it from the selected region, whose measurement
     * follows: cutting pixels 4..5 from the region of pixels 2..5 leaves 2 x 4 mm, mean 352.5.
     */
    @Test
    public void aTraceCutFromTheSelectedRegionChangesItsMeasurement() throws Exception
    {
        command(window, MeasurementToolsExtension.class, MeasurementToolsExtension.POLYGON);
        drag(window, new double[] { 1.5, 1.5 }, new double[] { 5.5, 1.5 }, new double[] { 5.5, 5.5 }, new double[] { 1.5, 5.5 });
        // Slot 0 gets the "Selected Region" button and slot 1 any other radio button. If no button
        // has that text, slot 0 stays null.
        final javax.swing.JRadioButton[] selected = new javax.swing.JRadioButton[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (javax.swing.JRadioButton b : components(javax.swing.JRadioButton.class, window.getContentPane())) {
                    selected["Selected Region".equals(b.getText()) ? 0 : 1] = b;
                }
                selected[0].doClick();
            }
        });
        try {
            // This trace covers pixel columns 4..6 and rows 1..6, so it cuts columns 4 and 5 from
            // the region. Columns 2..3 and rows 2..5 remain: 8 pixels, 0.08 cm², and mean 100 *
            // 3.5 + 2.5 = 352.5.
            drag(window, new double[] { 3.5, 0.5 }, new double[] { 6.5, 0.5 }, new double[] { 6.5, 6.5 }, new double[] { 3.5, 6.5 });
            // Index 0 still holds the region, so the cut changes it rather than adding a second
            // one.
            PolygonMeasurementTool region = (PolygonMeasurementTool) annotations(window, PolygonMeasurementTool.class).get(0);
            assertEquals(0.08, region.getMeasurementValue(MeasurementResults.AREA), 1e-9);
            assertEquals(352.5, region.getMeasurementValue(MeasurementResults.AREA + 1), 1e-9);
        } finally {
            // The window is shared by all tests, so the other option is restored even when the
            // checks fail.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    selected[1].doClick();
                }
            });
        }
    }

    /**
     * Clicks the button of a showing dialog of the window after typing the text, if any, into its
     * field; waits for it to show.
     */
    static void answerDialog(final java.awt.Window owner, final String button, final String text) throws Exception
    {
        final boolean[] done = { false };
        // Polls up to 100 times at 50 ms, about 5 s, sleeping off the event thread so the dialog
        // can show.
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (java.awt.Window w : java.awt.Window.getWindows()) {
                        // Only a showing dialog owned by the window counts; the text goes into its
                        // first text field.
                        if (w instanceof javax.swing.JDialog && w.isShowing() && w.getOwner() == owner) {
                            for (JButton b : components(JButton.class, w)) {
                                if (button.equals(b.getText())) {
                                    if (text != null) {
                                        components(javax.swing.JTextField.class, w).get(0).setText(text);
                                    }
                                    done[0] = true;
                                    b.doClick();
                                    return;
                                }
                            }
                        }
                    }
                }
            });
        }
        // Fails with the button label as its message when no such dialog came in time.
        assertTrue(button, done[0]);
    }

    /**
     * Depth first, in container order. A matching component is searched inside as well, so nested
     * matches follow their parent.
     */
    static <T> List<T> components(Class<T> type, java.awt.Container c)
    {
        List<T> found = new ArrayList<T>();
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof java.awt.Container) {
                found.addAll(components(type, (java.awt.Container) child));
            }
        }
        return found;
    }

    /**
     * The view's popup offers Calibrate Measurement and Clear Measurements: calibrating a 4 mm
     * distance to 1 cm makes it measure 1 cm, and clearing removes it.
     */
    @Test
    public void theViewsPopupCalibratesAndClearsMeasurements() throws Exception
    {
        command(window, MeasurementToolsExtension.class, MeasurementToolsExtension.LINEAR);
        drag(window, new double[] { 1, 1 }, new double[] { 5, 1 });
        final LinearMeasurementTool line = (LinearMeasurementTool) annotations(window, LinearMeasurementTool.class).get(0);
        final java.util.Map<String, JMenuItem> items = new java.util.HashMap<String, JMenuItem>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The popup is shown only to collect its items by text, then hidden before one is
                // clicked; a repeated text keeps the last item.
                window.contextPopupMenu.show(window.imageArea.getSelectedSeriesView().getSelectedView(), 10, 10);
                for (JMenuItem item : components(JMenuItem.class, window.contextPopupMenu)) {
                    items.put(item.getText(), item);
                }
                window.contextPopupMenu.setVisible(false);
            }
        });
        // invokeLater, because the click opens a modal dialog that blocks its event until it
        // closes. invokeAndWait would wait for the answer that this thread gives below.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                items.get("Calibrate Measurement").doClick();
            }
        });
        // the image has its pixel spacing: the viewer asks before calibrating it again
        answerDialog(window, "OK", null);
        // The labels must match exactly: this dialog's button reads "Ok", the first one's "OK".
        // The "1" typed here is 1 cm.
        answerDialog(window, "Ok", "1");
        // Lets what the dialog's answer queued run before the check.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        // The 4 mm line from (1, 1) to (5, 1), calibrated to 1 cm, now measures 1.0.
        assertEquals(1.0, line.getMeasurementValue(0), 1e-9);

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                items.get("Clear Measurements").doClick();
            }
        });
        assertEquals(0, annotations(window, LinearMeasurementTool.class).size());
    }

    /** Types the text into the selected view as the keyboard does: a press, a typed character and a release per key. */
    static void type(final ViewerWindow window, final String text) throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ImageView view = window.imageArea.getSelectedSeriesView().getSelectedView();
                for (char c : text.toCharArray()) {
                    // A newline goes as Enter, which splits "Left\nbed" into two lines of one
                    // text.
                    int code = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
                    long when = System.currentTimeMillis();
                    // Sent straight to the view, so no focus is needed. No modifiers are set, so
                    // capitals go without Shift.
                    view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, when, 0, code, c));
                    // AWT requires VK_UNDEFINED as the key code of a KEY_TYPED event; any other
                    // code throws IllegalArgumentException.
                    view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, c));
                    view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_RELEASED, when, 0, code, c));
                }
            }
        });
    }

    /**
     * A click with the text tool makes a text annotation that takes the keys typed next (instead of
     * the viewer's shortcuts); a click elsewhere starts the next one.
     */
    @Test
    public void aTextAnnotationTakesTheTypedText() throws Exception
    {
        command(window, AnnotationsExtender.class, AnnotationsExtender.TEXT);
        drag(window, new double[] { 2, 2 });
        type(window, "Left\nbed");
        // A click at another place starts a second text; the list keeps them in the order made.
        drag(window, new double[] { 2, 6 });
        type(window, "Cab");
        List texts = annotations(window, MultiLineTextTool.class);
        assertEquals(2, texts.size());
        assertEquals(java.util.Arrays.asList("Left", "bed"), java.util.Arrays.asList(((MultiLineTextTool) texts.get(0)).getTexts()));
        assertEquals(java.util.Arrays.asList("Cab"), java.util.Arrays.asList(((MultiLineTextTool) texts.get(1)).getTexts()));
    }

    /**
     * On a sagittal image each click with the spine label tool labels the next vertebra, the one
     * that the chooser above the view shows.
     */
    @Test
    public void spineLabelsArePlacedOnASagittalImage() throws Exception
    {
        TemporaryFolder cd = new TemporaryFolder();
        cd.create();
        new File(cd.getRoot(), "IMAGES").mkdir();
        EllipseMeasurementTest.writeImage(new File(cd.getRoot(), "IMAGES/IM1"), 1, new double[] { 0, 1, 0, 0, 0, -1 });
        // Writes no further image: the CD holds only the IM1 written above.
        final ViewerWindow sagittal = OpenStudyTest.openCd(cd.getRoot(), "markup-jobs-test");
        try {
            command(sagittal, AnnotationsExtender.class, AnnotationsExtender.SPINE_LABEL);
            drag(sagittal, new double[] { 0, 2, -2 });
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    JComboBox chooser = components(JComboBox.class, sagittal).get(0);
                    // A failed assertion here surfaces from invokeAndWait and fails the test.
                    assertEquals("C2", chooser.getSelectedItem());
                    chooser.setSelectedItem("L1");
                }
            });
            // The chooser was set to L1 after the first label, so this click gets L1 rather than
            // the next in order.
            drag(sagittal, new double[] { 0, 2, -5 });
            List labels = annotations(sagittal, SpineLabel.class);
            assertEquals(2, labels.size());
            assertEquals("C1", ((SpineLabel) labels.get(0)).getText());
            assertEquals("L1", ((SpineLabel) labels.get(1)).getText());
        } finally {
            // The window and folder of this test only, closed even on failure; the folder is not a
            // rule, so it is deleted here.
            OpenStudyTest.close(sagittal);
            cd.delete();
        }
    }
}
