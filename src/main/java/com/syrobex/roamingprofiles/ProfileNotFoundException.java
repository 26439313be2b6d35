package com.syrobex.roamingprofiles;

import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * Thrown by the roaming profile service when the server holds no profile with the identifier asked for.
 */
public class ProfileNotFoundException extends ServiceException {
    public ProfileNotFoundException() {
        super();
    }

    /**
     * Passes the message on to ServiceException as it stands.
     */
    public ProfileNotFoundException(String message) {
        super(message);
    }
}
