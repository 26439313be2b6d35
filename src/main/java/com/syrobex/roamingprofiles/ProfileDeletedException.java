package com.syrobex.roamingprofiles;

import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * Thrown by the roaming profile service when the profile has been deleted on the server.
 */
public class ProfileDeletedException extends ServiceException {
    public ProfileDeletedException() {
        super();
    }

    /**
     * Passes the message unchanged to ServiceException; the other form gives none.
     */
    public ProfileDeletedException(String message) {
        super(message);
    }
}
