package MelvaVo;

import SolneRix.ImageId;

import java.util.List;

/**
 * A polygon measurement that is attached to a volume model and reports
 * its volume.
 */
public final class VolumeSliceRegion extends PolygonMeasurementTool {

    /**
     * Offset added to the model's number so keys start at 100.
     */
    private final static int KEY_BASE = 100;
    public final static int UNIT_TYPE_VOLUME = 1, UNIT_TYPE_NONE = 0;
    public final static String VOLUME_LABEL = "Volume",
            CUBIC_CM_LABEL = "cubic cm", CUBIC_PIXELS_LABEL = "cubic pixels";
    public final VolumeNode model;
    private final double pixelSpacing;

    /**
     * Constructs a volume measurement for the given model on the given image.
     */
    public VolumeSliceRegion(DatasetSeries source, ImageId scanImage, VolumeNode model,
                              double regionArea, List points){
        super(source, scanImage, points);
        // The regionArea argument is kept as pixelSpacing.
        this.pixelSpacing = regionArea;
        this.model = model;
        this.model.addChild(this);
        // Runs after addChild, so the count includes this measurement. It is called through super
        // because this class's own setNumber does nothing.
        super.setNumber(model.getNumber());
    }

    /**
     * Constructs a volume measurement for the given model on the given image,
     * anchored at the given corner.
     */
    public VolumeSliceRegion(DatasetSeries source, ImageId scanImage, VolumeNode model,
                              double regionArea, Coordinate4D corner, List points){
        super(source, scanImage, corner, points);
        this.pixelSpacing = regionArea;
        this.model = model;
        this.model.addChild(this);
        super.setNumber(model.getNumber());
    }

    /**
     * Returns this tool's model.
     *
     * @return the model
     */
    public final VolumeNode computeMeasurementValues(){ return this.model; }

    /**
     * Returns the raw value scaled by a tenth of the spacing.
     *
     * @return the scaled value
     */
    public final double computeScaledArea(){
        // Uses the parent's first result, not this class's getResultNumber. Raw 50 with spacing
        // 2.5 gives 50 * 0.25 = 12.5.
        return this.getRawValue() * (this.getRegionArea() / 10);
    }

    /**
     * Returns {@link #pixelSpacing}.
     *
     * @return the spacing
     */
    private double getRegionArea(){ return this.pixelSpacing; }

    /**
     * Returns the first result number of the polygon measurement.
     *
     * @return the raw result number
     */
    private double getRawValue(){
        // Called through super because this class's getResultNumber returns the model's total
        // weight rather than this polygon's own value.
        return super.getResultNumber(0);
    }

    public final void attachTo(AnnotationSet host){
        super.attachTo(host);
        // The model is registered in the host's tool registry after the polygon attaches.
        host.toolRegistry.addGlobal(this.model);
    }

    public final MeasurementTextTool getCalibration(){ return this.model.styleSettings; }
    public final String getDescription(){ return this.model.getLabel(); }
    /**
     * Every region of one volume has the same model number, so all of them share a key.
     */
    public final int getKey(){ return this.keyOf(this.model.getNumber()); }
    /**
     * Keys start at 100; a count of 3 gives 103.
     */
    public static int keyOf(final int count){ return KEY_BASE + count; }
    /**
     * Ignores index changes; the constructors reach the parent's version through super.
     */
    public final void setNumber(int index){
    }

    /**
     * Returns the model's count.
     */
    public final int getCount(){ return this.model.getNumber(); }

    /**
     * There is always exactly one result, the volume.
     */
    public final int getResultCount(){ return 1; }
    public final String getResultLabel(int index){ this.validateIndex(index); return VOLUME_LABEL; }
    /**
     * Gives the unit label, cubic cm when displayable and cubic pixels otherwise, not a number.
     */
    public final String getResultValue(int index){ this.validateIndex(index); return this.isDisplayable() ? CUBIC_CM_LABEL : CUBIC_PIXELS_LABEL; }
    /**
     * The single result is the model's total weight, not this polygon's own value.
     */
    public final double getResultNumber(int index){ this.validateIndex(index); return this.model.getTotalWeight(); }

    public final Annotation duplicate(){
        // The copy is a VolumeMeasurement carrying the current total weight, spacing and count.
        return new VolumeMeasurement(this.owner, this.imageId, this.anchor,
                this.copyContours(), this.getTags(),
                this.anchor,
                this.getResultNumber(0), this.pixelSpacing, this.getCount());
    }

    public final void detach(){
        super.detach();
        // Unlinked from the model only after the parent has disposed.
        this.model.removeChild(this);
    }
}
