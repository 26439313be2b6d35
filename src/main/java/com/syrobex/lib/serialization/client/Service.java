package com.syrobex.lib.serialization.client;

import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.protocol.Protocol;

public interface Service {
    /**
     * The protocol whose service class and transfer classes govern calls made through this
     * service.
     */
    public Protocol getProtocol();

    /**
     * Creates a proxy for invoking the service.
     *
     * @return A proxy
     * @throws CommunicationException
     *             If proxy creation fails
     *
     */
    public Object createProxy() throws CommunicationException;
}
