package MelvaVo;

import SolneRix.ImageId;

import java.awt.Point;

/**
 * A reference to a portion of one image that is part of a region of interest:
 * the image, a start point and a pixel count. The coordinates are not validated.
 */
public final class RoiChunk {

    public final ImageId imageId;
    private final Point startPoint;
    /** Since the chunk may not be rectangular, this just notes how many pixels it has (each 1x1) */
    public final int pixelCount;

    /**
     * Create a new <code>RoiChunk</code>. The start point is copied, so later
     * changes to the supplied <code>Point</code> do not affect this chunk.
     *
     * @param imageId
     *        the {@link ImageId} that identifies the source image
     * @param startPoint
     *        an inclusive start point; cannot be null
     * @param pixelCount
     *        the number of pixels in this chunk (not validated)
     */
    public RoiChunk(final ImageId imageId, final Point startPoint, final int pixelCount) {
        this.imageId = imageId;
        // Cloned so that changes made by the caller to the Point afterwards do not move this
        // chunk.
        this.startPoint = (Point)startPoint.clone();
        this.pixelCount = pixelCount;
    }

    /**
     * Return the {@link ImageId} that identifies the source image of this chunk.
     *
     * @return the ImageId that describes the source image
     */
    public ImageId getImageId() {
        return this.imageId;
    }

    /**
     * Return the starting X coordinate of this object.
     *
     * @return the x coordinate of this object's inclusive start point
     */
    public int getStartX() {
        return this.startPoint.x;
    }

    /**
     * Return the starting Y coordinate of this object.
     *
     * @return the y coordinate of this object's inclusive start point
     */
    public int getStartY() {
        return this.startPoint.y;
    }

    /**
     * Return the number of pixels in this chunk.
     *
     * @return the number of pixels in this chunk
     */
    public int getPixelCount() {
        return this.pixelCount;
    }

    public String toString() {
        return "RoiChunk: " + this.pixelCount + " pixels starting at " + this.startPoint;
    }
}
