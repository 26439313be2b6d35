/*
 * Stand-in for vtk.vtkImageReslice (the VTK toolkit's Java binding), which no package registry serves: a
 * small replacement written from its callers in this tree (not from the vendor's code). It resamples a volume on a grid placed by the reslice axes: output point (i, j, k) lies at axes * (origin + spacing * (i, j, k)) in world coordinates, the reslice transform turns that into input coordinates, and the input is sampled there by nearest neighbour or tricubic interpolation. Points more than half a voxel outside the input take the background colour.
 */
package vtk;

public class vtkImageReslice extends vtkImageSource {
    private static final int NEAREST = 0;
    private static final int CUBIC = 3;

    private final vtkMatrix4x4 resliceAxes = new vtkMatrix4x4();
    private vtkMatrixToLinearTransform resliceTransform = null;
    /**
     * The output origin, spacing and extent start at 0, 1 and a single point and stay so until
     * set, while VTK's vtkImageReslice works out any of them that is left unset from the input
     * image; here each must be set for the output to cover more than one point.
     */
    private final double[] outputOrigin = { 0.0, 0.0, 0.0 };
    private final double[] outputSpacing = { 1.0, 1.0, 1.0 };
    private final int[] outputExtent = { 0, 0, 0, 0, 0, 0 };
    private int outputDimensionality = 3;
    private int interpolationMode = NEAREST;
    private final double[] backgroundColor = { 0.0, 0.0, 0.0, 0.0 };

    public vtkImageReslice() {
    }

    public void SetResliceTransform(vtkMatrixToLinearTransform transform) {
        resliceTransform = transform;
        Modified();
    }

    public vtkMatrixToLinearTransform GetResliceTransform() {
        return resliceTransform;
    }

    public void SetResliceAxesOrigin(double x, double y, double z) {
        resliceAxes.SetElement(0, 3, x);
        resliceAxes.SetElement(1, 3, y);
        resliceAxes.SetElement(2, 3, z);
        Modified();
    }

    /** The output's x, y and z axes in world coordinates, as the first three axes columns. */
    public void SetResliceAxesDirectionCosines(double x0, double x1, double x2, double y0, double y1, double y2,
                                               double z0, double z1, double z2) {
        double[][] columns = { { x0, x1, x2 }, { y0, y1, y2 }, { z0, z1, z2 } };
        for (int column = 0; column < 3; column++) {
            for (int row = 0; row < 3; row++) {
                resliceAxes.SetElement(row, column, columns[column][row]);
            }
        }
        Modified();
    }

    public void SetOutputOrigin(double x, double y, double z) {
        outputOrigin[0] = x;
        outputOrigin[1] = y;
        outputOrigin[2] = z;
        Modified();
    }

    public void SetOutputSpacing(double[] spacing) {
        System.arraycopy(spacing, 0, outputSpacing, 0, 3);
        Modified();
    }

    public void SetOutputExtent(int[] extent) {
        System.arraycopy(extent, 0, outputExtent, 0, 6);
        Modified();
    }

    public int[] GetOutputExtent() {
        return outputExtent.clone();
    }

    /** With 2 or less, only the first z slice of the output extent is computed. */
    public void SetOutputDimensionality(int dimensionality) {
        outputDimensionality = dimensionality;
        Modified();
    }

    public void SetInterpolationModeToCubic() {
        interpolationMode = CUBIC;
        Modified();
    }

    public void SetInterpolationModeToNearestNeighbor() {
        interpolationMode = NEAREST;
        Modified();
    }

    public void SetBackgroundLevel(double level) {
        SetBackgroundColor(level, level, level, level);
    }

    public void SetBackgroundColor(double r, double g, double b, double a) {
        backgroundColor[0] = r;
        backgroundColor[1] = g;
        backgroundColor[2] = b;
        backgroundColor[3] = a;
        Modified();
    }

    long dependencyTime() {
        return Math.max(GetMTime(), resliceTransform == null ? 0 : resliceTransform.GetMTime());
    }

    void execute(vtkImageData input, vtkImageData output) {
        int[] ext = outputExtent.clone();
        if (outputDimensionality <= 2) {
            ext[5] = ext[4];
        }
        output.setExtent(ext[0], ext[1], ext[2], ext[3], ext[4], ext[5]);
        output.setGeometry(outputSpacing, outputOrigin);
        int components = input.GetNumberOfScalarComponents();
        output.SetNumberOfScalarComponents(components);
        output.AllocateScalars();
        vtkUnsignedShortArray in = input.scalars();
        vtkUnsignedShortArray out = output.scalars();
        if (in == null) {
            warning("Input has no scalars");
            return;
        }
        int[] inExt = input.GetExtent();
        double[] inSpacing = input.GetSpacing();
        double[] inOrigin = input.GetOrigin();
        double[] voxel = new double[3];
        int[][] taps = new int[3][4];
        double[][] weights = new double[3][4];
        int[] tapCount = new int[3];
        for (int k = ext[4]; k <= ext[5]; k++) {
            for (int j = ext[2]; j <= ext[3]; j++) {
                for (int i = ext[0]; i <= ext[1]; i++) {
                    double[] point = resliceAxes.multiply(new double[] { outputOrigin[0] + outputSpacing[0] * i,
                        outputOrigin[1] + outputSpacing[1] * j, outputOrigin[2] + outputSpacing[2] * k, 1.0 });
                    double[] world = { point[0] / point[3], point[1] / point[3], point[2] / point[3] };
                    double[] source = resliceTransform == null ? world : resliceTransform.TransformPoint(world);
                    boolean inside = true;
                    for (int axis = 0; axis < 3; axis++) {
                        voxel[axis] = (source[axis] - inOrigin[axis]) / inSpacing[axis];
                        inside &= voxel[axis] >= inExt[2 * axis] - 0.5 && voxel[axis] <= inExt[2 * axis + 1] + 0.5;
                    }
                    int target = output.index(i, j, k);
                    if (!inside) {
                        for (int c = 0; c < components; c++) {
                            out.setValue(target + c, toUnsignedShort(backgroundColor[Math.min(c, 3)]));
                        }
                        continue;
                    }
                    for (int axis = 0; axis < 3; axis++) {
                        tapCount[axis] = setTaps(voxel[axis], inExt[2 * axis], inExt[2 * axis + 1], taps[axis], weights[axis]);
                    }
                    for (int c = 0; c < components; c++) {
                        double value = 0.0;
                        for (int z = 0; z < tapCount[2]; z++) {
                            for (int y = 0; y < tapCount[1]; y++) {
                                double weight = weights[2][z] * weights[1][y];
                                int row = input.index(inExt[0], taps[1][y], taps[2][z]);
                                for (int x = 0; x < tapCount[0]; x++) {
                                    value += weight * weights[0][x] * in.getValue(row + (taps[0][x] - inExt[0]) * components + c);
                                }
                            }
                        }
                        out.setValue(target + c, toUnsignedShort(value));
                    }
                }
            }
        }
    }

    /**
     * Fills the sample positions and weights along one axis; positions beyond the extent repeat
     * its edge. Returns how many there are.
     */
    private int setTaps(double position, int low, int high, int[] taps, double[] weights) {
        if (interpolationMode == NEAREST || low == high) {
            taps[0] = clamp((int) Math.floor(position + 0.5), low, high);
            weights[0] = 1.0;
            return 1;
        }
        int base = (int) Math.floor(position);
        double fraction = position - base;
        for (int t = 0; t < 4; t++) {
            taps[t] = clamp(base - 1 + t, low, high);
            weights[t] = cubic(t - 1 - fraction);
        }
        return 4;
    }

    /** Keys' cubic convolution kernel with a = -0.5: 1 at 0, 0 at the other whole numbers. */
    private static double cubic(double t) {
        t = Math.abs(t);
        if (t <= 1.0) {
            return (1.5 * t - 2.5) * t * t + 1.0;
        }
        if (t < 2.0) {
            return ((-0.5 * t + 2.5) * t - 4.0) * t + 2.0;
        }
        return 0.0;
    }

    private static int clamp(int value, int low, int high) {
        return value < low ? low : (value > high ? high : value);
    }

    /**
     * Every output value is rounded and clamped to 0..65535 and stored as unsigned short, whatever
     * the input holds, unlike VTK's vtkImageReslice, whose output by default keeps the input's
     * scalar type.
     */
    private static int toUnsignedShort(double value) {
        long rounded = Math.round(value);
        return (int) (rounded < 0 ? 0 : (rounded > 65535 ? 65535 : rounded));
    }

    public String Print() {
        return super.Print() + "  Reslice axes:\n" + resliceAxes.Print()
            + "  Output extent: (" + outputExtent[0] + ", " + outputExtent[1] + ", " + outputExtent[2] + ", "
            + outputExtent[3] + ", " + outputExtent[4] + ", " + outputExtent[5] + ")\n"
            + "  Output spacing: (" + outputSpacing[0] + ", " + outputSpacing[1] + ", " + outputSpacing[2] + ")\n"
            + "  Output dimensionality: " + outputDimensionality + "\n"
            + "  Interpolation: " + (interpolationMode == CUBIC ? "cubic" : "nearest neighbour") + "\n";
    }
}
