package com.syrobex.datamodels.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Validator that takes a first and last value and performs a containment test on the candidate
 * from lower to uppper value inclusively.
 */
public class ValueInRangeValidator implements Validator {

    /**
     * First is left inclusive.
     */
    private final Integer mFirst;
    /**
     * Last is right inclusive.
     */
    private final Integer mLast;

    /**
     * When true, numeric Strings are parsed before the range test; for example "7" passes 1..10.
     */
    private final boolean mConvertStrings;


    public ValueInRangeValidator(Integer first, Integer last, boolean convertStrings) {
        mFirst = first;
        mLast = last;
        mConvertStrings = convertStrings;
    }

    
    /**
     * Test the candidate value to see if it falls inside range <code>[a, b]</code> (left and right inclusive).
     * If objects can be converted to Integers (from Strings or Integers) the test will
     * proceed.  If value is not within the range, or it is but it cannot be converted to
     * an Integer, this test will fail.
     *
     * @param value The test value
     * @return <code>true</code> if the value is within the range
     */
    public boolean isValid(Object value) {
        if (mConvertStrings) {
            value = tryStringConversion(value);
        }
        // Anything that is not an Integer after conversion fails, including unparsable strings and
        // Long values.
        return (value instanceof Integer &&
                lessOrEqualThan(mFirst, (Integer) value) &&
                greaterOrEqualThan(mLast, (Integer) value));
    }

    
    public List getValidValues() {
        List validValues = new ArrayList();
        // Unboxes the bounds; a wide range builds a very large list, for example 0..1000000 gives
        // 1,000,001 entries.
        for (int i = mFirst; i <= mLast; i++) {
            validValues.add(new Integer(i));
        }
        return validValues;
    }

    public Integer getFirst() {
        return mFirst;
    }

    public Integer getLast() {
        return mLast;
    }

    public boolean acceptsStrings() {
        return mConvertStrings;
    }

    private Object tryStringConversion(Object value) {
        if (!(value instanceof String)) {
            return value;
        }

        // Attempt a conversion to integer, return the String if it fails
        try {
            // Accepts a leading sign, so "-3" becomes -3 and "+3" becomes 3; " 3" with a space
            // fails.
            return Integer.valueOf((String)value);
        }
        catch (NumberFormatException e) {
            return value;
        }
    }


    private boolean lessOrEqualThan(Integer left, Integer right) {
        return left.compareTo(right) <= 0;
    }

    private boolean greaterOrEqualThan(Integer left, Integer right) {
        return left.compareTo(right) >= 0;
    }

    public String toString() {
        return mFirst + ".." + mLast;
    }

    public int hashCode() {
        // Leaves out mConvertStrings, which equals compares; this is still consistent, as equal
        // objects get equal hashes.
        return mFirst.hashCode() ^ mLast.hashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ValueInRangeValidator)) {
            return false;
        }

        ValueInRangeValidator other = (ValueInRangeValidator)obj;
        return other.mFirst.equals(mFirst) && other.mLast.equals(mLast) && other.mConvertStrings == mConvertStrings;
    }
}
