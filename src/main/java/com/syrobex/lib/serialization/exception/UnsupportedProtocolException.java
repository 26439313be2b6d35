/*
 * Exception type saying a protocol is not supported, with a constructor that builds the message
 * from the protocol's full name.
 */
package com.syrobex.lib.serialization.exception;

import com.syrobex.lib.serialization.protocol.Protocol;

public class UnsupportedProtocolException extends ServiceException {
    public UnsupportedProtocolException() {
        super();
    }

    public UnsupportedProtocolException(String s) {
        super(s);
    }

    public UnsupportedProtocolException(Throwable t) {
        super(t);
    }

    public UnsupportedProtocolException(Protocol protocol) {
        // For a protocol named Proto.0 the message reads "Protocol Proto.0 is not supported".
        this("Protocol " + protocol.getName() + " is not supported");
    }
}
