/*
 * Applies one printf-style format to a single argument under Locale.US, so "%.2f" of 3.14159 gives
 * "3.14" whatever the default locale.
 */
package StringUtilities;

import java.util.Locale;

/**
 * Formats one value with a printf-style format such as "%.2f", "%02d" or "%-30s".
 */
public class PrintfFormat {
    private final String mFormat;

    public PrintfFormat(final String format) {
        mFormat = format;
    }

    public String sprintf(final double value) {
        return String.format(Locale.US, mFormat, new Double(value));
    }

    public String sprintf(final long value) {
        return String.format(Locale.US, mFormat, new Long(value));
    }

    public String sprintf(final int value) {
        return String.format(Locale.US, mFormat, new Integer(value));
    }

    /**
     * A mismatched conversion, such as "%d" with a String, throws
     * IllegalFormatConversionException.
     */
    public String sprintf(final Object value) {
        return String.format(Locale.US, mFormat, value);
    }
}
