/*
 * Stand-in for vtk.vtkRenderer (the VTK toolkit's Java binding), which no package registry serves: a
 * plain stand-in written from its callers in this tree (not from the vendor's code). VTK's
 * renderer is not rebuilt; this renderer holds its camera and the window whose size is its viewport.
 */
package vtk;

public class vtkRenderer extends vtkObject {
    private final vtkCamera activeCamera = new vtkCamera();
    private vtkRenderWindow renderWindow = new vtkRenderWindow();

    public vtkRenderer() {
    }

    public vtkCamera GetActiveCamera() {
        return activeCamera;
    }

    public vtkRenderWindow GetRenderWindow() {
        return renderWindow;
    }

    void setRenderWindow(vtkRenderWindow renderWindow) {
        this.renderWindow = renderWindow;
    }

    public String Print() {
        return super.Print() + "  Active camera:\n" + activeCamera.Print();
    }
}
