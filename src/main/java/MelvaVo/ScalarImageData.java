package MelvaVo;

import vtk.vtkImageData;
import vtk.vtkPointData;
import vtk.vtkUnsignedShortArray;

/**
 * Wraps a VTK imageData object, keeping a local reference to its needed
 * properties.
 */
public final class ScalarImageData {
    public final vtkImageData imageData;
    private final vtkPointData pointData;
    public final vtkUnsignedShortArray scalars;

    /**
     * Wraps the given image data.
     *
     * @param output the image data to wrap
     */
    public ScalarImageData(vtkImageData output) {
        imageData = output;
        pointData = imageData.GetPointData();
        // The cast assumes unsigned short scalars; other scalar types throw ClassCastException.
        scalars = (vtkUnsignedShortArray) pointData.GetScalars();

        // Missing scalars fail at construction instead of at first pixel access.
        if (scalars == null) {
            throw new NullPointerException("Vtk image scalar array is null"); //NON-NLS
        }
    }

    public vtkImageData getImageData() {
        return imageData;
    }

    private vtkPointData getPointData() {
        return pointData;
    }

    public vtkUnsignedShortArray getScalars() {
        return scalars;
    }
}
