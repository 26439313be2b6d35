package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import java.util.Arrays;

/**
 * What decides whether images of a series belong to one dataset (a stack that can be shown and
 * reconstructed together): image size, samples per pixel, frame of reference and, when strict,
 * the image orientation.
 */
public final class DatasetKey
{
    /**
     * Allowed difference per direction cosine: 0.99995 against 1.0 (off by 5e-5) matches, 0.9998
     * (off by 2e-4) does not.
     */
    private static final double ORIENTATION_TOLERANCE = 1e-4;

    public final int rows;
    public final int columns;
    public final int samplesPerPixel;
    public final String frameOfReferenceUid;
    /** The six direction cosines, or null when the image has none or the key is not strict. */
    public final double[] orientation;

    public DatasetKey(SeriesHeader header, ImageId imageId, boolean strict)
    {
        // Missing values default to 0 rows and columns, 1 sample per pixel and a null frame of
        // reference.
        this.rows = header.getElementValueInt(imageId, 466, 0);
        this.columns = header.getElementValueInt(imageId, 467, 0);
        this.samplesPerPixel = header.getElementValueInt(imageId, 461, 1);
        this.frameOfReferenceUid = header.getElementValueString(imageId, 442, null);
        this.orientation = strict ? readOrientation(header.getElementValue(imageId, 441)) : null;
    }

    private static double[] readOrientation(Object value)
    {
        // Anything that is not an array of at least six values gives null; values past the sixth
        // are ignored. A non-numeric element throws ClassCastException.
        if (!(value instanceof Object[]) || ((Object[]) value).length < 6) {
            return null;
        }
        Object[] values = (Object[]) value;
        double[] result = new double[6];
        for (int i = 0; i < 6; i++) {
            result[i] = ((Number) values[i]).doubleValue();
        }
        return result;
    }

    /** Images with equal keys form one dataset. */
    public static GroupingStrategy defaultGrouping()
    {
        return new GroupingStrategy() {
            public boolean matches(DatasetKey a, DatasetKey b) {
                return a.matches(b);
            }
        };
    }

    /**
     * Because of the tolerance, matching is not transitive: a may match b and b match c while a
     * does not match c.
     */
    public final boolean matches(DatasetKey other)
    {
        if (rows != other.rows || columns != other.columns || samplesPerPixel != other.samplesPerPixel) {
            return false;
        }
        // Two missing frames of reference match; a missing one never matches a set one.
        if (frameOfReferenceUid == null ? other.frameOfReferenceUid != null
                                        : !frameOfReferenceUid.equals(other.frameOfReferenceUid)) {
            return false;
        }
        // Two null orientations match, but a null never matches a set orientation. A strict key
        // whose image has an orientation therefore never matches a non-strict key.
        if (orientation == null || other.orientation == null) {
            return orientation == other.orientation;
        }
        for (int i = 0; i < orientation.length; i++) {
            if (Math.abs(orientation[i] - other.orientation[i]) > ORIENTATION_TOLERANCE) {
                return false;
            }
        }
        return true;
    }

    public final String toString()
    {
        return "DatasetKey[" + rows + "x" + columns + ", " + samplesPerPixel + ", " + frameOfReferenceUid
            + ", " + (orientation == null ? null : Arrays.toString(orientation)) + "]";
    }
}
