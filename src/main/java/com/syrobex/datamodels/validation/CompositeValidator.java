package com.syrobex.datamodels.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A validator that returns valid if one of its internal validators returns valid. The set of valid
 * values is the union of all the set of valid values for those validators.
 */
public class CompositeValidator implements Validator {

    /**
     * Order matters: isValid stops at the first match and getValidator returns the first
     * exact-class match.
     */
    private final List mValidators;

    
    public CompositeValidator(List validators) {
        // Copied so later changes to the caller's list do not change this composite.
        mValidators = new ArrayList(validators);
    }

    
    /**
     * An empty composite rejects every value.
     */
    public boolean isValid(Object value) {
        // We will return valid if ANY of our validators are valid
        Iterator iter = mValidators.iterator();
        while (iter.hasNext()) {
            Validator validator = (Validator)iter.next();
            if (validator.isValid(value)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Values accepted by several validators appear more than once; for example list 1,2 and range
     * 2..3 give 1, 2, 2, 3.
     */
    public List getValidValues() {
        List validValues = new ArrayList();
        Iterator iter = mValidators.iterator();
        while (iter.hasNext()) {
            Validator validator = (Validator)iter.next();
            // A DataModelValidator member throws UnsupportedOperationException here.
            validValues.addAll(validator.getValidValues());
        }
        return validValues;
    }


    public List getValidators() {
        return Collections.unmodifiableList(mValidators);
    }

    /**
     * Finds and returns the ValueInListValidator for this composite. This method does not work
     * transitively (e.g. it won't find ValueInListValidator inside an inside CompositeValidator).
     *
     * @return  the ValueInListValidator, or null if there is none
     */
    public ValueInListValidator getValueInListValidator() {
        return (ValueInListValidator)getValidator(ValueInListValidator.class);
    }

    /**
     * Finds and returns the ValueInRangeValidator for this composite. This method does not work
     * transitively (e.g. it won't find ValueInRangeValidator inside an inside CompositeValidator).
     *
     * @return  the ValueInRangeValidator, or null if there is none
     */
    public ValueInRangeValidator getValueInRangeValidator() {
        return (ValueInRangeValidator)getValidator(ValueInRangeValidator.class);
    }

    /**
     * Finds and returns a validator for the Class specified. This method does not work
     * transitively (not inside an inside CompositeValidator).
     *
     * @param validatorClass    the Class of validator to find.
     * @return  the validator, or null if there is none
     */
    public Validator getValidator(final Class validatorClass) {
        Iterator iter = mValidators.iterator();
        while (iter.hasNext()) {
            Validator validator = (Validator)iter.next();
            // Exact class match, so subclasses of validatorClass are not returned.
            if (validator.getClass() == validatorClass) {
                return validator;
            }
        }
        return null;
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        Iterator iter = mValidators.iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            buf.append(element.toString());
            if (iter.hasNext()) {
                buf.append(", ");
            }
        }
        return buf.toString();
    }

    public int hashCode() {
        return mValidators.hashCode();
    }


    public boolean equals(Object object) {
        // Equality depends on order: the same validators in another order are not equal.
        if (!(object instanceof CompositeValidator)) {
            return false;
        }

        CompositeValidator asComposite = (CompositeValidator)object;
        return mValidators.equals(asComposite.mValidators);
    }

    /**
     * Gets the ValueInListValidator of the Validator specified.  If the Validator does not have a
     * ValueInListValidator, this method returns null. If the validator specified is of the type
     * ValueInListValidator the method returns it cast as a ValueInListValidator.
     *
     * @param   validator   The validator in question
     * @return  The contained (or itself) implementation of a ValueInListValidator, or null if there is none.
     */
    public static ValueInListValidator getValueInListValidator(Validator validator) {
        if (validator instanceof ValueInListValidator) {
            return (ValueInListValidator)validator;
        }

        if (validator instanceof com.syrobex.datamodels.validation.CompositeValidator) {
            // Looks only one level down; a composite nested inside this one is not searched.
            return ((com.syrobex.datamodels.validation.CompositeValidator)validator).getValueInListValidator();
        }

        return null;
    }

    /**
     * Gets the ValueInRangeValidator of the Validator specified.  If the Validator does not have a
     * ValueInRangeValidator, this method returns null. If the validator specified is of the type
     * ValueInRangeValidator the method returns it cast as a ValueInRangeValidator.
     *
     * @param   validator   The validator in question
     * @return  The contained (or itself) implementation of a ValueInRangeValidator, or null if there is none.
     */
    public static ValueInRangeValidator getValueInRangeValidator(Validator validator) {
        if (validator instanceof ValueInRangeValidator) {
            return (ValueInRangeValidator)validator;
        }

        if (validator instanceof com.syrobex.datamodels.validation.CompositeValidator) {
            return ((com.syrobex.datamodels.validation.CompositeValidator)validator).getValueInRangeValidator();
        }

        return null;
    }
}
