/*
 * Stand-in for vtk.vtkCoordinate (the VTK toolkit's Java binding), which no package registry serves: a
 * plain stand-in written from its callers in this tree (not from the vendor's code). VTK's
 * renderer is not rebuilt; this coordinate maps a point between world and display coordinates through the renderer's camera as a parallel projection: the viewport's height spans twice the camera's parallel scale, display y grows upwards, and points given in display, viewport, normalized display or view coordinates are placed on the focal plane.
 */
package vtk;

public class vtkCoordinate extends vtkObject {
    private static final int DISPLAY = 0;
    private static final int NORMALIZED_DISPLAY = 1;
    private static final int VIEWPORT = 2;
    private static final int VIEW = 4;
    private static final int WORLD = 6;

    private int coordinateSystem = WORLD;
    private final double[] value = { 0.0, 0.0, 0.0 };

    public vtkCoordinate() {
    }

    public void SetCoordinateSystemToDisplay() {
        coordinateSystem = DISPLAY;
    }

    public void SetCoordinateSystemToNormalizedDisplay() {
        coordinateSystem = NORMALIZED_DISPLAY;
    }

    public void SetCoordinateSystemToViewport() {
        coordinateSystem = VIEWPORT;
    }

    public void SetCoordinateSystemToView() {
        coordinateSystem = VIEW;
    }

    public void SetCoordinateSystemToWorld() {
        coordinateSystem = WORLD;
    }

    public void SetValue(double x, double y, double z) {
        value[0] = x;
        value[1] = y;
        value[2] = z;
        Modified();
    }

    public void SetValue(double x, double y) {
        SetValue(x, y, 0.0);
    }

    /** The point in display coordinates: x, y. */
    public double[] GetComputedFloatDisplayValue(vtkRenderer renderer) {
        // The camera's projection flag is never read, so a perspective camera is mapped as
        // parallel too, unlike VTK.
        Frame frame = new Frame(renderer);
        double[] view;
        switch (coordinateSystem) {
        case WORLD:
            view = frame.worldToView(value);
            break;
        case VIEW:
            view = value.clone();
            break;
        default:
            return frame.toDisplay(coordinateSystem, value);
        }
        return new double[] { (view[0] + 1.0) / 2.0 * frame.width, (view[1] + 1.0) / 2.0 * frame.height };
    }

    /** The point in world coordinates: x, y, z. */
    public double[] GetComputedWorldValue(vtkRenderer renderer) {
        Frame frame = new Frame(renderer);
        if (coordinateSystem == WORLD) {
            return value.clone();
        }
        double[] view = coordinateSystem == VIEW ? value : frame.displayToView(frame.toDisplay(coordinateSystem, value));
        return frame.viewToWorld(view);
    }

    /** The camera's axes and the viewport's size. */
    private static final class Frame {
        final double width;
        final double height;
        final double[] focal;
        final double[] xAxis;
        final double[] yAxis;
        final double halfWidth;
        final double halfHeight;

        Frame(vtkRenderer renderer) {
            int[] size = renderer.GetRenderWindow().GetSize();
            width = size[0];
            height = size[1];
            vtkCamera camera = renderer.GetActiveCamera();
            focal = camera.focalPoint();
            double[] zAxis = normalize(subtract(camera.position(), focal));
            xAxis = normalize(cross(camera.viewUp(), zAxis));
            yAxis = cross(zAxis, xAxis);
            halfHeight = camera.GetParallelScale();
            halfWidth = halfHeight * width / height;
        }

        double[] worldToView(double[] world) {
            double[] d = subtract(world, focal);
            return new double[] { dot(d, xAxis) / halfWidth, dot(d, yAxis) / halfHeight };
        }

        double[] viewToWorld(double[] view) {
            double[] world = new double[3];
            for (int i = 0; i < 3; i++) {
                world[i] = focal[i] + xAxis[i] * view[0] * halfWidth + yAxis[i] * view[1] * halfHeight;
            }
            return world;
        }

        double[] displayToView(double[] display) {
            return new double[] { 2.0 * display[0] / width - 1.0, 2.0 * display[1] / height - 1.0 };
        }

        /** Display, viewport (the whole window) or normalized display to display. */
        double[] toDisplay(int system, double[] point) {
            if (system == NORMALIZED_DISPLAY) {
                return new double[] { point[0] * width, point[1] * height };
            }
            return new double[] { point[0], point[1] };
        }

        private static double[] subtract(double[] a, double[] b) {
            return new double[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
        }

        private static double[] cross(double[] a, double[] b) {
            return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
        }

        private static double dot(double[] a, double[] b) {
            return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
        }

        private static double[] normalize(double[] a) {
            double length = Math.sqrt(dot(a, a));
            return new double[] { a[0] / length, a[1] / length, a[2] / length };
        }
    }
}
