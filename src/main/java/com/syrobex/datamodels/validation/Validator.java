package com.syrobex.datamodels.validation;

import java.util.List;

/**
 * Decides whether a value is acceptable for a setting.
 */
public interface Validator {

    /**
     * Takes any object. Each implementation decides which types it accepts.
     */
    public boolean isValid(Object value);

    /**
     * @return the values this validator accepts, in order
     */
    public List getValidValues();
}
