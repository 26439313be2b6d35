package com.syrobex.datamodels.validation.transferobject;

import com.syrobex.datamodels.validation.ValueInRangeValidator;

/**
 * Serialized form of a ValueInRangeValidator: first and last value, and whether numeric strings
 * are accepted.
 */
public class ValueInRangeValidatorTransferObject1 {
    /**
     * Integer, not int, so a bound can be null, and it stays null through readResolve.
     */
    private Integer mFirst;
    private Integer mLast;
    private boolean mConvertStrings;

    public ValueInRangeValidatorTransferObject1() {
    }

    public ValueInRangeValidatorTransferObject1(ValueInRangeValidator validator) {
        this.mFirst = validator.getFirst();
        this.mLast = validator.getLast();
        // The string setting must travel too, or a rebuilt validator could differ in what it
        // accepts.
        this.mConvertStrings = validator.acceptsStrings();
    }

    public ValueInRangeValidator readResolve() {
        return new ValueInRangeValidator(mFirst, mLast, mConvertStrings);
    }
}
