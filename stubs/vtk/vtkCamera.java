/*
 * Stand-in for vtk.vtkCamera (the VTK toolkit's Java binding), which no package registry serves: a
 * plain stand-in written from its callers in this tree (not from the vendor's code). VTK's
 * renderer is not rebuilt; this camera holds its position, focal point, view up, clipping range and parallel scale, which vtkCoordinate uses to map points.
 */
package vtk;

public class vtkCamera extends vtkObject {
    private final double[] position = { 0.0, 0.0, 1.0 };
    private final double[] focalPoint = { 0.0, 0.0, 0.0 };
    private final double[] viewUp = { 0.0, 1.0, 0.0 };
    private final double[] clippingRange = { 0.01, 1000.01 };
    private double parallelScale = 1.0;
    private boolean parallelProjection = false;

    public vtkCamera() {
    }

    public void SetPosition(double x, double y, double z) {
        set(position, x, y, z);
    }

    public void SetFocalPoint(double x, double y, double z) {
        set(focalPoint, x, y, z);
    }

    public void SetViewUp(double[] up) {
        set(viewUp, up[0], up[1], up[2]);
    }

    /**
     * Near and far are stored as given; VTK swaps them when near exceeds far and keeps a minimum
     * distance between them.
     */
    public void SetClippingRange(double near, double far) {
        clippingRange[0] = near;
        clippingRange[1] = far;
        Modified();
    }

    /** Half the viewport height in world units, for parallel projection. */
    public void SetParallelScale(double scale) {
        parallelScale = scale;
        Modified();
    }

    public double GetParallelScale() {
        return parallelScale;
    }

    public void ParallelProjectionOn() {
        parallelProjection = true;
        Modified();
    }

    double[] position() {
        return position.clone();
    }

    double[] focalPoint() {
        return focalPoint.clone();
    }

    double[] viewUp() {
        return viewUp.clone();
    }

    double nearClip() {
        return clippingRange[0];
    }

    boolean isParallelProjection() {
        return parallelProjection;
    }

    private void set(double[] target, double x, double y, double z) {
        target[0] = x;
        target[1] = y;
        target[2] = z;
        Modified();
    }

    public String Print() {
        return super.Print() + "  Position: (" + position[0] + ", " + position[1] + ", " + position[2] + ")\n"
            + "  Focal point: (" + focalPoint[0] + ", " + focalPoint[1] + ", " + focalPoint[2] + ")\n"
            + "  View up: (" + viewUp[0] + ", " + viewUp[1] + ", " + viewUp[2] + ")\n"
            + "  Parallel scale: " + parallelScale + (parallelProjection ? " (parallel projection)" : "") + "\n";
    }
}
