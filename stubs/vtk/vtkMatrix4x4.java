/*
 * Stand-in for vtk.vtkMatrix4x4 (the VTK toolkit's Java binding), which no package registry serves: a
 * small replacement written from its callers in this tree (not from the vendor's code). A 4x4 matrix of doubles, the identity when made.
 */
package vtk;

public class vtkMatrix4x4 extends vtkObject {
    private final double[][] elements = new double[4][4];

    public vtkMatrix4x4() {
        for (int i = 0; i < 4; i++) {
            elements[i][i] = 1.0;
        }
    }

    public void SetElement(int row, int column, double value) {
        // Modified is called even when the value does not change, whereas VTK marks a change only
        // when the value differs.
        elements[row][column] = value;
        Modified();
    }

    public double GetElement(int row, int column) {
        return elements[row][column];
    }

    /** This matrix times the homogeneous point (x, y, z, w). */
    double[] multiply(double[] point) {
        double[] result = new double[4];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                result[i] += elements[i][j] * point[j];
            }
        }
        return result;
    }

    /** The inverse, by Gauss-Jordan elimination with partial pivoting. */
    vtkMatrix4x4 inverse() {
        double[][] a = new double[4][8];
        for (int i = 0; i < 4; i++) {
            System.arraycopy(elements[i], 0, a[i], 0, 4);
            a[i][4 + i] = 1.0;
        }
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int row = col + 1; row < 4; row++) {
                if (Math.abs(a[row][col]) > Math.abs(a[pivot][col])) {
                    pivot = row;
                }
            }
            if (a[pivot][col] == 0.0) {
                // A singular matrix throws here, whereas VTK's Invert returns and leaves the
                // result untouched.
                throw new ArithmeticException("Matrix is singular");
            }
            double[] swap = a[col];
            a[col] = a[pivot];
            a[pivot] = swap;
            double scale = a[col][col];
            for (int j = 0; j < 8; j++) {
                a[col][j] /= scale;
            }
            for (int row = 0; row < 4; row++) {
                if (row != col && a[row][col] != 0.0) {
                    double factor = a[row][col];
                    for (int j = 0; j < 8; j++) {
                        a[row][j] -= factor * a[col][j];
                    }
                }
            }
        }
        vtkMatrix4x4 result = new vtkMatrix4x4();
        for (int i = 0; i < 4; i++) {
            System.arraycopy(a[i], 4, result.elements[i], 0, 4);
        }
        return result;
    }

    public String Print() {
        StringBuffer text = new StringBuffer(super.Print()).append("  Elements:\n");
        for (int i = 0; i < 4; i++) {
            text.append("    ").append(elements[i][0]).append(' ').append(elements[i][1]).append(' ')
                .append(elements[i][2]).append(' ').append(elements[i][3]).append('\n');
        }
        return text.toString();
    }
}
