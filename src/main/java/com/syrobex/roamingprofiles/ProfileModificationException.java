package com.syrobex.roamingprofiles;

import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * Thrown by the roaming profile service when the server could not store the change to the profile.
 */
public class ProfileModificationException extends ServiceException {
    public ProfileModificationException() {
        super();
    }

    /**
     * Passes the message unchanged to ServiceException; the no-argument form gives none.
     */
    public ProfileModificationException(String message) {
        super(message);
    }
}
