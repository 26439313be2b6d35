/*
 * Identifies one frame of an image by its image id and frame index.
 */
package MelvaVo;

import SolneRix.ImageId;

public final class ImageKey {

    public final ImageId imageId;
    public final int frameIndex;

    public ImageKey(ImageId imageId, int frameIndex) {
        this.imageId = imageId;
        this.frameIndex = frameIndex;
    }

    public final ImageId getImageId() {
        return this.imageId;
    }

    public final int getFrameIndex() {
        return this.frameIndex;
    }

    /**
     * Equality and hash code use only the image id, so keys for frames 0 and 3 of the same image
     * are equal and land in the same hash bucket.
     */
    public final boolean equals(Object obj) {
        if (!(obj instanceof ImageKey)) {
            return false;
        }
        ImageKey cacheKey = (ImageKey) obj;
        return this.imageId.equals(cacheKey.imageId);
    }

    public final int hashCode() {
        return this.imageId.hashCode();
    }

    /**
     * Renders as class name, id and frame; an id printing as X with frame 2 gives
     * "MelvaVo.ImageKey: X(2)".
     */
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getClass().getName()).append(": ");
        buffer.append(this.imageId);
        buffer.append("(").append(this.frameIndex).append(")");
        return buffer.toString();
    }
}
