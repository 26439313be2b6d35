package com.syrobex.lib.serialization.protocol.negotiation;

import com.syrobex.lib.serialization.protocol.Protocol;

import java.util.List;

/**
 * Chooses the protocol that a client and a server share.
 */
public interface ProtocolNegotiator {

    /**
     * @param clientProtocols the client's protocols, the preferred one first
     * @return the protocol to use, or null if the server supports none of them
     */
    public Protocol negotiate(List clientProtocols);
}
