/*
 * Stand-in for vtk.vtkImageViewer2 (the VTK toolkit's Java binding), which no package registry serves: a
 * plain stand-in written from its callers in this tree (not from the vendor's code). VTK's
 * renderer is not rebuilt; this viewer holds its window, renderer, actor, input, slice and colour window and level.
 */
package vtk;

public class vtkImageViewer2 extends vtkObject {
    private final vtkRenderWindow renderWindow = new vtkRenderWindow();
    private final vtkRenderer renderer = new vtkRenderer();
    private final vtkImageActor imageActor = new vtkImageActor();
    private vtkImageData input = null;
    private int zSlice = 0;
    private double colorWindow = 255.0;
    private double colorLevel = 127.5;

    public vtkImageViewer2() {
        renderer.setRenderWindow(renderWindow);
    }

    public vtkRenderWindow GetRenderWindow() {
        return renderWindow;
    }

    public vtkRenderer GetRenderer() {
        return renderer;
    }

    public vtkImageActor GetImageActor() {
        return imageActor;
    }

    public void SetInput(vtkImageData input) {
        this.input = input;
        Modified();
    }

    public int GetZSlice() {
        return zSlice;
    }

    public void SetZSlice(int slice) {
        // The slice is stored as given, while VTK holds it within the input's extent.
        zSlice = slice;
        Modified();
    }

    public void SetColorLevel(double level) {
        colorLevel = level;
        Modified();
    }

    public void SetColorWindow(double window) {
        colorWindow = window;
        Modified();
    }

    public String Print() {
        return super.Print() + "  Input: " + (input == null ? "none" : "set") + "\n"
            + "  Z slice: " + zSlice + "\n"
            + "  Color window: " + colorWindow + ", level: " + colorLevel + "\n";
    }
}
