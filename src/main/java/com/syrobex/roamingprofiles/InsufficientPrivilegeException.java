package com.syrobex.roamingprofiles;

import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * Thrown by the roaming profile service when the user lacks the privilege that the call needs.
 */
public class InsufficientPrivilegeException extends ServiceException {
    public InsufficientPrivilegeException() {
        super();
    }

    /**
     * Passes the message unchanged to ServiceException; the no-argument form gives none.
     */
    public InsufficientPrivilegeException(String message) {
        super(message);
    }
}
