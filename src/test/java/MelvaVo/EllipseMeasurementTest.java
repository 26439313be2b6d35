package MelvaVo;

import static org.junit.Assert.assertEquals;

import SolneRix.ImageId;

import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.FileMetaInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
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
        return writeImage(file, 1, new double[] { 1, 0, 0, 0, 1, 0 });
    }

    /** The image of that number (from 1) of the same series, 1 mm further along z for each. */
    static File writeImage(File file, int number) throws Exception
    {
        return writeImage(file, number, new double[] { 1, 0, 0, 0, 1, 0 });
    }

    /** The image of that number with the row and column directions given (a sagittal one: 0 1 0 0 0 -1). */
    static File writeImage(File file, int number, double[] orientation) throws Exception
    {
        DicomObject o = new DicomObject();
        o.set(62, "1.2.840.10008.5.1.4.1.1.7");
        o.set(63, "1.2.826.0.1.3680043.2.1.4." + number);
        o.set(81, "OT");
        o.set(147, "TEST^ROI");
        o.set(148, "ROI1");
        o.set(425, "1.2.826.0.1.3680043.2.1.4");
        o.set(426, "1.2.826.0.1.3680043.2.1.4.0");
        o.set(430, Integer.valueOf(number));
        for (int i = 0; i < 6; i++) {
            // The six direction values are set one per index.
            o.set(441, Double.valueOf(orientation[i]), i);
        }
        for (int i = 0; i < 3; i++) {
            // The position is (0, 0, number - 1): image 1 at z 0, image 3 at z 2.
            o.set(440, Double.valueOf(i == 2 ? number - 1 : 0), i);
        }
        o.set(470, Double.valueOf(1), 0);
        o.set(470, Double.valueOf(1), 1);
        int[] values = new int[64];
        for (int i = 0; i < 64; i++) {
            // The value is 100 × row + column: index 27 is row 3, column 3, value 303. The largest
            // is 707.
            values[i] = 100 * (i / 8) + i % 8;
        }
        return write(o, values, file);
    }

    /** Writes the object with 8x8 16-bit monochrome pixels of the values to the file, and returns the file. */
    static File write(DicomObject o, int[] values, File file) throws Exception
    {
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
            // Each value is stored low byte first in two bytes: 707 becomes 0xC3, 0x02.
            pixels[2 * i] = (byte) values[i];
            pixels[2 * i + 1] = (byte) (values[i] >> 8);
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
     * standard deviation sqrt(2.5); its area is reported in square centimetres.
     */
    @Test
    public void meanAndDeviationAreThoseOfThePixelsInside() throws Exception
    {
        File file = writeImage(folder.newFile("image.dcm"));

        DatasetSeries series = new DicomSeriesReader(Collections.singletonList(file)).readImage(null, 0);
        ImageId image = (ImageId) series.getImageIds().get(0);
        // Image statistics fill in the background; they are waited for up to 200 × 10 ms = 2 s.
        for (int i = 0; i < 200 && !series.getImageStats(image).hasContent(); i++) {
            Thread.sleep(10);
        }
        EllipseMeasurementTool roi = new EllipseMeasurementTool(series, image, new Coordinate4D(0, 0, 0),
            new Coordinate4D(2.5, 0, 0), new Coordinate4D(0, 0.5, 0), 0.1);
        roi.setActiveHandle(EllipseMeasurementTool.CENTRE);
        // A centre of (4, 3) puts the x semi-axis over 1.5..6.5, taking in the pixel centres 2 to
        // 6. The 0.5 y semi-axis keeps only row 3.
        roi.moveActivePoint(new Coordinate4D(4, 3, 0));
        // Mean and deviation follow the area in the result indices, at AREA + 1 and AREA + 2.
        assertEquals("Mean", roi.getMeasurementName(MeasurementResults.AREA + 1));
        assertEquals(304, roi.getMeasurementValue(MeasurementResults.AREA + 1), 1e-9);
        // 302..306 lie -2..2 from 304; the squares sum to 10, and 10 / (5 - 1) = 2.5.
        assertEquals(Math.sqrt(2.5), roi.getMeasurementValue(MeasurementResults.AREA + 2), 1e-9);
        // pi a b = 1.25 pi sq. mm through the file's 1 mm pixel spacing
        assertEquals(Math.PI * 1.25 / 100, roi.getMeasurementValue(MeasurementResults.AREA), 1e-9);
        assertEquals("sq. cm", roi.getMeasurementUnit(MeasurementResults.AREA));
    }
}
