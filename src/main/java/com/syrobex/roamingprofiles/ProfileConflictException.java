package com.syrobex.roamingprofiles;

import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * Thrown by the roaming profile service when the profile was changed on the server since the revision that the client sent.
 */
public class ProfileConflictException extends ServiceException {
    public ProfileConflictException() {
        super();
    }

    /**
     * Passes the message unchanged to ServiceException; the no-argument form gives none.
     */
    public ProfileConflictException(String message) {
        super(message);
    }
}
