/*
 * Builds a 4x4x4 unsigned short volume in which the voxel at (x, y, z) holds 100*z + 4*y + x, then
 * runs it through vtkImageReslice with an identity reslice transform. Each test checks the output
 * against voxel(). One test cuts the axis plane x = 2 into a 2D slice. The other reslices a
 * three-slice slab and collapses it with vtkImageShrink3D, first by mean, then by maximum.
 */
package vtk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The reslice and shrink as MelvaVo.ImageReslicer drives them for an MPR view of a small volume.
 */
public class vtkImageResliceTest {
    private static final int SIZE = 4;

    private static vtkImageData volume() {
        vtkImageData volume = new vtkImageData();
        volume.SetDimensions(SIZE, SIZE, SIZE);
        volume.SetNumberOfScalarComponents(1);
        volume.SetScalarTypeToUnsignedShort();
        volume.AllocateScalars();
        short[] voxels = ((vtkUnsignedShortArray) volume.GetPointData().GetScalars()).GetJavaArray();
        for (int i = 0; i < voxels.length; i++) {
            // Point index i runs x fastest, then y, then z, so i / 16 is z and i % 16 is 4y + x.
            // For example, i = 37 gives z 2 and remainder 5, so the value is 205, which voxel(1,
            // 1, 2) also gives.
            voxels[i] = (short) (100 * (i / (SIZE * SIZE)) + i % (SIZE * SIZE));
        }
        return volume;
    }

    private static int voxel(int x, int y, int z) {
        // Values reach at most 300 + 15 = 315, well inside short range, so short samples compare
        // directly with these ints.
        return 100 * z + y * SIZE + x;
    }

    private static vtkImageReslice reslicer(vtkImageData volume) {
        vtkImageReslice reslice = new vtkImageReslice();
        reslice.SetInput(volume);
        vtkMatrixToLinearTransform transform = new vtkMatrixToLinearTransform();
        // A new vtkMatrix4x4 is the identity, so the reslice axes set in each test are the only
        // mapping from output to input.
        transform.SetInput(new vtkMatrix4x4());
        reslice.SetResliceTransform(transform);
        reslice.SetOutputOrigin(0.0, 0.0, 0.0);
        reslice.SetOutputSpacing(new double[] { 1.0, 1.0, 1.0 });
        reslice.SetInterpolationModeToCubic();
        return reslice;
    }

    @Test
    public void resliceAlongAnAxisPlaneGivesThatSlicesVoxels() {
        vtkImageReslice reslice = reslicer(volume());
        // The plane x = 2: output rows run along y, columns along z.
        reslice.SetResliceAxesOrigin(2.0, 0.0, 0.0);
        // The output x axis is (0,1,0) and the output y axis is (0,0,1), so output columns walk
        // input y and output rows walk input z, while the origin fixes x at 2.
        reslice.SetResliceAxesDirectionCosines(0, 1, 0, 0, 0, 1, 1, 0, 0);
        reslice.SetOutputExtent(new int[] { 0, SIZE - 1, 0, SIZE - 1, 0, 0 });
        reslice.SetOutputDimensionality(2);
        reslice.UpdateWholeExtent();
        vtkImageData slice = reslice.GetOutput();
        assertEquals(SIZE, slice.GetDimensions()[0]);
        assertEquals(1, slice.GetDimensions()[2]);
        short[] out = ((vtkUnsignedShortArray) slice.GetPointData().GetScalars()).GetJavaArray();
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                // Output point (column, row) is input (2, column, row). For example, row 3, column
                // 1 gives 300 + 4 + 2 = 306.
                assertEquals(voxel(2, column, row), out[row * SIZE + column]);
            }
        }
    }

    @Test
    public void aThickSlabIsShrunkToTheMeanOfItsSlices() {
        vtkImageReslice reslice = reslicer(volume());
        // Slices z = 1, 2, 3 around z = 2, collapsed by a shrink of 3 shifted by -1.
        reslice.SetResliceAxesOrigin(0.0, 0.0, 2.0);
        reslice.SetResliceAxesDirectionCosines(1, 0, 0, 0, 1, 0, 0, 0, 1);
        // Output z runs from -1 to 1 around the origin z = 2, which covers input slices 1 to 3.
        reslice.SetOutputExtent(new int[] { 0, SIZE - 1, 0, SIZE - 1, -1, 1 });
        reslice.SetOutputDimensionality(3);
        vtkImageShrink3D shrink = new vtkImageShrink3D();
        shrink.SetInput(reslice.GetOutput());
        shrink.SetShrinkFactors(1, 1, 3);
        shrink.SetShift(0, 0, -1);
        shrink.MeanOn();
        shrink.UpdateWholeExtent();
        vtkImageData slab = shrink.GetOutput();
        assertEquals(1, slab.GetDimensions()[2]);
        short[] out = ((vtkUnsignedShortArray) slab.GetPointData().GetScalars()).GetJavaArray();
        // At x = 3, y = 1 the slab holds 107, 207 and 307, so the mean is 621 / 3 = 207.
        assertEquals((voxel(3, 1, 1) + voxel(3, 1, 2) + voxel(3, 1, 3)) / 3, out[1 * SIZE + 3]);

        shrink.MaximumOn();
        shrink.UpdateWholeExtent();
        // The scalars are fetched again after the second update instead of reusing out.
        out = ((vtkUnsignedShortArray) slab.GetPointData().GetScalars()).GetJavaArray();
        // The maximum of the three slices is the z = 3 sample, 307.
        assertEquals(voxel(3, 1, 3), out[1 * SIZE + 3]);
    }
}
