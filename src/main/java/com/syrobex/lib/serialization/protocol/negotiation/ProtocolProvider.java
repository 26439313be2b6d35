package com.syrobex.lib.serialization.protocol.negotiation;

import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Set;

/**
 * Declares methods that allow a client to discover all the Protocols available to a given server.
 *
 */
public interface ProtocolProvider {

  /**
   * @return The Set of Protocols supported by the server. These names should be the
   * "full names" of the Protocols, allowing a client to create the appropriate
   * Protocol class.
   */
  public Set getProtocols() throws ServiceException;
}
