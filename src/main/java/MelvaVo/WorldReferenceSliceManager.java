package MelvaVo;

import SolneRix.ImageId;

import com.syrobex.tools.lib.Clamp;

/**
 * Maps slice deltas onto deltas of the 3rd component of a 3D
 * coordinate.
 */
public final class WorldReferenceSliceManager
    extends AxisTransform
{
    public WorldReferenceSliceManager(final DatasetSeries dataset, final ViewState position) {
        // Slice stepping needs uniform spacing along Z, so other contexts are refused.
        if (!(dataset.getContextData() instanceof ImageSeriesTransform)) {
            throw new IllegalArgumentException(new StringBuffer().append("WorldReferenceSliceManager expects a UniformVoxelToWorldTransform, but got ").append(dataset.getContextData().getClass()).toString());
        }
        this.dataset = dataset;
        this.position = position;
    }

    /**
     * Create a new transform for the same dataset and position.
     */
    public AxisTransform inverse() {
        // Returns a new manager on the same dataset and position.
        return new WorldReferenceSliceManager(dataset, position);
    }

    /**
     * Set the origin of the axis.
     */
    public void setOrigin(Coordinate4D origin) {
        // Positions are replaced, not changed, keeping the same controller.
        position = new ViewState(position.controller, origin);
    }

    /**
     * Get the origin of the transformed axis.
     */
    private Coordinate4D getPositionPoint() {
        return position.getPosition();
    }


    public StackPosition getScale() {
        return this.dataset.loadImage(this.position,null);
    }

    /**
     * Compute the change in position corresponding to a one-slice
     * change in the source image series.
     */
    private Coordinate4D computeWorldPoint() {
        ImagePosition p = new ImagePosition(dataset.getCurrentImageId(),Coordinate4D.ZERO);
        // The Z axis mapped through the context gives the world offset of one slice.
        Coordinate4D trl = dataset.getContextData().transformPoint(p,Coordinate4D.Z_AXIS);
        return trl;
    }

    /**
     * {@inheritDoc}
     */
    public double transform(double delta, boolean roundToSlice) {
        Coordinate4D worldUnits = computeWorldPoint();

        if (roundToSlice) {

            BoundedPlane thickness = this.dataset.getImageState(this.dataset.getCurrentImageId()).getPixelSpacing();
            // Distance from the reference plane in slices, for example 7.5 mm at 2.5 mm spacing is
            // 3.0.
            double zPosition = thickness.distanceTo(position.getPosition()) / worldUnits.length();
            // Snaps to a whole slice: at 3.4 with delta 1 the result is round(4.4)-3.4, so 0.6.
            delta  = Math.round(zPosition + delta ) - zPosition;
        }

        setOrigin(position.getPosition().plus(worldUnits.scale(delta)));
        return delta;
    }

    /**
     * {@inheritDoc}
     */
    public double transform(double delta) {
        ImageId firstImage = dataset.getContextSeries().getImage(new StackPosition(0));
        BoundedPlane thickness = this.dataset.getImageState(firstImage).getPixelSpacing();
        Coordinate4D worldUnits = computeWorldPoint();
        double zPosition = thickness.distanceTo(position.getPosition()) / worldUnits.length();
        // Takes the step back to what stays within the first and last slice, so the step that
        // follows ends there; with 20 images at 18.5 and delta 5, it clamps to 19, so -4.5.
        delta = Clamp.clamp(zPosition + delta, 0.0, dataset.getContextSeries().size() - 1) - zPosition - delta;
        setOrigin(position.getPosition().plus(worldUnits.scale(delta)));
        return delta;
    }


    /**
     * The dataset whose slices are navigated.
     */
    private final DatasetSeries dataset;

    /**
     * The current view position.
     */
    private ViewState position;
}
