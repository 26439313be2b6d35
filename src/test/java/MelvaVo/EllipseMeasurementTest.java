package MelvaVo;

import static org.junit.Assert.assertEquals;

import SolneRix.ImageId;

import java.io.PrintStream;

import org.junit.Test;

public class EllipseMeasurementTest
{
    /**
     * The area of an elliptical region, pi * a * b: reported in square centimetres through the
     * image's calibration (0.5 mm per pixel here), in square pixels for an image without one.
     */
    @Test
    public void areaIsScaledByTheCalibrationOfTheImage()
    {
        final ImageId calibrated = new ImageId(1);
        final ImageId plain = new ImageId(2);
        final ImageGeometry grid = new ImageGeometry(FrameOfReference.getInstance("1.2.3"), calibrated, 64, 64,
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
        scales.setScale(calibrated, 0.5);
        DatasetSeries series = new DatasetSeries(null, scales) {
            public boolean isLoadable() { return true; }
            public int getCurrentIndex() { return 0; }
            public int getImageTotal() { return 2; }
            public ImageSlice getImageState(ImageId imageId) { return slice; }
            public FrameBuffer getImageStats(ImageId imageId) { return null; }
            public void requestImage(ImageId imageId) { }
            public void dump(PrintStream out, int indent) { }
        };
        Coordinate4D centre = new Coordinate4D(32, 32, 0);
        Coordinate4D axisX = new Coordinate4D(10, 0, 0);
        Coordinate4D axisY = new Coordinate4D(0, 4, 0);

        EllipseMeasurementTool roi = new EllipseMeasurementTool(series, calibrated, centre, axisX, axisY, 1.0);
        assertEquals(Math.PI * 40 * 0.05 * 0.05, roi.getMeasurementValue(MeasurementResults.AREA), 1e-9);
        assertEquals("sq. cm", roi.getMeasurementUnit(MeasurementResults.AREA));

        EllipseMeasurementTool uncalibrated = new EllipseMeasurementTool(series, plain, centre, axisX, axisY, 1.0);
        assertEquals(Math.PI * 40, uncalibrated.getMeasurementValue(MeasurementResults.AREA), 1e-9);
        assertEquals("sq. pixels", uncalibrated.getMeasurementUnit(MeasurementResults.AREA));
    }
}
