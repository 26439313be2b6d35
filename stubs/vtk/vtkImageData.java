/*
 * Stand-in for vtk.vtkImageData (the VTK toolkit's Java binding), which no package registry serves: a
 * small replacement written from its callers in this tree (not from the vendor's code). A regular grid of unsigned 16-bit samples: extent, spacing, origin and scalars with a number of components per point, x varying fastest, then y, then z.
 */
package vtk;

public class vtkImageData extends vtkObject {
    /** VTK's code for unsigned short scalars. */
    static final int VTK_UNSIGNED_SHORT = 5;

    private final int[] extent = { 0, -1, 0, -1, 0, -1 };
    private final int[] wholeExtent = { 0, -1, 0, -1, 0, -1 };
    private final double[] spacing = { 1.0, 1.0, 1.0 };
    private final double[] origin = { 0.0, 0.0, 0.0 };
    private int numberOfScalarComponents = 1;
    /**
     * The scalar type starts as unsigned short in this stub, while VTK's image data defaults to
     * double.
     */
    private int scalarType = VTK_UNSIGNED_SHORT;
    private final vtkPointData pointData = new vtkPointData();
    /** The filter that computes this image, or null for an image filled by the program. */
    private vtkImageSource source = null;

    public vtkImageData() {
    }

    public void SetDimensions(int x, int y, int z) {
        setExtent(0, x - 1, 0, y - 1, 0, z - 1);
    }

    public int[] GetDimensions() {
        return new int[] { extent[1] - extent[0] + 1, extent[3] - extent[2] + 1, extent[5] - extent[4] + 1 };
    }

    public int[] GetExtent() {
        return extent.clone();
    }

    public void SetWholeExtent(int x0, int x1, int y0, int y1, int z0, int z1) {
        int[] values = { x0, x1, y0, y1, z0, z1 };
        System.arraycopy(values, 0, wholeExtent, 0, 6);
        Modified();
    }

    public int[] GetWholeExtent() {
        return wholeExtent.clone();
    }

    public void SetNumberOfScalarComponents(int components) {
        numberOfScalarComponents = components;
        Modified();
    }

    public int GetNumberOfScalarComponents() {
        return numberOfScalarComponents;
    }

    public void SetScalarTypeToUnsignedShort() {
        scalarType = VTK_UNSIGNED_SHORT;
        Modified();
    }

    public int GetScalarType() {
        return scalarType;
    }

    public String GetScalarTypeAsString() {
        return scalarType == VTK_UNSIGNED_SHORT ? "unsigned short" : "type " + scalarType;
    }

    public double[] GetSpacing() {
        return spacing.clone();
    }

    public double[] GetOrigin() {
        return origin.clone();
    }

    /** Makes zeroed scalars for every point of the extent and component. */
    public void AllocateScalars() {
        int[] d = GetDimensions();
        vtkUnsignedShortArray scalars = new vtkUnsignedShortArray();
        scalars.SetNumberOfComponents(numberOfScalarComponents);
        // The scalars are zeroed here; VTK allocates them without setting their values.
        scalars.allocate(Math.max(0, d[0]) * Math.max(0, d[1]) * Math.max(0, d[2]) * numberOfScalarComponents);
        pointData.SetScalars(scalars);
        Modified();
    }

    public vtkPointData GetPointData() {
        return pointData;
    }

    /** Brings the image up to date by running the filter that computes it, if any. */
    public void Update() {
        if (source != null) {
            source.UpdateWholeExtent();
        }
    }

    /** Drops the scalars; a filter that computes this image computes them again when asked. */
    public void ReleaseData() {
        pointData.SetScalars(null);
        if (source != null) {
            source.dataReleased();
        }
    }

    public String Print() {
        int[] d = GetDimensions();
        vtkDataArray scalars = pointData.GetScalars();
        return super.Print() + "  Dimensions: (" + d[0] + ", " + d[1] + ", " + d[2] + ")\n"
            + "  Extent: (" + extent[0] + ", " + extent[1] + ", " + extent[2] + ", " + extent[3] + ", " + extent[4] + ", " + extent[5] + ")\n"
            + "  Spacing: (" + spacing[0] + ", " + spacing[1] + ", " + spacing[2] + ")\n"
            + "  Origin: (" + origin[0] + ", " + origin[1] + ", " + origin[2] + ")\n"
            + "  Scalar components: " + numberOfScalarComponents + ", type " + GetScalarTypeAsString() + "\n"
            + "  Scalars: " + (scalars == null ? "none" : scalars.GetSize() + " values") + "\n";
    }

    void setExtent(int x0, int x1, int y0, int y1, int z0, int z1) {
        int[] values = { x0, x1, y0, y1, z0, z1 };
        System.arraycopy(values, 0, extent, 0, 6);
        System.arraycopy(values, 0, wholeExtent, 0, 6);
        Modified();
    }

    void setGeometry(double[] spacing, double[] origin) {
        System.arraycopy(spacing, 0, this.spacing, 0, 3);
        System.arraycopy(origin, 0, this.origin, 0, 3);
    }

    void setSource(vtkImageSource source) {
        this.source = source;
    }

    vtkUnsignedShortArray scalars() {
        return (vtkUnsignedShortArray) pointData.GetScalars();
    }

    /** Index of the first component of point (x, y, z), given in extent coordinates. */
    int index(int x, int y, int z) {
        int width = extent[1] - extent[0] + 1;
        int height = extent[3] - extent[2] + 1;
        return (((z - extent[4]) * height + (y - extent[2])) * width + (x - extent[0])) * numberOfScalarComponents;
    }
}
