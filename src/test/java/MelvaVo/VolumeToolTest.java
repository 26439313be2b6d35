package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.AbstractButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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

        assertEquals("Cannot determine slice separation", ((DismissibleNotice) item).getTexts()[0]);
        assertEquals(1, validator.getPriority(placement));
    }

    /**
     * The Tools menu's volume of interest shows its options above the view; after New Volume a
     * trace in the view becomes a slice region of that volume.
     */
    @Test
    public void aTraceWithTheVolumeToolAddsASliceRegionToANewVolume() throws Exception {
        final ViewerWindow window = OpenStudyTest.openStudy(folder.getRoot(), 3);
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                OpenStudyTest.menuItem(window, "Volume of Interest").doClick();
            }
        });
        final VolumeSettings settings = (VolumeSettings) window.mainController.getClearView();
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                ((AbstractButton) settings.getComponent().getComponent(0)).doClick();
            }
        });
        ImageView view = window.imageArea.getSelectedSeriesView().getSelectedView();
        Rectangle b = view.getBounds();
        int x = b.width / 2, y = b.height / 2;
        OpenStudyTest.trace(view, new Point[] { new Point(x - 30, y - 30), new Point(x + 30, y - 30),
            new Point(x + 30, y + 30), new Point(x - 30, y + 30) });
        assertTrue(settings.getVolume().hasChildren());
        // the slice region is kept with the image
        assertTrue(view.getDisplayModel().getCompletedTools().get(0) instanceof VolumeMeasurement2);
        OpenStudyTest.close(window);
    }

    /** Slice regions traced on two slices of a new volume list the volume's total, in cubic cm. */
    @Test
    public void regionsOnTwoSlicesListTheVolumesTotal() throws Exception {
        final ViewerWindow window = OpenStudyTest.openStudy(folder.getRoot(), 3);
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                OpenStudyTest.menuItem(window, "Volume of Interest").doClick();
            }
        });
        final VolumeSettings settings = (VolumeSettings) window.mainController.getClearView();
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                ((AbstractButton) settings.getComponent().getComponent(0)).doClick();
            }
        });
        final ImageView view = window.imageArea.getSelectedSeriesView().getSelectedView();
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        for (int slice = 0; slice < 2; slice++) {
            final int index = slice;
            OpenStudyTest.onEdt(new Runnable() {
                public void run() {
                    ImageNavigator.scrollToIndex(view, index);
                }
            });
            OpenStudyTest.trace(view, new Point[] { new Point(x - 150, y - 150), new Point(x + 150, y - 150),
                new Point(x + 150, y + 150), new Point(x - 150, y + 150) });
        }
        Annotation region = (Annotation) view.getDisplayModel().getCompletedTools().get(0);
        double total = settings.getVolume().getTotalWeight();
        assertTrue(total > 0.01);
        assertEquals("Volume: " + new StringUtilities.PrintfFormat("%.2f").sprintf(total) + " cubic cm",
            new GraphicState(region).getHandles().get(0));
        OpenStudyTest.close(window);
    }
}
