/*
 * Checks a straight-line distance on one calibrated image. A 512 by 512 geometry with unit row and
 * column axes feeds a slice whose transform is the identity, and a series carries calibration 0.5
 * for that image id; the tool measures between two mapped points.
 */
package MelvaVo;

import static org.junit.Assert.assertEquals;

import SolneRix.ImageId;

import java.awt.geom.Point2D;
import java.io.PrintStream;

import org.junit.Test;

public class LinearMeasurementTest
{
    /**
     * A distance drawn as the program draws it (press at the start, release at the end) on an
     * image calibrated to 0.5 mm per pixel: 100 pixels give 5 cm.
     */
    @Test
    public void distanceBetweenTwoPointsIsScaledByThePixelSpacing()
    {
        final ImageId id = new ImageId(1);
        final ImageGeometry grid = new ImageGeometry(FrameOfReference.getInstance("1.2.3"), id, 512, 512,
            new Coordinate4D(0, 0, 0), new Coordinate4D(1, 0, 0), new Coordinate4D(0, 1, 0), false, false, false);
        final ImageSlice slice = new ImageSlice(grid, 1.0) {
            public int getSliceCount()
            {
                return 1;
            }

            public ImageData getRealTransform()
            {
                return ImageData.identity();
            }
        };
        CalibrationFactors scales = new CalibrationFactors();
        scales.setScale(id, 0.5);
        // The overridden methods give a one-image series that reports itself loadable and returns
        // the same slice for every image id. The only value the tool reads from it here is the
        // calibration passed to the constructor.
        DatasetSeries series = new DatasetSeries(null, scales) {
            public boolean isLoadable() { return true; }
            public int getCurrentIndex() { return 0; }
            public int getImageTotal() { return 1; }
            public ImageSlice getImageState(ImageId imageId) { return slice; }
            public FrameBuffer getImageStats(ImageId imageId) { return null; }
            public void requestImage(ImageId imageId) { }
            public void dump(PrintStream out, int indent) { }
        };

        // Image points (10,10) and (70,90) differ by 60 and 80 pixels, so the distance is
        // sqrt(3600 + 6400) = 100 pixels.
        Coordinate4D start = slice.toFrame(new Point2D.Double(10, 10)).getPosition();
        Coordinate4D end = slice.toFrame(new Point2D.Double(70, 90)).getPosition();
        LinearMeasurementTool tool = new LinearMeasurementTool(series, id, start);
        tool.addPoint(end);

        // getLength stays in pixels (100). getMeasurementValue(0) applies the 0.5 scale, 100 × 0.5
        // = 50 mm, and reports it as 5 cm.
        assertEquals(100.0, tool.getLength(), 1e-9);
        assertEquals(5.0, tool.getMeasurementValue(0), 1e-9);
        assertEquals("cm", tool.getMeasurementUnit(0));
    }
}
