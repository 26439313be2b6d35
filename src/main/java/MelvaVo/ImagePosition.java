/*
 * Value pairing an image id with a position on that image; it is compared and hashed by both
 * parts, so it can serve as a map key or set element.
 */
package MelvaVo;

import SolneRix.ImageId;

/**
 * A point given in the coordinates of one image: the image and the position on it.
 */
public final class ImagePosition
{
    public final ImageId imageId;
    private final Coordinate4D position;

    public ImagePosition(ImageId imageId, Coordinate4D position)
    {
        this.imageId = imageId;
        this.position = new Coordinate4D(position);
    }

    public final ImageId getImageId()
    {
        return imageId;
    }

    public final Coordinate4D getPosition()
    {
        // Returns a new Coordinate4D built from the stored one rather than the field itself.
        return new Coordinate4D(position);
    }

    public final boolean equals(Object other)
    {
        if (!(other instanceof ImagePosition)) {
            return false;
        }
        ImagePosition that = (ImagePosition) other;
        // The image id may be null and is compared null-safely; the positions are compared with
        // equals.
        return (imageId == null ? that.imageId == null : imageId.equals(that.imageId))
            && position.equals(that.position);
    }

    public final int hashCode()
    {
        return (imageId == null ? 0 : imageId.hashCode()) * 31 + position.hashCode();
    }

    public final String toString()
    {
        return "ImagePosition[" + imageId + ", " + position + "]";
    }
}
