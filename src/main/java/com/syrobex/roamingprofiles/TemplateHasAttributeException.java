package com.syrobex.roamingprofiles;

import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * Thrown by the roaming profile service when a template cannot be removed or changed because it still has an attribute.
 */
public class TemplateHasAttributeException extends ServiceException {
    public TemplateHasAttributeException() {
        super();
    }

    /**
     * Passes the message on to ServiceException as it stands.
     */
    public TemplateHasAttributeException(String message) {
        super(message);
    }
}
