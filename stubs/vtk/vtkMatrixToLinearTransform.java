/*
 * Stand-in for vtk.vtkMatrixToLinearTransform (the VTK toolkit's Java binding), which no package registry serves: a
 * small replacement written from its callers in this tree (not from the vendor's code). A linear transform of points and vectors given by a 4x4 matrix.
 */
package vtk;

public class vtkMatrixToLinearTransform extends vtkObject {
    private vtkMatrix4x4 matrix = new vtkMatrix4x4();

    public vtkMatrixToLinearTransform() {
    }

    public void SetInput(vtkMatrix4x4 matrix) {
        this.matrix = matrix;
        Modified();
    }

    public vtkMatrix4x4 GetInput() {
        return matrix;
    }

    public long GetMTime() {
        return Math.max(super.GetMTime(), matrix.GetMTime());
    }

    /**
     * The vector transformed by the matrix's linear part; for a linear transform the point
     * makes no difference.
     */
    public double[] TransformVectorAtPoint(double[] point, double[] vector) {
        double[] result = matrix.multiply(new double[] { vector[0], vector[1], vector[2], 0.0 });
        return new double[] { result[0], result[1], result[2] };
    }

    public double[] TransformPoint(double[] point) {
        double[] result = matrix.multiply(new double[] { point[0], point[1], point[2], 1.0 });
        return new double[] { result[0] / result[3], result[1] / result[3], result[2] / result[3] };
    }

    /** A transform by the inverse of the matrix as it is now. */
    public vtkMatrixToLinearTransform GetInverse() {
        // VTK's inverse follows later changes to the matrix, but this one does not.
        vtkMatrixToLinearTransform inverse = new vtkMatrixToLinearTransform();
        inverse.SetInput(matrix.inverse());
        return inverse;
    }

    public String Print() {
        return super.Print() + "  Matrix:\n" + matrix.Print();
    }
}
