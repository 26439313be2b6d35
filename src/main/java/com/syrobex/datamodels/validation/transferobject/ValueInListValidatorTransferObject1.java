/*
 * Keeps a copy of a ValueInListValidator's valid values, and builds a new validator from them in
 * readResolve.
 */
package com.syrobex.datamodels.validation.transferobject;

import com.syrobex.datamodels.validation.ValueInListValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Serialized form of a ValueInListValidator: its valid values, in order.
 */
public class ValueInListValidatorTransferObject1 {
    private List mValidValues = new ArrayList();

    public ValueInListValidatorTransferObject1() {
    }

    public ValueInListValidatorTransferObject1(ValueInListValidator validator) {
        // The copy keeps the order that getValidValues gives, and later changes to the validator's
        // list do not reach it.
        this.mValidValues = new ArrayList(validator.getValidValues());
    }

    public ValueInListValidator readResolve() {
        return new ValueInListValidator(mValidValues);
    }
}
