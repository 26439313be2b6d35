package com.syrobex.datamodels.validation;

import DataModels.DataModel;
import DataModels.ModelProperty;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataModelValidator implements Validator {
    /**
     * A key mapped to null means the property accepts any value, which is different from the key
     * being absent.
     */
    private Map mPropertyValidators = new HashMap();

    public DataModelValidator() {
    }

    /**
     * Copy constructor.
     * 
     * @param other The instance to be copied
     */
    public DataModelValidator(DataModelValidator other) {
        // Validators are shared with the other instance, not copied; only the map is new.
        mPropertyValidators.putAll(other.mPropertyValidators);
    }

    /**
     * Validates the supplied Object as a DataModel instance. The DataModel instance must have
     * all it's properties pass the existing Validator.
     * 
     * @return boolean          true if the DataModel instance is valid, false otherwise.
     */
    public boolean isValid(Object value) {
        if (!(value instanceof DataModel)) {
            return false;
        }

        DataModel model = (DataModel)value;
        // Only properties with an entry are checked; properties with no entry are never looked at.
        Iterator iter = mPropertyValidators.keySet().iterator();
        while (iter.hasNext()) {
            ModelProperty property = (ModelProperty)iter.next();
            Validator validator = (Validator)mPropertyValidators.get(property);
            if (!isValidProperty(validator, property, model.getProperty(property))) {
                return false;
            }
        }
        return true;
    }

    /**
     * UnsupportedOperationException, a Validator built upon a DataModelValidator cannot answer
     * for all the values that the constituent ModelProperties can answer for individually.
     * Use {@link #getValidator(ModelProperty)} to get the Validator for a given ModelProperty.
     */
    public List getValidValues() {
        throw new UnsupportedOperationException();
    }

    /**
     * Determines if value is valid for a specific ModelProperty.
     * 
     * @param validator the Validator to use for the ModelProperty in question
     * @param property the ModelProperty to validate the value against
     * @param value the value of the property
     * @return boolean true if the property is considered valid, false otherwise.
     */
    protected boolean isValidProperty(Validator validator, ModelProperty property, Object value) {
        // A null validator, set by acceptAnyValue, accepts any value.
        return validator == null || validator.isValid(value);
    }

    public Map getValidators() {
        // A copy, so changes to it do not affect this validator.
        return new HashMap(mPropertyValidators);
    }

    public Validator getValidator(ModelProperty property) {
        return (Validator)mPropertyValidators.get(property);
    }

    /**
     * Adds supplied Map of Validators to this DataModelValidator. This method will override any
     * pre-existing Validators assigned to the same properties.
     * 
     * @param propertyValidators The Map of Validators to add
     */
    public void addValidators(Map propertyValidators) {
        mPropertyValidators.putAll(propertyValidators);
    }

    /**
     * Assign the desired Validator to the given ModelProperty. Supplying null to this method results in the property
     * being removed from the DataModelValidator's list of Validators. 
     * 
     * @param property
     * @param validator
     */
    public void setValidator(ModelProperty property, Validator validator) {
        if(validator == null) {
            // Removes the entry, unlike acceptAnyValue, which keeps the key with a null value;
            // equals tells the two apart.
            mPropertyValidators.remove(property);
        } else {
            mPropertyValidators.put(property, validator);
        }
    }

    /**
     * Associates a valid range to a ModelProperty. Appropriate only for numerical values;
     * for such, it is much more efficient than the setValidValues(property, java.util.List)
     * method. Uses a ValueInRangeValidator internally.
     * 
     * @param property the ModelProperty to which this validator will be associated
     * @param minimum the first value of the range, inclusive
     * @param maximum the last value of the range, inclusive
     */
    public void setValidRange(ModelProperty property, int minimum, int maximum) {
        mPropertyValidators.put(property, rangeValidator(property, minimum, maximum));
    }

    /**
     * Associates a list of valid values to a ModelProperty. Any value may be supplied.
     * 
     * @param property the ModelProperty to which this validator will be associated
     * @param validValues the set of values the property is allowed to take
     */
    public void setValidValues(ModelProperty property, List validValues) {
        mPropertyValidators.put(property, new ValueInListValidator(validValues));
    }

    /**
     * Associates a list of valid values to a ModelProperty. Any value may be supplied.
     * 
     * @param property the ModelProperty to which this validator will be associated
     * @param validValues the set of values the property is allowed to take
     */
    public void setValidValues(ModelProperty property, Object[] validValues) {
        setValidValues(property, Arrays.asList(validValues));
    }

    /**
     * Associates a valid range and valid list of values to a ModelProperty. A value is accepted
     * if it is in the list or within the range. Uses a CompositeValidator internally.
     * 
     * @param property the ModelProperty to which this validator will be associated
     * @param validValues the set of values the property is allowed to take
     * @param minimum the first value of the range, inclusive
     * @param maximum the last value of the range, inclusive
     */
    public void setValidValuesAndRange(ModelProperty property, Object[] validValues, int minimum, int maximum) {
        // The list is checked first, so a listed value is accepted without trying the range.
        List validators = Arrays.asList(new Object[] {new ValueInListValidator(Arrays.asList(validValues)), rangeValidator(property, minimum, maximum)});
        mPropertyValidators.put(property, new CompositeValidator(validators));
    }

    /**
     * Assign a Validator that accepts any value. Internally supplies this DataModelValidator with
     * a null Validator for the ModelProperty in question.
     * @param property
     */
    public void acceptAnyValue(ModelProperty property) {
        mPropertyValidators.put(property, null);
    }

    public int hashCode() {
        return mPropertyValidators.hashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DataModelValidator)) {
            return false;
        }

        DataModelValidator other = (DataModelValidator)obj;
        return mPropertyValidators.equals(other.mPropertyValidators);
    }

    private ValueInRangeValidator rangeValidator(ModelProperty property, int minimum, int maximum) {
        Class propertyClass = property.getValueClass();
        // Only String-typed properties have numeric strings converted before the range test.
        boolean allowsStrings = propertyClass == String.class;
        return new ValueInRangeValidator(new Integer(minimum), new Integer(maximum), allowsStrings);
    }
}
