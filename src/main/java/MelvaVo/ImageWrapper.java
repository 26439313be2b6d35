package MelvaVo;

import SolneRix.ImageId;

/**
 * An image slice of another series seen under the image id of a derived series: the same grid
 * (with the derived id), thickness, slice count and rescale mapping.
 */
public final class ImageWrapper extends ImageSlice
{
    private final ImageSlice wrapped;

    public ImageWrapper(ImageId imageId, ImageSlice wrapped)
    {
        // Only the image id changes; grid and thickness come from the wrapped slice, so the base
        // checks pass again.
        super(ImageIdFactory.withImageId(wrapped.grid, imageId), wrapped.sliceThickness);
        this.wrapped = wrapped;
    }

    public final int getSliceCount()
    {
        // Count and rescale mapping are read from the wrapped slice on each call.
        return wrapped.getSliceCount();
    }

    public final ImageData getRealTransform() throws ImageLoadException
    {
        return wrapped.getRealTransform();
    }
}
