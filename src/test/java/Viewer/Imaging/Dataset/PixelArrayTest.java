/*
 * Exercises PixelArray, which keeps 16-bit samples in native memory. Allocation and release are
 * checked against the static total of allocated bytes, and values are written, mirrored, filled
 * and read back. Copies to and from a VTK image's scalar buffer go through raw pointers.
 */
package Viewer.Imaging.Dataset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import vtk.vtkImageData;
import vtk.vtkUnsignedShortArray;

/** Needs the MelvaVoJNI library from stubs/native on java.library.path. */
public class PixelArrayTest
{
    @Test
    public void holdsPixelsInNativeMemory()
    {
        long bytesBefore = PixelArray.getTotalAllocatedBytes();
        PixelArray pixels = new PixelArray(6);
        pixels.allocate();
        // Six samples at two bytes each add 12 bytes to the total.
        assertEquals(bytesBefore + 12, PixelArray.getTotalAllocatedBytes());

        // a 2 x 3 image, one sample per pixel; values above 32767 read back unsigned
        pixels.setPixelValues(new short[] {1, 2, 3, 4, 5, (short) 40000}, 0, 0, 6);
        assertEquals(40000, pixels.getPixel(5));
        // The result mirrors each three-sample row of the 2 x 3 image: 1,2,3 becomes 3,2,1 and
        // 4,5,40000 becomes 40000,5,4.
        pixels.reverseColumns(1, 2, 3);
        assertArrayEquals(new short[] {3, 2, 1, (short) 40000, 5, 4}, pixels.getPixelValues(0, new short[6], 0, 6));

        pixels.fill((short) 7);
        assertArrayEquals(new short[] {7, 7}, pixels.getPixelValues(4, new short[2], 0, 2));

        pixels.release();
        assertFalse(pixels.isAllocated());
        assertEquals(bytesBefore, PixelArray.getTotalAllocatedBytes());
    }

    @Test
    public void copiesToAndFromVtkScalarsByPointer()
    {
        vtkImageData image = new vtkImageData();
        image.SetDimensions(2, 2, 2);
        image.SetScalarTypeToUnsignedShort();
        image.AllocateScalars();
        vtkUnsignedShortArray scalars = (vtkUnsignedShortArray) image.GetPointData().GetScalars();

        PixelArray slice = new PixelArray(new short[] {1, 2, 3, 4});
        // GetVoidPointer(4) points at the fifth scalar, the start of the second 2 x 2 slice, so
        // the four values land in elements 4 to 7.
        slice.copyPixelsToShortArray(scalars.GetVoidPointer(4));
        assertArrayEquals(new short[] {0, 0, 0, 0, 1, 2, 3, 4}, scalars.GetJavaArray());

        PixelArray first = new PixelArray(4);
        first.allocate();
        // Reading from scalar 2 picks up the last two zeros of the first slice and the first two
        // copied values.
        first.copyPixelsFromShortArray(scalars.GetVoidPointer(2));
        assertArrayEquals(new short[] {0, 0, 1, 2}, first.getPixelValues(0, new short[4], 0, 4));
        slice.release();
        first.release();
    }
}
