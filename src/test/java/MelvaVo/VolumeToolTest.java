package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Point;

import javax.swing.AbstractButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests of the volume-of-interest tool: its check on slice separation, and how traces turn into
 * slice regions of a volume.
 */
public class VolumeToolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void volumeTraceWithoutSliceSeparationGivesNotice() {
        // nothing selected yet: the unknown slice separation is reported before the missing volume,
        // and adding to a volume ranks before picking a markup
        ImagePlacement placement = new ImagePlacement(null, null, Coordinate4D.ZERO, new VolumeSettings());
        VolumeSliceValidator validator = new VolumeSliceValidator();

        Annotation item = validator.createItem(placement);

        // With slice separation unknown, createItem returns a DismissibleNotice whose first text
        // is the reason; any other type would fail this cast.
        assertEquals("Cannot determine slice separation", ((DismissibleNotice) item).getTexts()[0]);
        assertEquals(1, validator.getPriority(placement));
    }

    /**
     * The Tools menu's volume of interest shows its options above the view; after New Volume the
     * traces on two slices become slice regions of that volume, which list its total in cubic cm.
     */
    @Test
    public void regionsOnTwoSlicesOfANewVolumeListItsTotal() throws Exception {
        final ViewerWindow window = openVolumeOfInterest();
        final VolumeSettings settings = (VolumeSettings) window.mainController.getClearView();
        // Swing components are clicked on the event thread. The first component of the settings
        // panel acts as New Volume.
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                ((AbstractButton) settings.getComponent().getComponent(0)).doClick();
            }
        });
        final ImageView view = window.imageArea.getSelectedSeriesView().getSelectedView();
        // The squares reach 150 px either side of the centre, so the view must be at least 300 px
        // wide and high.
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        for (int slice = 0; slice < 2; slice++) {
            // slice changes each pass, so the anonymous Runnable takes this final copy instead.
            final int index = slice;
            OpenStudyTest.onEdt(new Runnable() {
                public void run() {
                    // Each square is traced on a different slice. Regions on two slices are what
                    // give the volume a total above 0.01.
                    ImageNavigator.scrollToIndex(view, index);
                }
            });
            OpenStudyTest.trace(view, new Point[] { new Point(x - 150, y - 150), new Point(x + 150, y - 150),
                new Point(x + 150, y + 150), new Point(x - 150, y + 150) });
        }
        Annotation region = (Annotation) view.getDisplayModel().getCompletedTools().get(0);
        assertTrue(region instanceof VolumeSliceRegion);
        double total = settings.getVolume().getTotalWeight();
        assertTrue(total > 0.01);
        // The label uses the same two-decimal format as the expected text, so the rounding
        // matches.
        assertEquals("Volume: " + new StringUtilities.PrintfFormat("%.2f").sprintf(total) + " cubic cm",
            new GraphicState(region).getHandles().get(0));
        OpenStudyTest.close(window);
    }

    /**
     * A trace before New Volume shows a notice, which a click dismisses: after New Volume a trace on
     * that slice makes a region.
     */
    @Test
    public void aClickDismissesTheNoticeOfATraceBeforeNewVolume() throws Exception {
        final ViewerWindow window = openVolumeOfInterest();
        final VolumeSettings settings = (VolumeSettings) window.mainController.getClearView();
        ImageView view = window.imageArea.getSelectedSeriesView().getSelectedView();
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        Point[] square = new Point[] { new Point(x - 150, y - 150), new Point(x + 150, y - 150),
            new Point(x + 150, y + 150), new Point(x - 150, y + 150) };
        OpenStudyTest.trace(view, square);
        // A trace made before New Volume yields a notice, not a region.
        assertTrue(view.getDisplayModel().getActiveTool() instanceof DismissibleNotice);
        // A one-point trace acts as a click, which dismisses the notice.
        OpenStudyTest.trace(view, new Point[] { new Point(x, y) });
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                ((AbstractButton) settings.getComponent().getComponent(0)).doClick();
            }
        });
        OpenStudyTest.trace(view, square);
        assertTrue(view.getDisplayModel().getActiveTool() instanceof VolumeSliceRegion);
        OpenStudyTest.close(window);
    }

    /** A study of three images in a viewer window, with Tools > Volume of Interest chosen. */
    private ViewerWindow openVolumeOfInterest() throws Exception {
        // Three images, so the slice indices 0 and 1 used above exist.
        final ViewerWindow window = OpenStudyTest.openStudy(folder.getRoot(), 3);
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                // The menu item is found by its label; renaming it breaks these tests.
                OpenStudyTest.menuItem(window, "Volume of Interest").doClick();
            }
        });
        return window;
    }
}
