/*
 * Builds a small CT series in two ways, as DICOM files written to a temporary folder and read
 * back, and as image grids built directly, then tests the series jobs on it. The jobs covered are
 * DatasetMap grouping and ordering from a DicomSeriesHeader, the window/level mapping of pixel
 * values to grey, VTK reslicing into a sagittal plane, finding the slice for a world point, and a
 * coplanarity check. sliceFile and axialGrid describe the same geometry, so every expected value
 * follows from the pixel formula in the class comment.
 */
package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SolneRix.DicomSeriesHeader;
import SolneRix.ImageId;

import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.FileMetaInformation;
import com.syrobex.lib.imaging.WindowLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vtk.vtkImageData;
import vtk.vtkUnsignedShortArray;

/**
 * The series jobs on a small axial CT series of 3 slices, 3x3 pixels, 1 mm apart (slice k at
 * z = k mm; pixel (x, y) of slice k holds 100 k + 10 y + x).
 */
public class ImageSeriesJobsTest {

    /**
     * Frame-of-reference UID shared by every slice file and grid, so all of them fall in one
     * frame.
     */
    private static final String FRAME = "1.2.826.0.1.3680043.2.1.9";

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Slice k as a DICOM file written and read back with the toolkit. */
    private DicomObject sliceFile(int k) throws Exception {
        DicomObject o = new DicomObject();
        o.set(62, "1.2.840.10008.5.1.4.1.1.2");
        o.set(63, "1.2.826.0.1.3680043.2.1.3." + k);
        o.set(81, "CT");
        o.set(425, "1.2.826.0.1.3680043.2.1.1");
        o.set(426, "1.2.826.0.1.3680043.2.1.2");
        o.set(430, new Integer(k + 1));
        o.set(442, FRAME);
        // The position is (0, 0, k) with row and column directions along x and y, so slice k lies
        // in the plane z = k.
        double[] position = { 0, 0, k };
        double[] orientation = { 1, 0, 0, 0, 1, 0 };
        for (int i = 0; i < 3; i++) {
            o.set(440, new Double(position[i]), i);
        }
        for (int i = 0; i < 6; i++) {
            o.set(441, new Double(orientation[i]), i);
        }
        o.set(470, new Double(1), 0);
        o.set(470, new Double(1), 1);
        o.set(461, new Integer(1));
        o.set(462, "MONOCHROME2");
        o.set(466, new Integer(3));
        o.set(467, new Integer(3));
        o.set(475, new Integer(16));
        o.set(476, new Integer(16));
        o.set(478, new Integer(0));
        // Nine 16-bit samples take 18 bytes; only the even byte of each pair is written and the
        // other stays zero. Here i / 3 is the row y and i % 3 the column x. The largest value is
        // 222 (k = 2, i = 8: 200 + 20 + 2), so every value fits in one byte.
        byte[] pixels = new byte[18];
        for (int i = 0; i < 9; i++) {
            pixels[2 * i] = (byte) (100 * k + 10 * (i / 3) + i % 3);
        }
        o.set(1184, pixels);
        FileMetaInformation.setFileMetaInformation(o, "1.2.840.10008.1.2.1", "1.2.840.114202.5.2");
        // The object is written to disk and parsed again, so the test sees it as the toolkit reads
        // a real file.
        File file = folder.newFile("slice" + k + ".dcm");
        OutputStream out = new FileOutputStream(file);
        o.write(out, true);
        out.close();
        DicomObject read = new DicomObject();
        InputStream in = new FileInputStream(file);
        read.read(in);
        in.close();
        return read;
    }

    /** The grid of slice k, as ImageIdFactory builds it from the header. */
    private static ImageGeometry axialGrid(int k) {
        return new ImageGeometry(FrameOfReference.getInstance(FRAME), new ImageId(k), 3, 3,
            new Coordinate4D(0, 0, k), Coordinate4D.X_AXIS, Coordinate4D.Y_AXIS, true, true, true);
    }

    /**
     * Transform over the three grids in slice order, used by both the reslicing and the
     * slice-finding tests.
     */
    private static ImageSeriesTransform stack() throws ImageLoadException {
        return ImageSeriesTransform.createFromFrames(
            Arrays.asList(new ImageGeometry[] { axialGrid(0), axialGrid(1), axialGrid(2) }),
            FrameOfReference.getInstance(FRAME));
    }

    @Test
    public void seriesOfThreeSlicesLoadsInOrderOfSlicePosition() throws Exception {
        // files arrive out of order; the series is split into datasets in slice order
        List files = new ArrayList();
        files.add(sliceFile(2));
        files.add(sliceFile(0));
        files.add(sliceFile(1));
        DicomSeriesHeader header = new DicomSeriesHeader(files);

        DatasetMap map = new DatasetMap(header);

        // All three slices are expected in one group; the order check then reads the third entry
        // of element 440, the z that sliceFile wrote.
        assertEquals(1, map.getGroupCount());
        List order = new ArrayList();
        for (Object id : map.getGroupImages(0)) {
            Object[] position = (Object[]) header.getElementValue((ImageId) id, 440);
            order.add(new Double(((Number) position[2]).doubleValue()));
        }
        assertEquals(Arrays.asList(new Double[] { 0.0, 1.0, 2.0 }), order);
    }

    @Test
    public void windowLevelMapsPixelToGrey() {
        // centre 40, width 400 spans -160..240: 140 is 300/400 of the way, grey 191; values above
        // the window are white, or black when inverted
        WindowLevelColourmap colourmap =
            new WindowLevelColourmap(WindowLevel.createWindowLevelFromWidthCentre(400, 40));
        // The grey table is indexed by input value, as the reads at 140 and 1000 show.
        byte[] grey = new WindowedPixelCache(colourmap).getPixels(ImageData.identity());

        // The mask turns the signed byte back into 0 to 255; without it, 191 would read as -65.
        assertEquals(191, grey[140] & 0xff);
        assertEquals(255, grey[1000] & 0xff);
        // A new cache is built after toggleInverted, and the same out-of-window value 1000 is read
        // again.
        colourmap.toggleInverted();
        assertEquals(0, new WindowedPixelCache(colourmap).getPixels(ImageData.identity())[1000] & 0xff);
    }

    @Test
    public void mprOfThreeSliceVolumeGivesOrthogonalSlice() throws Exception {
        // The volume takes axial slice 0's grid and is filled below with the pixel formula: voxel
        // 9 k + 3 y + x holds slice k's value at (x, y).
        vtkImageData volume = VtkImageUtil.createImageData(new ScaledSeries(axialGrid(0), 1.0,
            NullFrame.getInstance(), ImageData.identity()), 3);
        short[] voxels = ((vtkUnsignedShortArray) volume.GetPointData().GetScalars()).GetJavaArray();
        for (int k = 0; k < 3; k++) {
            for (int i = 0; i < 9; i++) {
                voxels[9 * k + i] = (short) (100 * k + 10 * (i / 3) + i % 3);
            }
        }
        ImageReslicer reslicer = new ImageReslicer(volume,
            VtkImageUtil.createOrientationMatrix(FrameOfReference.getInstance(FRAME), stack()));
        // Nearest-neighbour sampling returns stored voxel values unchanged, so exact equality can
        // be asserted.
        reslicer.setNearestInterpolation();

        // sagittal plane x = 1: rows run along y, columns along z
        ImageGeometry sagittal = new ImageGeometry(FrameOfReference.getInstance(FRAME), new ImageId(0), 3, 3,
            new Coordinate4D(1, 0, 0), Coordinate4D.Y_AXIS, Coordinate4D.Z_AXIS, true, true, true);
        reslicer.applySlice(new ScaledSeries(sagittal, 1.0, NullFrame.getInstance(), ImageData.identity()), 0);
        short[] slice = ((vtkUnsignedShortArray) reslicer.getOutput().GetPointData().GetScalars()).GetJavaArray();

        // Output sample 3 z + y must equal voxel (1, y, z). For example, z = 2 and y = 1 give
        // index 7 and value 200 + 10 + 1 = 211.
        for (int z = 0; z < 3; z++) {
            for (int y = 0; y < 3; y++) {
                assertEquals(100 * z + 10 * y + 1, slice[3 * z + y]);
            }
        }
    }

    @Test
    public void frameOfReferenceLinkingPicksMatchingSlice() throws Exception {
        ImageSeriesTransform transform = stack();

        // a point 1.2 mm up in the same frame of reference lies on slice 1
        ImagePosition found = transform.findImage(
            new ViewState(FrameOfReference.getInstance(FRAME), new Coordinate4D(2, 1, 1.2)), null);

        assertEquals(new ImageId(1), found.imageId);
        // matchesKey confirms that the transform belongs to the frame used for the view state.
        assertEquals(true, transform.matchesKey(FrameOfReference.getInstance(FRAME)));
    }

    @Test
    public void twoAxesAndTheirSumAreCoplanarButThreeAxesAreNot() {
        // (1, 1, 0) is the sum of the x and y axes and lies in their plane, while z is normal to
        // it; 1e-6 is the tolerance.
        assertTrue(Coordinate4D.isCoplanar(Coordinate4D.X_AXIS, Coordinate4D.Y_AXIS, new Coordinate4D(1, 1, 0), 1e-6));
        assertFalse(Coordinate4D.isCoplanar(Coordinate4D.X_AXIS, Coordinate4D.Y_AXIS, Coordinate4D.Z_AXIS, 1e-6));
    }
}
