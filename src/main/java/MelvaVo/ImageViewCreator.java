package MelvaVo;

import SolneRix.ImageId;

/**
 * Chooses the series and image that a view shows for an image of a series view's state: by
 * default the image itself; an MPR builder gives a reformatted image of a derived series.
 */
public interface ImageViewCreator
{
    /** Shows every image as it is, from the series that holds it. */
    public static final ImageViewCreator DEFAULT = new ImageViewCreator() {
        public ImageGroupRef create(SeriesViewState state, ImageId imageId) {
            // The series and the image id are both resolved through the state's series, from the
            // one given id.
            return new ImageGroupRef(state.series.resolveSeries(imageId), state.series.resolveImageId(imageId));
        }
    };

    public ImageGroupRef create(SeriesViewState state, ImageId imageId);
}
