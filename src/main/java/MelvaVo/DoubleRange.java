package MelvaVo;

/**
 * A closed range of doubles that grows as values are included; an empty range has no value.
 */
public final class DoubleRange
{
    /**
     * Empty state: min is +infinity and max is -infinity, so the first included value sets both.
     */
    public double min = Double.POSITIVE_INFINITY;
    public double max = Double.NEGATIVE_INFINITY;
    public boolean hasValue = false;

    /** An empty range. */
    public DoubleRange()
    {
    }

    /**
     * Arguments may come in either order: new DoubleRange(5, 2) gives [2.0, 5.0].
     */
    public DoubleRange(double min, double max)
    {
        includeValue(min);
        includeValue(max);
    }

    public final void includeValue(double value)
    {
        // A NaN fails both tests, so it only sets hasValue.
        if (value < min) {
            min = value;
        }
        if (value > max) {
            max = value;
        }
        hasValue = true;
    }

    /** Widens this range to cover the other one; an empty range changes nothing. */
    public final void includeValue(DoubleRange range)
    {
        if (range != null && range.hasValue) {
            includeValue(range.min);
            includeValue(range.max);
        }
    }

    /** The part common to both ranges; empty when they do not overlap. */
    public final DoubleRange intersect(DoubleRange other)
    {
        DoubleRange result = new DoubleRange();
        if (hasValue && other.hasValue) {
            double lo = Math.max(min, other.min);
            double hi = Math.min(max, other.max);
            // Ranges that only touch give a single point: [1, 3] and [3, 5] give [3.0, 3.0].
            if (lo <= hi) {
                result.includeValue(lo);
                result.includeValue(hi);
            }
        }
        return result;
    }

    public final String toString()
    {
        return hasValue ? "[" + min + ", " + max + "]" : "[]";
    }
}
