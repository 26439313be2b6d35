/*
 * Writes a small CD into a temporary folder, indexes it with dcmmkdir and opens the resulting
 * DICOMDIR once in a viewer window that every test shares. In that window cell 0 shows the
 * ten-slice axial CT series, cell 1 the four-slice coronal CT series and cell 2 the three-frame XA
 * run. Tests wrap their Swing work in runnables handed to OpenStudyTest.onEdt. Where loading, cine
 * or the 3D view's reslicing finish later, they poll with 50 ms sleeps. Because the window
 * outlives each test, tests that change the linking mode, reference lines, cell order or side
 * panels set them back before their asserts run.
 */
package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Viewer.Gui.ViewingArea.ImageView;

import com.archimed.dicom.DicomObject;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;

import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CD viewer shows a DICOMDIR (made by dcmtk's dcmmkdir) holding an axial and a coronal CT
 * series of one frame of reference and an XA run, one series a cell: cine, DSA and the 3D view
 * follow the selected cell, two series swap by drag and drop, the key handler's keys fire on the
 * key press, and the reference lines, 3-D cursor and linked stacking of the selected series reach
 * the other.
 */
public class ViewingJobsTest
{
    /**
     * UID prefix for everything written. The study is ROOT.1, a series is ROOT.<series>, an image
     * is ROOT.<series>.<instance + 1> and the frame of reference is ROOT.9. So the axial series is
     * ROOT.2, the coronal ROOT.3 and the XA run ROOT.4, which the swap test compares against.
     */
    private static final String ROOT = "1.2.826.0.1.3680043.2.1.20";
    private static TemporaryFolder folder = new TemporaryFolder();
    /**
     * Shared by every test. It stays null when an assumption skips the class before the window is
     * shown, which is why closeTheWindow checks it.
     */
    private static ViewerWindow window;

    /**
     * Runs once for the class: assumptions, writing the images, indexing them, opening the window,
     * then waiting for the three cells to load.
     */
    @BeforeClass
    public static void openTheCd() throws Exception
    {
        // A failed assumption here skips the whole class rather than failing it: no executable
        // dcmmkdir at that path, or no display for the Swing window. The process below is started
        // by name, so it is found through PATH.
        Assume.assumeTrue(new File("/usr/bin/dcmmkdir").canExecute());
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The folder must exist before the images and the IMAGES directory are written into it.
        folder.create();
        File cd = folder.getRoot();
        // Images go under IMAGES so dcmmkdir, run with the CD root as working directory, indexes
        // that relative tree.
        new File(cd, "IMAGES").mkdir();
        // ten axial slices: the least a 3D view takes
        for (int i = 0; i < 10; i++) {
            // Axial slice i has rows along x and columns along y, sits at z = 2i (0 to 18 mm) and
            // has instance i.
            writeImage(new File(cd, "IMAGES/AX" + i), "CT", 2, i, new double[] { 1, 0, 0, 0, 1, 0 }, new double[] { 0, 0, 2 * i });
        }
        for (int i = 0; i < 4; i++) {
            // Coronal slice i has rows along x and columns running toward -z from z = 12. It sits
            // at y = 2i + 3, giving 3, 5, 7 and 9 mm for i 0 to 3.
            writeImage(new File(cd, "IMAGES/CO" + i), "CT", 3, i, new double[] { 1, 0, 0, 0, 0, -1 }, new double[] { 0, 2 * i + 3, 12 });
        }
        for (int i = 0; i < 3; i++) {
            // XA frames get null geometry, so writeImage skips its orientation and position block.
            writeImage(new File(cd, "IMAGES/XA" + i), "XA", 4, i, null, null);
        }
        // Exit status 0 is required. The merged output is discarded so an unread pipe cannot stall
        // the process while waitFor waits on it.
        assertEquals(0, new ProcessBuilder("dcmmkdir", "+I", "--recurse", "IMAGES").directory(cd)
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());

        // The DICOMDIR that dcmmkdir wrote at the CD root is the file the session opens.
        window = OpenStudyTest.show(OpenStudyTest.session(cd.getPath() + "/DICOMDIR", "viewing-jobs-test"));
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                window.setVisible(true);
                // The three-cell layout is applied after the window is visible, on the same
                // runnable.
                window.imageArea.applyLayout(new GridLayoutSpec(1, 3), true);
            }
        });
        // Polls up to 100 × 50 ms = 5 s until all three cells show content. After the timeout
        // setup simply goes on and does not fail.
        for (int i = 0; i < 100 && !(loaded(0) && loaded(1) && loaded(2)); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Runs once after all tests; closes the window if one was shown, then removes the CD folder.
     */
    @AfterClass
    public static void closeTheWindow() throws Exception
    {
        if (window != null) {
            OpenStudyTest.close(window);
        }
        folder.delete();
    }

    /**
     * An image of 8x8 pixels, value 100 y + x + 1000 instance; an XA frame holds 2000 + 10 x and a
     * vessel in column 3 that grows by 300 a frame.
     */
    private static void writeImage(File file, String modality, int series, int instance, double[] orientation,
                                   double[] position) throws Exception
    {
        DicomObject o = new DicomObject();
        // Attribute 62 gets one class UID for XA and another for every other modality. Attributes
        // 63, 425 and 426 get UIDs from the ROOT scheme, and 428 and 430 get the series argument
        // and instance + 1.
        o.set(62, "XA".equals(modality) ? "1.2.840.10008.5.1.4.1.1.12.1" : "1.2.840.10008.5.1.4.1.1.2");
        o.set(63, ROOT + "." + series + "." + (instance + 1));
        o.set(81, modality);
        o.set(147, "TEST^VIEWING");
        o.set(148, "VIEW1");
        o.set(425, ROOT + ".1");
        o.set(426, ROOT + "." + series);
        o.set(428, Integer.valueOf(series));
        o.set(430, Integer.valueOf(instance + 1));
        // Only the CT series reach this block. Both share the value ROOT.9 under 442, each gets
        // six orientation values under 441 and three position values under 440 by index, and 470
        // gets 2 at both indexes.
        if (orientation != null) {
            o.set(442, ROOT + ".9");
            for (int i = 0; i < 6; i++) {
                o.set(441, Double.valueOf(orientation[i]), i);
            }
            for (int i = 0; i < 3; i++) {
                o.set(440, Double.valueOf(position[i]), i);
            }
            o.set(470, Double.valueOf(2), 0);
            o.set(470, Double.valueOf(2), 1);
        }
        // The 64 samples fill row by row: i / 8 is the row and i % 8 the column. Worked numbers:
        // CT slice 9, row 7, column 7 gives 700 + 7 + 9000 = 9707. XA frame 2, column 3 gives 2000
        // + 30 + 600 = 2630, and column 0 gives 2000.
        int[] values = new int[64];
        for (int i = 0; i < 64; i++) {
            values[i] = "XA".equals(modality) ? 2000 + 10 * (i % 8) + (i % 8 == 3 ? 300 * instance : 0)
                : 100 * (i / 8) + i % 8 + 1000 * instance;
        }
        EllipseMeasurementTest.write(o, values, file);
    }

    /**
     * Runs the check on the event thread through invokeAndWait, which blocks until it is done; the
     * one-element array carries the answer out of the anonymous class. Returns false if the series
     * view, its selected view or the view state is missing, or if the state has no content yet.
     */
    private static boolean loaded(final int cell) throws Exception
    {
        final boolean[] result = new boolean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SeriesView view = window.imageArea.getSeriesView(cell);
                result[0] = view != null && view.getSelectedView() != null
                    && view.getSelectedView().getDisplayState().getViewState() != null
                    && view.getSelectedView().getDisplayState().getViewState().hasContent();
            }
        });
        return result[0];
    }

    /**
     * Callers use this inside their event-thread runnables. With no series view in the cell it
     * fails with a NullPointerException.
     */
    private static ImageView view(int cell)
    {
        return window.imageArea.getSeriesView(cell).getSelectedView();
    }

    @Test
    public void cineFollowsTheSelectedCellAndPlaysThroughTheSlices() throws Exception
    {
        // The cine controller is the main controller's stackTool, reached by casting to
        // ViewerModeController.
        final CineController cine = ((ViewerModeController) window.mainController).stackTool;
        final int[] position = new int[2];
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                // Selecting cell 2 first makes the move to cell 0 a real change of selection,
                // whichever cell was selected before, so the cine control has to follow it.
                window.imageArea.selectCell(2, 0);
                window.imageArea.selectCell(0, 0);
                position[0] = view(0).getStackPosition().value;
            }
        });
        assertTrue(cine.getCineButton().isEnabled());
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                cine.toggleCine();
            }
        });
        // Polls up to 40 × 50 ms = 2 s, re-reading the slice on the event thread, until it differs
        // from the starting slice.
        for (int i = 0; i < 40 && position[1] == position[0]; i++) {
            Thread.sleep(50);
            OpenStudyTest.onEdt(new Runnable() {
                public void run() {
                    position[1] = view(0).getStackPosition().value;
                }
            });
        }
        // Cine is toggled off before the asserts, so it is stopped even when an assertion then
        // fails.
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                cine.toggleCine();
            }
        });
        assertTrue(position[1] != position[0]);
        // Once cine is off, view 0 carries no south panel.
        assertEquals(null, view(0).getSouthPanel());
    }

    @Test
    public void referenceLinesAndTheThreeDCursorOfTheSelectedSeriesAreDrawnOnTheOther() throws Exception
    {
        // Slot 0 receives a reference-line overlay found on the coronal view and slot 1 a visible
        // cursor marker; linked receives the coronal slice index reached by linked stacking.
        final Object[] marker = new Object[2];
        final int[] linked = new int[1];
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                window.imageArea.selectCell(0, 0);
                // The first toggle turns the lines on, since the shared window starts with them
                // off.
                new ReferenceLinesAction(window).toggleReferenceLines();
            }
        });
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                // Keeps the last ViewOverlay on the coronal view that has a line and accepts its
                // own selected state; with none found, the slot stays null and the assert below
                // fails.
                for (Iterator i = view(1).getDrawables().iterator(); i.hasNext(); ) {
                    SelectionTracker item = (SelectionTracker) i.next();
                    if (item instanceof ViewOverlay && ((ViewOverlay) item).overlay.line != null && item.accepts(item.selected)) {
                        marker[0] = item;
                    }
                }
                // the mouse over a view with markers looks for handles among them
                window.mainController.getActiveTool().onMove(view(1), MouseButtonTools.LEFT_BUTTON, new Point(10, 10));
                // The second toggle turns the lines off again for the other tests.
                new ReferenceLinesAction(window).toggleReferenceLines();

                // the 3-D cursor put with the Select tool on the axial image where the coronal
                // slice (y 3 mm, row 1.5) crosses it is marked on the coronal image
                LinkingMode mode = window.mainController.linkingMode;
                // The current linking mode and cursor flag are kept so the last step of this
                // runnable can restore them.
                boolean enabled = window.mainController.isCursorEnabled();
                window.mainController.setLinkingMode(LinkingMode.CURSOR_3D, true);
                new SelectionTool().onMousePressed(view(0),
                    view(0).getDisplayState().geometry.toScenePoint(new java.awt.geom.Point2D.Double(4, 1.5)));
                for (Iterator i = view(1).getDrawables().iterator(); i.hasNext(); ) {
                    SelectionTracker item = (SelectionTracker) i.next();
                    if (item instanceof ViewerOverlay && item.isVisible() && item.accepts(item.selected)) {
                        marker[1] = item;
                    }
                }
                // in linked stacking the coronal series goes to its slice through the point put
                // on the axial image (y 7 mm: its third slice)
                window.mainController.setLinkingMode(LinkingMode.LINKED_STACKING, true);
                // Row 3.5 lies at y 7 mm. The coronal slices sit at 3, 5, 7 and 9 mm, so the
                // linked series should land on index 2, as the assert expects.
                new SelectionTool().onMousePressed(view(0),
                    view(0).getDisplayState().geometry.toScenePoint(new java.awt.geom.Point2D.Double(4, 3.5)));
                linked[0] = view(1).getStackPosition().value;
                // Restores the saved mode and cursor flag before the asserts run.
                window.mainController.setLinkingMode(mode, enabled);
            }
        });
        assertNotNull(marker[0]);
        assertNotNull(marker[1]);
        assertEquals(2, linked[0]);
    }

    /**
     * The Reference Lines item, and that of a View menu rebuilt afterwards, show whether the toggle
     * turned the lines on or off.
     */
    @Test
    public void theReferenceLinesItemFollowsTheToggle() throws Exception
    {
        // Two rounds of three flags: the controller's overlay state, the window's menu item and
        // the freshly built menu's item.
        final boolean[] shown = new boolean[6];
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                // i takes the values 0 and 3. Each round toggles once, so the rounds see opposite
                // states and the second leaves the lines as they were.
                for (int i = 0; i < 6; i += 3) {
                    new ReferenceLinesAction(window).toggleReferenceLines();
                    // A menu built after the toggle must also show the current state, not only the
                    // item that already existed.
                    ViewMenu menu = new ViewMenu(window, "View");
                    menu.rebuildTools();
                    shown[i] = window.mainController.isOverlayEnabled();
                    shown[i + 1] = OpenStudyTest.menuItem(window, "Reference Lines").isSelected();
                    shown[i + 2] = menu.referenceLinesItem.isSelected();
                }
            }
        });
        // Each round's two items must agree with that round's controller state.
        assertEquals(shown[0], shown[1]);
        assertEquals(shown[0], shown[2]);
        assertEquals(shown[3], shown[4]);
        assertEquals(shown[3], shown[5]);
    }

    @Test
    public void theThreeDViewOpensWithItsReslicedPlanes() throws Exception
    {
        final boolean[] enabled = new boolean[2];
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                // The XA run must not offer a 3D view; the ten-slice axial series must.
                window.imageArea.selectCell(2, 0);
                enabled[0] = OpenStudyTest.menuItem(window, "3D View").isEnabled();
                window.imageArea.selectCell(0, 0);
                enabled[1] = OpenStudyTest.menuItem(window, "3D View").isEnabled();
                OpenStudyTest.menuItem(window, "3D View").doClick();
            }
        });
        assertFalse(enabled[0]);
        assertTrue(enabled[1]);
        // Cell 2 of the 3D window holds the coronal plane, as threeDView waits for.
        final FrameBuffer plane = threeDView().imageArea.getSeriesView(2).getSelectedView().getDisplayState().getViewState();
        assertTrue(plane.hasContent());
        // the coronal plane runs down through all ten axial slices (the last holds 9000 and more)
        int max = 0;
        // Only axial slice 9 holds values of 9000 or more (9000 to 9707); slice 8 tops out at
        // 8707. So a maximum of at least 9000 shows the plane reaches the last slice.
        for (int k = 0; k < plane.size(); k++) {
            max = Math.max(max, plane.getPixel(k));
        }
        assertTrue(max >= 9000);
    }

    /**
     * The 3D view opened from the selected cell, once its coronal plane (cell 2) shows content.
     */
    private static ViewerWindow threeDView() throws Exception
    {
        // One-element arrays carry the controller and plane out of the event-thread runnable.
        final ReconstructionController[] mpr = new ReconstructionController[1];
        final FrameBuffer[] plane = new FrameBuffer[1];
        // Polls up to 100 × 50 ms = 5 s until the plane exists and has content.
        for (int i = 0; i < 100 && (plane[0] == null || !plane[0].hasContent()); i++) {
            Thread.sleep(50);
            OpenStudyTest.onEdt(new Runnable() {
                public void run() {
                    // Of the site features, the last ThreeDViewType found supplies the session
                    // result; its presentation handler is the reconstruction controller.
                    for (Iterator f = window.session.siteConfiguration.features.iterator(); f.hasNext(); ) {
                        Object feature = f.next();
                        if (feature instanceof ThreeDViewType) {
                            mpr[0] = ((PerspectiveController) window.session.getResultFor((ThreeDViewType) feature)).getPresentationHandler();
                        }
                    }
                    ViewerWindow view3D = ReconstructionController.getView(mpr[0]);
                    plane[0] = view3D.imageArea.getSeriesView(2).getSelectedView().getDisplayState().getViewState();
                }
            });
        }
        // Looks the window up again from the last controller found once polling ends.
        return ReconstructionController.getView(mpr[0]);
    }

    @Test
    public void aStepInTheThreeDViewMovesOneSlice() throws Exception
    {
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                window.imageArea.selectCell(0, 0);
                // A 3D view is opened again from the axial cell, so this test does not depend on
                // another test having opened one.
                OpenStudyTest.menuItem(window, "3D View").doClick();
            }
        });
        final ImageView axial = threeDView().imageArea.getSeriesView(0).getSelectedView();
        final int[] at = new int[2];
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                at[0] = axial.getStackPosition().value;
                // The before and after positions are read in the same runnable as the step, so
                // only the one-slice scroll lies between them.
                ImageNavigator.scrollByDelta(axial, 1, false);
                at[1] = axial.getStackPosition().value;
            }
        });
        assertEquals(at[0] + 1, at[1]);
    }

    @Test
    public void dsaSubtractsTheMaskFromTheXaRun() throws Exception
    {
        final boolean[] enabled = new boolean[2];
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                window.imageArea.selectCell(0, 0);
                // With the axial CT cell selected, subtraction must be unavailable.
                enabled[0] = OpenStudyTest.menuItem(window, "Digital Subtraction Angiography").isEnabled();
                // a press on the XA run's view selects its cell
                window.mainController.getActiveTool().onPress(view(2), MouseButtonTools.LEFT_BUTTON, new Point(5, 5));
                enabled[1] = OpenStudyTest.menuItem(window, "Digital Subtraction Angiography").isEnabled();
                OpenStudyTest.menuItem(window, "Digital Subtraction Angiography").doClick();
            }
        });
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                // Index 2 is the third frame, which is subtracted against the first frame as mask.
                ImageNavigator.scrollToIndex(view(2), 2);
            }
        });
        assertFalse(enabled[0]);
        assertTrue(enabled[1]);
        final FrameBuffer[] shown = new FrameBuffer[1];
        final Object[] series = new Object[1];
        // Polls up to 5 s until cell 2 shows content, reading the dataset and view state on the
        // event thread.
        for (int i = 0; i < 100 && (shown[0] == null || !shown[0].hasContent()); i++) {
            Thread.sleep(50);
            OpenStudyTest.onEdt(new Runnable() {
                public void run() {
                    series[0] = view(2).getDataset();
                    shown[0] = view(2).getDisplayState().getViewState();
                }
            });
        }
        assertTrue(series[0] instanceof DsaDataset);
        // Subtraction replaces the XA dataset inside cell 2, so the layout still has three cells.
        assertEquals(3, window.imageArea.getCellCount());
        // frame 3 less the mask (frame 1): the background cancels, the vessel stays
        assertEquals(shown[0].getPixel(8 * 4), shown[0].getPixel(8 * 4 + 1));
        assertEquals(600, shown[0].getPixel(8 * 4 + 3) - shown[0].getPixel(8 * 4));
    }

    /** Drops the view of one cell on the view of another, as a drag with Drag and Swap does. */
    private static void drop(final ImageView moving, ImageView target)
    {
        // Calls the target's drop listener directly with a MOVE drop at (5, 5), offering copy or
        // move as source actions; no drag gesture or clipboard is involved.
        new ImageViewDropListener(target).drop(new DropTargetDropEvent(target.getDropTarget().getDropTargetContext(),
            new Point(5, 5), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
            // The overridden transferable hands the listener the moving view itself.
            public Transferable getTransferable() {
                return new Transferable() {
                    public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[] { ImageViewDataFlavors.IMAGE_VIEW_FLAVOR };
                    }

                    public boolean isDataFlavorSupported(DataFlavor flavor) {
                        return ImageViewDataFlavors.IMAGE_VIEW_FLAVOR.equals(flavor);
                    }

                    // Returns the moving view for any flavor asked; only the image-view flavor is
                    // advertised.
                    public Object getTransferData(DataFlavor flavor) {
                        return moving;
                    }
                };
            }
        });
    }

    @Test
    public void twoSeriesOfTheViewingAreaSwapByDragAndDrop() throws Exception
    {
        final String[] shown = new String[4];
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                // The first drop swaps the axial series (ROOT.2) and the coronal series (ROOT.3).
                // By the second drop view(1) shows the axial series, so dropping it on cell 0
                // swaps them back.
                drop(view(0), view(1));
                shown[0] = window.imageArea.getSeriesView(0).getDatasetMetadata().seriesInstanceUid;
                shown[1] = window.imageArea.getSeriesView(1).getDatasetMetadata().seriesInstanceUid;
                drop(view(1), view(0));
                shown[2] = window.imageArea.getSeriesView(0).getDatasetMetadata().seriesInstanceUid;
                shown[3] = window.imageArea.getSeriesView(1).getDatasetMetadata().seriesInstanceUid;
            }
        });
        assertEquals(ROOT + ".3", shown[0]);
        assertEquals(ROOT + ".2", shown[1]);
        assertEquals(ROOT + ".2", shown[2]);
        assertEquals(ROOT + ".3", shown[3]);
    }

    @Test
    public void theImageViewKeysActOnTheKeyPress() throws Exception
    {
        final boolean[] referenceLines = new boolean[2];
        final double[] zoom = new double[2];
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                window.imageArea.selectCell(0, 0);
                // Only KEY_PRESSED events are handed to keyPressed, with no typed or released
                // events, so any effect has to come from the press.
                KeyEvent r = new KeyEvent(view(0), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_R, 'r');
                view(0).getInputHandler().keyPressed(r);
                // The first R turns the reference lines on and the second off, leaving the window
                // as found.
                referenceLines[0] = window.mainController.isOverlayEnabled();
                view(0).getInputHandler().keyPressed(new KeyEvent(view(0), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_R, 'r'));
                referenceLines[1] = window.mainController.isOverlayEnabled();
                zoom[0] = view(0).getDisplayState().getZoom();
                view(0).getInputHandler().keyPressed(new KeyEvent(view(0), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_EQUALS, '='));
                zoom[1] = view(0).getDisplayState().getZoom();
                // The minus press comes after zoom[1] was read and is not asserted.
                view(0).getInputHandler().keyPressed(new KeyEvent(view(0), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_MINUS, '-'));
            }
        });
        assertTrue(referenceLines[0]);
        assertFalse(referenceLines[1]);
        // The equals key must multiply the zoom by exactly 1.25, within 1e-9.
        assertEquals(1.25 * zoom[0], zoom[1], 1e-9);
    }

    /** Cine stopped by the Stack tool stays stopped when the slice slider is then dragged. */
    @Test
    public void aStoppedCineStaysStoppedAfterASliderDrag() throws Exception
    {
        final boolean[] playing = new boolean[2];
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                window.imageArea.selectCell(0, 0);
                // The visible selection and the east panel make the slice slider present; the
                // first JSlider found in view 0 is taken.
                view(0).presentation.setVisibleSelection(true);
                view(0).showEastPanel();
                JSlider slider = MarkupJobsTest.components(JSlider.class, view(0)).get(0);
                drag(slider);
                // A drag with cine not yet stopped leaves the south panel active.
                playing[0] = view(0).getSouthPanel().isActive();
                // Deactivating the Stack tool stops cine; the second drag must not restart it.
                new StackScrollTool(window).onDeactivated(view(0));
                drag(slider);
                playing[1] = view(0).getSouthPanel().isActive();
                // The panel is hidden and the selection made invisible again before the asserts.
                view(0).hideEastPanel();
                view(0).presentation.setVisibleSelection(false);
            }
        });
        assertTrue(playing[0]);
        assertFalse(playing[1]);
    }

    private static void drag(JSlider slider)
    {
        // A "drag" here is a button-1 press and release at (2, 2), dispatched synchronously with
        // no motion events in between.
        slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false,
            MouseEvent.BUTTON1));
        slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
    }
}
