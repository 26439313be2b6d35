package MelvaVo;

import SolneRix.ImageId;

/**
 * Transforms points represented by CoordinateFrames into ImageStates.
 * This allows points to be translated into voxel coordinates, and also
 * to be translated back.
 */
public abstract class CoordinateTransform {

    /**
     * Multiply degrees by this to get radians; 90 degrees gives about 1.5708.
     */
    public static final double DEG_TO_RAD = 0.017453;

    public abstract ImagePosition toVoxel(CoordinateFrame imageCoordinate);

    public abstract CoordinateFrame createTransform(ImagePosition initialState,
                                                    ImageId image,
                                                    TransformMode mode);

    /**
     * The default transform uses TransformMode.ALL.
     */
    public final CoordinateFrame createDefaultTransform(ImagePosition initialState,
                                                  ImageId image) {
        return createTransform(initialState, image, TransformMode.ALL);
    }

    /**
     * Transforms a point by shifting coordinate by delta and
     * returning the difference between the resulting ImagePosition and the
     * original ImagePosition.
     */
    public final synchronized ImageData transformPoint(
    		CoordinateFrame coordinate, ImageData delta) {
        // Delta is applied in frame coordinates, and the result is the matching displacement in
        // voxel space. For a transform that doubles every coordinate, a step of 1 along an axis
        // returns 2.
        CoordinateFrame transformed = new CoordinateFrame(
        		coordinate.imageId, coordinate.getPosition().plus(delta));
        ImagePosition original = toVoxel(coordinate);
        ImagePosition result = toVoxel(transformed);

        return result.getPosition().minus(original.getPosition());
    }

    /**
     * Voxel-coordinate offsets are not supported by this transform.
     */
    public ImageData offsetVoxel(ImagePosition state, ImageData delta) {
        // Subclasses that support voxel offsets must override this.
        throw new UnsupportedOperationException(
            "Voxel-coordinate arithmetic does not make sense for this transform");
    }

    /**
     * Returns whether a volume is supported.
     */
    public abstract boolean supports(Volume volume);
    public abstract double getSpacing(ImageId image);
}
