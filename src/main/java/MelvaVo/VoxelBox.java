package MelvaVo;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A rectangular box in voxel coordinate space, given by an origin
 * and three axes.
 */
public final class VoxelBox {

    /**
     * The corners of the box in terms of axis scaling factors: corner i
     * is origin + the sum of axes[k] scaled by CORNERS[i][k].
     */
    private static final int[][] CORNERS = new int[][] {
        { 0, 0, 0 },
        { 1, 0, 0 },
        { 0, 1, 0 },
        { 1, 1, 0 },
        { 0, 0, 1 },
        { 1, 0, 1 },
        { 0, 1, 1 },
        { 1, 1, 1 }
    };
    /**
     * There are eight corners, and bit k of the index selects axis k. Corner 5 (binary 101) is
     * origin + axes[0] + axes[2].
     */
    private static final int CORNER_COUNT = CORNERS.length;

    private final Coordinate4D origin;
    private final Coordinate4D[] axes;

    /**
     * Origin and axes are held as new Coordinate4D objects built from the arguments, and no method
     * here modifies them.
     */
    public VoxelBox(Coordinate4D mOrigin,
                    Coordinate4D axis0,
                    Coordinate4D axis1,
                    Coordinate4D axis2) {
        this.origin = new Coordinate4D(mOrigin);
        this.axes = new Coordinate4D[3];
        this.axes[0] = new Coordinate4D(axis0);
        this.axes[1] = new Coordinate4D(axis1);
        this.axes[2] = new Coordinate4D(axis2);
    }

    @SuppressWarnings("unused")
    private Coordinate4D getOriginCopy() {
        return new Coordinate4D(origin);
    }

    @SuppressWarnings("unused")
    private Coordinate4D getAxisCopy(int axisId) {
        return new Coordinate4D(axes[axisId]);
    }

    @SuppressWarnings("unused")
    private double getAxisLength(int axisId) {
        return axes[axisId].length();
    }

    /**
     * cornerId must be between 0 and 7. Corner 3 is origin + axes[0] + axes[1].
     */
    private Coordinate4D getCorner(int cornerId) {
        int[] cornerScale = CORNERS[cornerId];
        return origin.plus(axes[0].scale(cornerScale[0])).
                plus(axes[1].scale(cornerScale[1])).
                plus(axes[2].scale(cornerScale[2]));
    }

    /**
     * Collects the signed distances of all this box's corners as
     * given by xform.
     */
    public DoubleRange transformCorners(LinearMapper xform) {
        // Each corner's signed distance under xform goes into one DoubleRange, so the result
        // reflects all eight corners of the box.
        DoubleRange result = new DoubleRange();

        for (int i = 0; i < CORNER_COUNT; i++) {
            result.includeValue(xform.signedDistance(getCorner(i)));
        }
        return result;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("mOrigin", origin)
                .append("axis0", axes[0])
                .append("axis1", axes[1])
                .append("axis2", axes[2])
                .toString();
    }
}
