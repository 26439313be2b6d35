/*
 * Stand-in for vtk.vtkPanel (the VTK toolkit's Java binding), which no package registry serves: a
 * plain stand-in written from its callers in this tree (not from the vendor's code). VTK's
 * renderer is not rebuilt; this panel is an AWT canvas that holds a render window (kept at the panel's size) and a renderer, and draws nothing itself.
 */
package vtk;

import java.awt.Canvas;

public class vtkPanel extends Canvas {
    private vtkRenderWindow renderWindow = new vtkRenderWindow();
    private vtkRenderer renderer = new vtkRenderer();

    public vtkPanel() {
        renderer.setRenderWindow(renderWindow);
    }

    public void SetRenderWindow(vtkRenderWindow renderWindow) {
        this.renderWindow = renderWindow;
        renderer.setRenderWindow(renderWindow);
    }

    public vtkRenderWindow GetRenderWindow() {
        return renderWindow;
    }

    public void SetRenderer(vtkRenderer renderer) {
        this.renderer = renderer;
        renderer.setRenderWindow(renderWindow);
    }

    public vtkRenderer GetRenderer() {
        return renderer;
    }

    /** There is no renderer behind this stand-in, so nothing is drawn. */
    public void Render() {
    }

    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        if (width > 0 && height > 0) {
            renderWindow.SetSize(width, height);
        }
    }
}
