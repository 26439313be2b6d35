package MelvaVo;

import SolneRix.ImageId;

/**
 * Encapsulates an image placement
 */
public final class ImagePlacement implements Placement {
    /**
     * All four fields are set once at construction and may be null; nothing here checks them.
     */
    private final DatasetSeries frame;
    private final ImageId imageId;
    private final Coordinate4D position;
    private final ToolSettings settings;

    /**
     * Constructs an image placement
     * @param frame     of the placement
     * @param imageId of the placement
     * @param position of the placement
     * @param settings of the placement
     */
    public ImagePlacement(DatasetSeries frame, ImageId imageId, Coordinate4D position,
                   ToolSettings settings) {
        this.frame = frame;
        this.imageId = imageId;
        this.position = position;
        this.settings = settings;
    }

    /**
     * Gets the placement's frame
     *
     * @return the placement's MelvaVo.DatasetSeries
     */
    public final DatasetSeries getFrame() {
        return frame;
    }

    /**
     * Gets the placement's image id
     *
     * @return the placement's SolneRix.ImageId
     */
    public final ImageId getImageId() {
        return imageId;
    }

    /**
     * Gets the placement's image settings
     *
     * @return the placement's MelvaVo.ToolSettings
     */
    public final ToolSettings getSettings() {
        return settings;
    }

    /**
     * Gets the placement's absolute position
     *
     * @return the placement's MelvaVo.Coordinate4D
     */
    public final Coordinate4D getPosition() {
        return position;
    }
}
