/*
 * Exception type for communication failures, built empty, from a message, or from a cause.
 */
package com.syrobex.lib.serialization.exception;

public class CommunicationException extends ServiceException {
    public CommunicationException() {
        super();
    }

    public CommunicationException(String message) {
        super(message);
    }

    public CommunicationException(Throwable cause) {
        super(cause);
    }
}
