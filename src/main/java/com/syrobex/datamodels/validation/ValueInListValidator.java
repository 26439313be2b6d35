/*
 * Accepts a candidate only when it equals an element of a list fixed at construction. Equality,
 * hashing and toString all follow that list's contents in order.
 */
package com.syrobex.datamodels.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Validator that takes a list of valid values and tests for the presence of the candidate value
 * in the list.
 */
public class ValueInListValidator implements Validator {

    private final List mValidValues;

    public ValueInListValidator(List validValues) {
        // Copying before wrapping keeps later changes to the caller's list out of this validator,
        // so getValidValues can return the field directly.
        mValidValues = Collections.unmodifiableList(new ArrayList(validValues));
    }

    public boolean isValid(Object value) {
        // Matching uses equals, so Integer 5 does not match String "5".
        return mValidValues.contains(value);
    }

    public List getValidValues() {
        return mValidValues;
    }


    public String toString() {
        StringBuffer buf = new StringBuffer();
        Iterator iter = mValidValues.iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            buf.append(element.toString());
            if (iter.hasNext()) {
                // Separator only between elements, e.g. [1, 2, 3] gives "1, 2, 3".
                buf.append(", ");
            }
        }
        return buf.toString();
    }

    public int hashCode() {
        return mValidValues.hashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ValueInListValidator)) {
            return false;
        }

        ValueInListValidator other = (ValueInListValidator)obj;
        // List equality is order-sensitive, so validators built from [a, b] and [b, a] are
        // unequal.
        return other.mValidValues.equals(mValidValues);
    }



}
