/*
 * Stand-in for vtk.vtkFileOutputWindow (the VTK toolkit's Java binding), which no package
 * registry serves: a small replacement written from its callers in this tree (not from the
 * vendor's code). Once set as the instance, it writes the warnings of the other vtk stand-ins
 * to its file (emptied on the first write unless appending); without an instance they go to
 * standard error.
 */
package vtk;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class vtkFileOutputWindow extends vtkObject {
    private static vtkFileOutputWindow instance = null;

    private String fileName = "vtkMessageLog.log";
    private boolean append = false;
    private boolean written = false;

    public vtkFileOutputWindow() {
    }

    public void AppendOff() {
        append = false;
    }

    public void SetFileName(String fileName) {
        this.fileName = fileName;
        written = false;
    }

    public static synchronized void SetInstance(vtkFileOutputWindow window) {
        instance = window;
    }

    public synchronized void DisplayText(String text) {
        try (PrintWriter out = new PrintWriter(new FileWriter(fileName, append || written))) {
            out.println(text);
            written = true;
        } catch (IOException e) {
            System.err.println(text);
        }
    }

    static void display(String text) {
        vtkFileOutputWindow window;
        synchronized (vtkFileOutputWindow.class) {
            window = instance;
        }
        if (window != null) {
            window.DisplayText(text);
        } else {
            System.err.println(text);
        }
    }
}
