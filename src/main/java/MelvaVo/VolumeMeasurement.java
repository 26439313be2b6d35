/*
 * A polygon measurement that holds a volume and a scale passed in at construction rather than
 * derived from the polygon. It reports one result labelled Volume, and its unit text and decimal
 * places depend on isDisplayable. Copies made by duplicate keep the same scale and volume.
 */
package MelvaVo;

import SolneRix.ImageId;

import java.util.List;

public class VolumeMeasurement extends PolygonMeasurementTool {

    private final double scale;
    public final double volume;

    public VolumeMeasurement(DatasetSeries dataset, ImageId imageId, Coordinate4D coordinate, List polygon, String[] segments, Coordinate4D anchoredLocation, double scale, double volume, int sliceIndex) {
        super(dataset, imageId, coordinate, polygon);
        this.scale = scale;
        this.volume = volume;
        // super.setNumber is called directly because this class's own setNumber override ignores
        // slice changes after construction.
        super.setNumber(sliceIndex);
        setTags(segments);
        anchor = anchoredLocation;
    }

    /**
     * Used by duplicate; scale and volume are copied here and the rest through the superclass copy
     * constructor.
     */
    private VolumeMeasurement(VolumeMeasurement original) {
        super(original);
        scale = original.scale;
        volume = original.volume;
    }

    @Override
    public final Annotation duplicate() {
        return new VolumeMeasurement(this);
    }

    public final void setNumber(int index) {
    }

    public final int getDecimalPlaces() {
        // Uses the volume unit's decimal places when displayable and the no-unit type's places
        // otherwise.
        return MeasurementUnits.decimalPlaces(isDisplayable() ? VolumeSliceRegion.UNIT_TYPE_VOLUME : VolumeSliceRegion.UNIT_TYPE_NONE);
    }

    public final double computeMeasurementValues() {
        return volume;
    }

    public final String getDisplayName() {
        // The number comes from the slice index set once in the constructor, since the override of
        // setNumber does nothing.
        return VolumeNode.formatLabel(getNumber());
    }

    public final int getResultCount() {
        return 1;
    }

    public final String getResultLabel(int index) {
        // Each result accessor passes the index to validateIndex first; getResultCount reports one
        // result.
        validateIndex(index);
        return "Volume";
    }

    @Override
    public final String getResultValue(int index) {
        validateIndex(index);
        return (isDisplayable() ? "cubic cm" : "cubic pixels");
    }

    public final double getResultNumber(int index) {
        validateIndex(index);
        return scale;
    }
}
