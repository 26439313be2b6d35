package MelvaVo;

import vtk.vtkImageData;

/**
 * The VTK volume of a series to be resliced: one plane per image, sized from an image of the
 * series; allocated on construction and freed by releaseImage.
 */
public final class ImageDataEntry
{
    private final vtkImageData imageData;

    public ImageDataEntry(ImageSlice image, int imageCount)
    {
        // The volume's extent comes from the image and imageCount.
        this.imageData = VtkImageUtil.createImageData(image, imageCount);
    }

    public final vtkImageData getImageData()
    {
        return imageData;
    }

    /** Frees the voxel memory; the volume must not be read afterwards. */
    public final void releaseImage()
    {
        // The vtkImageData object remains; only its voxel data is dropped.
        imageData.ReleaseData();
    }
}
