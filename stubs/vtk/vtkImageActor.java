/*
 * Stand-in for vtk.vtkImageActor (the VTK toolkit's Java binding), which no package registry serves: a
 * plain stand-in written from its callers in this tree (not from the vendor's code). VTK's
 * renderer is not rebuilt; this actor only holds its interpolation flag and display extent.
 */
package vtk;

public class vtkImageActor extends vtkObject {
    private boolean interpolate = true;
    private int[] displayExtent = { 0, -1, 0, -1, 0, -1 };

    public vtkImageActor() {
    }

    public void InterpolateOn() {
        interpolate = true;
        Modified();
    }

    public void InterpolateOff() {
        interpolate = false;
        Modified();
    }

    public void SetDisplayExtent(int[] extent) {
        displayExtent = extent.clone();
        Modified();
    }

    public String Print() {
        return super.Print() + "  Interpolate: " + (interpolate ? "On" : "Off") + "\n"
            + "  Display extent: (" + displayExtent[0] + ", " + displayExtent[1] + ", " + displayExtent[2] + ", "
            + displayExtent[3] + ", " + displayExtent[4] + ", " + displayExtent[5] + ")\n";
    }
}
