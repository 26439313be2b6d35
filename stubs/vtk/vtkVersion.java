/*
 * Stand-in for vtk.vtkVersion (the VTK toolkit's Java binding), which no package registry
 * serves: a plain stand-in written from its callers in this tree (not from the vendor's code).
 * It names the stand-in, since no VTK library is loaded.
 */
package vtk;

public class vtkVersion extends vtkObject {
    private static final String VERSION = "stand-in (no VTK library; data and matrix classes in Java)";

    public vtkVersion() {
    }

    public String GetVTKVersion() {
        return VERSION;
    }

    public String GetVTKSourceVersion() {
        return VERSION;
    }
}
