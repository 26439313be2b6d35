/*
 * Stand-in for vtk.vtkRenderWindow (the VTK toolkit's Java binding), which no package registry serves: a
 * plain stand-in written from its callers in this tree (not from the vendor's code). VTK's
 * renderer is not rebuilt; this window only holds its size (300 by 300 until set).
 */
package vtk;

public class vtkRenderWindow extends vtkObject {
    private int width = 300;
    private int height = 300;

    public vtkRenderWindow() {
    }

    public void SetSize(int width, int height) {
        this.width = width;
        this.height = height;
        Modified();
    }

    public int[] GetSize() {
        return new int[] { width, height };
    }

    public String Print() {
        return super.Print() + "  Size: (" + width + ", " + height + ")\n";
    }
}
