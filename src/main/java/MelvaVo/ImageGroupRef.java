/*
 * Immutable pair of a DatasetSeries and an ImageId, readable through the public final fields or
 * the matching getters.
 */
package MelvaVo;

import SolneRix.ImageId;

public final class ImageGroupRef {
    public final DatasetSeries group;
    public final ImageId imageId;

    public ImageGroupRef(DatasetSeries group, ImageId imageId) {
        this.group = group;
        this.imageId = imageId;
    }

    public DatasetSeries getGroup() {
        return group;
    }

    public ImageId getImageId() {
        return imageId;
    }
}
