/*
 * Holds an immutable scale and offset, with a forward transform, its inverse and value-based
 * equality. A zero scale is refused at construction, so inverseTransform never divides by zero;
 * for example, scale 2 and offset -1000 map 600 to 200 and back.
 */
package MelvaVo;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A linear value mapping: value * scale + offset.
 */
public final class ImageData extends Mapping {
    public final double scale;

    public final double offset;

    public ImageData(double scale, double offset) throws ImageLoadException {
        if (scale == 0) {
            throw new ImageLoadException("Scale is zero");
        }
        this.scale = scale;
        this.offset = offset;
    }

    private ImageData(ImageData other) {
        scale = other.scale;
        offset = other.offset;
    }

    /**
     * The arguments are fixed and nonzero, so the checked exception is turned into an unchecked
     * one rather than declared.
     */
    public static ImageData identity() {
        try {
            return new ImageData(1.0, 0.0);
        } catch (ImageLoadException e) {
            throw new IllegalStateException("This exception cannot happen.");
        }
    }

    public final double transform(double value) {
        return value * scale + offset;
    }

    public final double inverseTransform(double value) {
        return (value - offset) / scale;
    }

    public final double getOffset() {
        return offset;
    }

    public final double getScale() {
        return scale;
    }

    /**
     * Compares both fields exactly through EqualsBuilder, so mappings that differ only by rounding
     * are unequal; hashCode uses the same two fields to stay consistent.
     */
    public final boolean equals(Object other) {
        if (!(other instanceof ImageData)) {
            return false;
        }
        if (this == other) {
            return true;
        }

        ImageData that = (ImageData) other;
        return new EqualsBuilder()
                .append(scale, that.scale)
                .append(offset, that.offset)
                .isEquals();
    }

    public final int hashCode() {
        return new HashCodeBuilder(279385, 47)
                .append(scale)
                .append(offset)
                .toHashCode();
    }
}
