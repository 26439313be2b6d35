package MelvaVo;

import SolneRix.ImageId;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * An annotation that measures on one image of a series: its values are scaled by the image's
 * pixel spacing or calibration (getScale, in mm per image unit) and shown with a text label
 * whose offset from the anchor is textOffset. Subclasses give the body: how it is dragged,
 * drawn, hit and measured.
 */
public abstract class MeasurementAnnotation extends Annotation
{
    /**
     * A null owner is handled by isDisplayable and getScale, which check it before use.
     */
    public DatasetSeries owner;
    public ImageId imageId;
    /** Offset of the text label from the anchor, in image units. */
    public Coordinate4D textOffset;
    private String[] tags;

    protected MeasurementAnnotation(DatasetSeries owner, ImageId imageId, Coordinate4D anchor)
    {
        super();
        this.owner = owner;
        this.imageId = imageId;
        this.textOffset = Coordinate4D.ZERO;
        // tags is never null. The constructor and setTags store an empty array instead, so getTags
        // can always clone it.
        this.tags = new String[0];
        // setAnchor runs after the fields are set.
        setAnchor(anchor);
    }

    protected MeasurementAnnotation(MeasurementAnnotation other)
    {
        super(other);
        this.owner = other.owner;
        this.imageId = other.imageId;
        // The copy gets its own offset and tags, so editing one annotation leaves the other
        // unchanged. Owner and image id are shared.
        this.textOffset = new Coordinate4D(other.textOffset);
        this.tags = other.tags.clone();
    }

    // ---------------------------------------------------------------- the body, from subclasses

    /** Drags the active handle (or the whole body for the move handle) to the point. */
    public abstract void moveBody(Coordinate4D point);

    public abstract Coordinate4D getHandlePoint(HandleType handle);

    public abstract boolean hitsBody(Coordinate4D point, double tolerance);

    public abstract void drawBody(Graphics2D g, ImageViewTransform transform);

    public abstract Rectangle getBodyBounds(Graphics2D g, ImageViewTransform transform);

    public abstract RenderableLayer createShape(ImageViewTransform transform);

    public abstract int getDimensionCount();

    public abstract String getMeasurementName(int index);

    public abstract double getMeasurementValue(int index);

    public abstract String getMeasurementUnit(int index);

    // ---------------------------------------------------------------- Annotation, through the body

    public void moveActivePoint(Coordinate4D point)
    {
        // Order matters: the body moves first, then the measurements follow the new geometry, then
        // the annotation is marked modified.
        moveBody(point);
        updateGeometry();
        setModified(true);
    }

    /** Called after the body moved, so that the measurements follow the new geometry. */
    public void updateGeometry()
    {
    }

    public Coordinate4D getPoint(HandleType handle)
    {
        return getHandlePoint(handle);
    }

    public boolean isNear(Coordinate4D point, double tolerance)
    {
        return hitsBody(point, tolerance);
    }

    public void draw(Graphics2D g, ImageViewTransform transform)
    {
        drawBody(g, transform);
    }

    public Rectangle getBounds(Graphics2D g, ImageViewTransform transform)
    {
        return getBodyBounds(g, transform);
    }

    public RenderableLayer createGraphic(ImageViewTransform transform)
    {
        return createShape(transform);
    }

    public int getLineCount()
    {
        return getDimensionCount();
    }

    public String getLabel(int index)
    {
        return getMeasurementName(index);
    }

    public double getMeasurement(int index)
    {
        return getMeasurementValue(index);
    }

    public boolean isMeasurement()
    {
        return true;
    }

    // ---------------------------------------------------------------- image scale

    /** The image this measurement lies on, from its series. */
    public ImageSlice getImageData()
    {
        return owner.getImageState(imageId);
    }

    /**
     * Whether lengths can be shown in real units: the image has a known pixel spacing or has been
     * calibrated.
     */
    public boolean isDisplayable()
    {
        // Short-circuits, so a missing owner means not displayable rather than an exception.
        return owner != null && owner.wrappedSource.hasScale(imageId);
    }

    /** Millimetres per image unit: the calibration factor of the image, 1 when uncalibrated. */
    public double getScale()
    {
        // Example: with no owner the scale is 1.0, so values stay in image units.
        return owner == null ? 1.0D : owner.wrappedSource.getScale(imageId);
    }

    /**
     * The smaller of the image's row and column spacing, or the fallback when the image has no
     * spacing.
     */
    public static double computePixelSpacing(ImageSlice slice, double fallback)
    {
        // Example: a row spacing of 0.7 and a column spacing of 0.5 give 0.5.
        if (slice == null || slice.getPixelSpacing() == null) {
            return fallback;
        }
        double spacing = Math.min(slice.getXSpacing(), slice.getYSpacing());
        // A zero or negative spacing also gives the fallback.
        return spacing > 0 ? spacing : fallback;
    }

    /** Radius of a handle on the screen, in pixels. */
    public static float getHandleRadius()
    {
        return (float) getBaseHandleSize();
    }

    // ---------------------------------------------------------------- label text

    public String[] getTags()
    {
        // Returns a copy, so callers cannot change the stored tags.
        return tags.clone();
    }

    public void setTags(String[] tags)
    {
        // A null array is stored as empty. Any other array is copied.
        this.tags = tags == null ? new String[0] : tags.clone();
    }

    public Coordinate4D getTextOffsetCopy()
    {
        // Returns a new object, so callers may change it without moving the label.
        return new Coordinate4D(textOffset);
    }
}
