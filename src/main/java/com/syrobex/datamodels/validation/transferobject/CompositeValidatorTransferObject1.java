/*
 * Keeps a copy of a CompositeValidator's validator list, and builds a new CompositeValidator from
 * it in readResolve.
 */
package com.syrobex.datamodels.validation.transferobject;

import com.syrobex.datamodels.validation.CompositeValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Serialized form of a CompositeValidator: its validators, in order.
 */
public class CompositeValidatorTransferObject1 {
    private List mValidators = new ArrayList();

    public CompositeValidatorTransferObject1() {
    }

    public CompositeValidatorTransferObject1(CompositeValidator validator) {
        // The copy keeps the order of the validators, and readResolve passes that order on
        // unchanged.
        this.mValidators = new ArrayList(validator.getValidators());
    }

    public CompositeValidator readResolve() {
        return new CompositeValidator(mValidators);
    }
}
