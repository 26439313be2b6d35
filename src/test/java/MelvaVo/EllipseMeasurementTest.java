package MelvaVo;

import static org.junit.Assert.assertEquals;

import SolneRix.ImageId;

import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.FileMetaInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EllipseMeasurementTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes an 8x8 secondary capture image whose pixel (x, y) holds 100 y + x, 1 mm pixels at the
     * origin, to the file, and returns the file.
     */
    static File writeImage(File file) throws Exception
    {
        DicomObject o = new DicomObject();
        o.set(62, "1.2.840.10008.5.1.4.1.1.7");
        o.set(63, "1.2.826.0.1.3680043.2.1.4.1");
        o.set(81, "OT");
        o.set(147, "TEST^ROI");
        o.set(148, "ROI1");
        o.set(425, "1.2.826.0.1.3680043.2.1.4");
        o.set(426, "1.2.826.0.1.3680043.2.1.4.0");
        o.set(430, Integer.valueOf(1));
        double[] orientation = { 1, 0, 0, 0, 1, 0 };
        for (int i = 0; i < 6; i++) {
            o.set(441, Double.valueOf(orientation[i]), i);
        }
        for (int i = 0; i < 3; i++) {
            o.set(440, Double.valueOf(0), i);
        }
        o.set(470, Double.valueOf(1), 0);
        o.set(470, Double.valueOf(1), 1);
        o.set(461, Integer.valueOf(1));
        o.set(462, "MONOCHROME2");
        o.set(466, Integer.valueOf(8));
        o.set(467, Integer.valueOf(8));
        o.set(475, Integer.valueOf(16));
        o.set(476, Integer.valueOf(16));
        o.set(477, Integer.valueOf(15));
        o.set(478, Integer.valueOf(0));
        byte[] pixels = new byte[128];
        for (int i = 0; i < 64; i++) {
            int value = 100 * (i / 8) + i % 8;
            pixels[2 * i] = (byte) value;
            pixels[2 * i + 1] = (byte) (value >> 8);
        }
        o.set(1184, pixels);
        FileMetaInformation.setFileMetaInformation(o, "1.2.840.10008.1.2.1", "1.2.840.114202.5.2");
        OutputStream out = new FileOutputStream(file);
        o.write(out, true);
        out.close();
        return file;
    }

    /**
     * An ellipse dragged over row 3 of an 8x8 image read from a DICOM file, where pixel (x, y) holds
     * 100 y + x: its semi-axes 2.5 and 0.5 px take in columns 2 to 6, 302..306, mean 304 and sample
     * standard deviation sqrt(2.5).
     */
    @Test
    public void meanAndDeviationAreThoseOfThePixelsInside() throws Exception
    {
        File file = writeImage(folder.newFile("image.dcm"));

        DatasetSeries series = new DicomSeriesReader(Collections.singletonList(file)).readImage(null, 0);
        ImageId image = (ImageId) series.getImageIds().get(0);
        for (int i = 0; i < 200 && !series.getImageStats(image).hasContent(); i++) {
            Thread.sleep(10);
        }
        EllipseMeasurementTool roi = new EllipseMeasurementTool(series, image, new Coordinate4D(0, 0, 0),
            new Coordinate4D(2.5, 0, 0), new Coordinate4D(0, 0.5, 0), 0.1);
        roi.setActiveHandle(EllipseMeasurementTool.CENTRE);
        roi.moveActivePoint(new Coordinate4D(4, 3, 0));
        assertEquals("Mean", roi.getMeasurementName(MeasurementResults.AREA + 1));
        assertEquals(304, roi.getMeasurementValue(MeasurementResults.AREA + 1), 1e-9);
        assertEquals(Math.sqrt(2.5), roi.getMeasurementValue(MeasurementResults.AREA + 2), 1e-9);
    }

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
