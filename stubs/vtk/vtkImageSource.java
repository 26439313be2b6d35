/*
 * Stand-in for vtk.vtkImageSource (the VTK toolkit's Java binding), which no package registry serves: a
 * small replacement written from its callers in this tree (not from the vendor's code). A filter that computes its output image from an input image; the output is computed again when the filter or its input changed after the last computation.
 */
package vtk;

public abstract class vtkImageSource extends vtkObject {
    private vtkImageData input = null;
    private final vtkImageData output = new vtkImageData();
    private long executeTime = 0;

    protected vtkImageSource() {
        output.setSource(this);
    }

    public void SetInput(vtkImageData input) {
        this.input = input;
        Modified();
    }

    public vtkImageData GetInput() {
        return input;
    }

    /** The same image each time; it is filled when the filter is updated. */
    public vtkImageData GetOutput() {
        return output;
    }

    public void UpdateWholeExtent() {
        if (input == null) {
            warning("No input to update from");
            return;
        }
        input.Update();
        if (executeTime == 0 || dependencyTime() > executeTime || input.GetMTime() > executeTime
            || output.GetPointData().GetScalars() == null) {
            execute(input, output);
            executeTime = tick();
        }
    }

    /** The latest modification time of what the filter depends on besides its input. */
    long dependencyTime() {
        return GetMTime();
    }

    void dataReleased() {
        executeTime = 0;
    }

    /** Fills output, including its extent, geometry and scalars, from input. */
    abstract void execute(vtkImageData input, vtkImageData output);
}
