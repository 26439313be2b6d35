/*
 * Stand-in for vtk.vtkImageShrink3D (the VTK toolkit's Java binding), which no package registry serves: a
 * small replacement written from its callers in this tree (not from the vendor's code). It shrinks an image by whole factors along each axis, each output point taking the mean, minimum or maximum of the block of input points it covers; the shift moves the blocks.
 */
package vtk;

public class vtkImageShrink3D extends vtkImageSource {
    private static final int MEAN = 0;
    private static final int MINIMUM = 1;
    private static final int MAXIMUM = 2;

    private final int[] shrinkFactors = { 1, 1, 1 };
    private final int[] shift = { 0, 0, 0 };
    private int mode = MEAN;

    public vtkImageShrink3D() {
    }

    public void SetShrinkFactors(int x, int y, int z) {
        shrinkFactors[0] = x;
        shrinkFactors[1] = y;
        shrinkFactors[2] = z;
        Modified();
    }

    public void SetShift(int x, int y, int z) {
        shift[0] = x;
        shift[1] = y;
        shift[2] = z;
        Modified();
    }

    public void MeanOn() {
        mode = MEAN;
        Modified();
    }

    public void MinimumOn() {
        mode = MINIMUM;
        Modified();
    }

    public void MaximumOn() {
        mode = MAXIMUM;
        Modified();
    }

    /**
     * Output point o along an axis covers input points o * factor + shift to
     * o * factor + shift + factor - 1.
     */
    void execute(vtkImageData input, vtkImageData output) {
        int[] inExt = input.GetExtent();
        int[] outExt = new int[6];
        double[] spacing = input.GetSpacing();
        double[] origin = input.GetOrigin();
        for (int axis = 0; axis < 3; axis++) {
            int f = shrinkFactors[axis];
            outExt[2 * axis] = (int) Math.ceil((double) (inExt[2 * axis] - shift[axis]) / f);
            outExt[2 * axis + 1] = (int) Math.floor((double) (inExt[2 * axis + 1] - shift[axis] - f + 1) / f);
            origin[axis] += spacing[axis] * shift[axis];
            spacing[axis] *= f;
        }
        output.setExtent(outExt[0], outExt[1], outExt[2], outExt[3], outExt[4], outExt[5]);
        output.setGeometry(spacing, origin);
        int components = input.GetNumberOfScalarComponents();
        output.SetNumberOfScalarComponents(components);
        // The output always gets unsigned short scalars in this stub, whereas VTK's
        // vtkImageShrink3D gives its output the input's scalar type.
        output.AllocateScalars();
        vtkUnsignedShortArray in = input.scalars();
        vtkUnsignedShortArray out = output.scalars();
        if (in == null) {
            warning("Input has no scalars");
            return;
        }
        for (int k = outExt[4]; k <= outExt[5]; k++) {
            for (int j = outExt[2]; j <= outExt[3]; j++) {
                for (int i = outExt[0]; i <= outExt[1]; i++) {
                    for (int c = 0; c < components; c++) {
                        double sum = 0.0;
                        int min = Integer.MAX_VALUE;
                        int max = Integer.MIN_VALUE;
                        int count = 0;
                        for (int z = k * shrinkFactors[2] + shift[2]; z < (k + 1) * shrinkFactors[2] + shift[2]; z++) {
                            for (int y = j * shrinkFactors[1] + shift[1]; y < (j + 1) * shrinkFactors[1] + shift[1]; y++) {
                                for (int x = i * shrinkFactors[0] + shift[0]; x < (i + 1) * shrinkFactors[0] + shift[0]; x++) {
                                    int value = in.getValue(input.index(x, y, z) + c);
                                    sum += value;
                                    min = Math.min(min, value);
                                    max = Math.max(max, value);
                                    count++;
                                }
                            }
                        }
                        int result = mode == MINIMUM ? min : (mode == MAXIMUM ? max : (int) (sum / count));
                        out.setValue(output.index(i, j, k) + c, result);
                    }
                }
            }
        }
    }

    public String Print() {
        return super.Print() + "  Shrink factors: (" + shrinkFactors[0] + ", " + shrinkFactors[1] + ", " + shrinkFactors[2] + ")\n"
            + "  Shift: (" + shift[0] + ", " + shift[1] + ", " + shift[2] + ")\n"
            + "  Mode: " + (mode == MEAN ? "mean" : (mode == MINIMUM ? "minimum" : "maximum")) + "\n";
    }
}
