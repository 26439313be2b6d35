/*
 * Stand-in for vtk.vtkPointData (the VTK toolkit's Java binding), which no package registry serves: a
 * small replacement written from its callers in this tree (not from the vendor's code). The per-point data of a data set: its scalars.
 */
package vtk;

public class vtkPointData extends vtkObject {
    private vtkDataArray scalars = null;

    public vtkPointData() {
    }

    public vtkDataArray GetScalars() {
        return scalars;
    }

    public void SetScalars(vtkDataArray scalars) {
        this.scalars = scalars;
        Modified();
    }
}
