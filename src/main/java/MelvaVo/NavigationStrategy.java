package MelvaVo;

import SolneRix.ImageId;

/**
 * Transforms points given on the images of a series (ImagePositions) into points of the
 * series' frame of reference (ViewStates), and back to the nearest image.
 * This allows points to be translated into voxel coordinates, and also
 * to be translated back.
 */
public abstract class NavigationStrategy {

    /**
     * Multiply degrees by this to get radians; 90 degrees gives about 1.5708.
     */
    public static final double DEG_TO_RAD = 0.017453;

    /**
     * Maps a point on one image of the series into the series' frame of reference.
     */
    public abstract ViewState transformPoint(ImagePosition imageCoordinate);

    public abstract ImagePosition findImage(ViewState initialState,
                                                    ImageId image,
                                                    ItemFilter mode);

    /**
     * The default transform uses ItemFilter.ALL.
     */
    public final ImagePosition findImage(ViewState initialState,
                                                  ImageId image) {
        return findImage(initialState, image, ItemFilter.ALL);
    }

    /**
     * Transforms a point by shifting coordinate by delta and
     * returning the difference between the resulting ViewState and the
     * original ViewState.
     */
    public final synchronized Coordinate4D transformPoint(
    		ImagePosition coordinate, Coordinate4D delta) {
        // Delta is applied in frame coordinates, and the result is the matching displacement in
        // voxel space. For a transform that doubles every coordinate, a step of 1 along an axis
        // returns 2.
        ImagePosition transformed = new ImagePosition(
        		coordinate.imageId, coordinate.getPosition().plus(delta));
        // The lock is this object's, so only calls to this method on the same instance are
        // serialized; the abstract transforms are not locked by this class.
        ViewState original = transformPoint(coordinate);
        ViewState result = transformPoint(transformed);

        // For a transform that only shifts points, the result equals delta wherever the point is.
        return result.getPosition().minus(original.getPosition());
    }

    /**
     * Voxel-coordinate offsets are not supported by this transform.
     */
    public Coordinate4D deltaTransform(ViewState state, Coordinate4D delta) {
        // Subclasses that support voxel offsets must override this.
        throw new UnsupportedOperationException(
            "Voxel-coordinate arithmetic does not make sense for this transform");
    }

    /**
     * Returns whether a frame of reference is supported.
     */
    public abstract boolean matchesKey(FrameOfReference volume);
    /**
     * The scale factor of the given image.
     */
    public abstract double getScale(ImageId image);
}
