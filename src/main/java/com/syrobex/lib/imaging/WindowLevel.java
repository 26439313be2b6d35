/*
 * Immutable display window given by a width and a centre, convertible to and from a lower/upper
 * range with lower = centre - width/2 and upper = centre + width/2. Instances sort by centre and
 * then width, are equal when both values match, and print as "W: <width> L: <centre>" with no
 * decimals.
 */
package com.syrobex.lib.imaging;

import StringUtilities.PrintfFormat;

public class WindowLevel implements Comparable {

    /**
     * Shared "%.0f" formatter that getUiString uses to drop the fractional part.
     */
    private static final PrintfFormat PRINTF_FORMAT = new PrintfFormat("%.0f");

    private final double mWidth;
    private final double mCentre;

    private WindowLevel(double width, double centre) {
        mWidth = width;
        mCentre = centre;
    }

    public WindowLevel(WindowLevel windowLevel) {
        mWidth = windowLevel.mWidth;
        mCentre = windowLevel.mCentre;
    }

    public static WindowLevel createWindowLevelFromWidthCentre(double width, double centre) {
        return new WindowLevel(width, centre);
    }

    /**
     * Example: lower 0 and upper 100 give centre 50 and width 100; the reversed call (100, 0)
     * gives width -100 before Math.abs, so it yields the same window.
     */
    public static WindowLevel createWindowLevelFromRange(double lower, double upper) {
        double centre = convertRangeToWindowCentre(lower, upper);
        double width = convertRangeToWindowWidth(lower, upper);
        return new WindowLevel(Math.abs(width), centre);
    }

    /**
     * Width: number of rendered grey-levels.
     * 
     * @return width
     */
    public double getWidth() {
        return mWidth;
    }

    /**
     * Centre: grey-level at the centre of the window.  May be positive or negative.
     * 
     * @return centre
     */
    public double getCentre() {
        return mCentre;
    }

    /**
     * Lower bound of range.
     * 
     * @return lower bound of range
     */
    public double getLower() {
        return mCentre - (mWidth / 2);
    }

    /**
     * Upper bound of range.
     * 
     * @return upper bound of range
     */
    public double getUpper() {
        return mCentre + (mWidth / 2);
    }

    /**
     * For use by user interface only.
     * 
     * @return string appropriate for display
     */
    public String getUiString() {
        // For example, width 400 and centre 40 produce "W: 400 L: 40".
        return new StringBuffer()
            .append("W: ").append(PRINTF_FORMAT.sprintf(getWidth()))
            .append(" L: ").append(PRINTF_FORMAT.sprintf(getCentre()))
            .toString();
    }

    public String toString() {
        return new StringBuffer()
            .append("[")
            .append(getUiString())
            .append("]")
            .toString();
    }

// Identity / Equality

    public boolean equals(Object o) {
        if (!(o instanceof WindowLevel)) {
            return false;
        }

        WindowLevel other = (WindowLevel)o;
        return mWidth == other.getWidth() && mCentre == other.getCentre();
    }

    /**
     * Throws ClassCastException for arguments that are not WindowLevel. Orders by centre first,
     * and equal centres fall back to width, so width 100 at centre 40 sorts before width 400 at
     * centre 40.
     */
    public int compareTo(Object o) {
        WindowLevel other = (WindowLevel)o;

        if (mCentre != other.mCentre) {
            return Double.compare(mCentre, other.mCentre);
        } else {
            return Double.compare(mWidth, other.mWidth);
        }
    }

    public int hashCode() {
        int output = 17;
        output = 37 * output + hashDouble(mWidth);
        output = 37 * output + hashDouble(mCentre);
        return output;
    }

    /**
     * Folds the 64-bit IEEE bit pattern into 32 bits by XOR-ing its upper and lower halves.
     */
    private int hashDouble(double d) {
        long longified = Double.doubleToLongBits(d);
        return (int)(longified ^ (longified >>> 32));
    }

    public static double convertLevelToRangeLower(double level, double width) {
        return level - (width / 2);
    }

    /**
     * Computed as lower + width, which equals level + width/2; for example, level 40 and width 400
     * give a lower bound of -160 and then 240.
     */
    public static double convertLevelToRangeUpper(double level, double width) {
        double lower = convertLevelToRangeLower(level, width);
        return lower + width;
    }

    public static double convertRangeToWindowWidth(double rangeLow, double rangeHigh) {
        return rangeHigh - rangeLow;
    }

    public static double convertRangeToWindowCentre(double rangeLow, double rangeHigh) {
        return (rangeLow + rangeHigh) / 2;
    }

}
