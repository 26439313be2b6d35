/*
 * Exception type for authorization failures, with an optional message passed to ServiceException.
 */
package com.syrobex.lib.serialization.exception;

public class AuthorizationException extends ServiceException {
    public AuthorizationException() {
        super();
    }

    public AuthorizationException(String s) {
        super(s);
    }
}
