/*
 * Singleton registry of protocols keyed by major version, which AbstractProtocol instances join as
 * they are constructed. Lookups accept full names such as Proto.0 and match on the part before the
 * first dot. getProtocols reports each registered protocol's full name.
 */
package com.syrobex.lib.serialization.protocol;

import LandeNor.Debug;
import LandeNor.DebugManager;

import StringUtilities.ToString;

import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.negotiation.ProtocolProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The ProtocolCatalog database contains a mapping of all Protocols known to the system.
 * The Protocol Catalog is a singleton, so the constructor is hidden
 *
 */

public class ProtocolCatalog implements ProtocolProvider {
  // Create the singleton
  private static final ProtocolCatalog mInstance = new ProtocolCatalog();
    /**
     * Holds one protocol per major version; adding another with the same major version replaces
     * the earlier one.
     */
    private Map mProtocolMap = new HashMap();

  // Hide the constructor 
  private ProtocolCatalog() { }

  public static ProtocolCatalog getInstance() {
    return mInstance;
  }

  public void addProtocol(Protocol p) {
    mProtocolMap.put(p.getMajorVersion(), p);

  }

  public Protocol getProtocol(String name) {
    return (Protocol)mProtocolMap.get(getProtocolMajorVersion(name));
  }

  public boolean containsProtocol(String name) {
    return mProtocolMap.containsKey(getProtocolMajorVersion(name));
  }
  
  private String getProtocolMajorVersion(String name) {
     if (name == null) {
       return null;
     } else {
       // Proto.0 gives Proto; a name without a dot makes substring(0, -1) throw
       // StringIndexOutOfBoundsException.
       return name.substring(0, name.indexOf('.'));
     }
  }

  // *-*-*-*-*-*-*-*-
  // ProtocolProvider
  // *-*-*-*-*-*-*-*-

  public Set getProtocols() throws ServiceException {
    Debug debug = DebugManager.getDefault();
    debug.printTrace("Service method called: service [ProtocolProvider], method [getProtocols], service implementation class [ProtocolCatalog]");
    Set protocols = new HashSet();
    Iterator i = mProtocolMap.values().iterator();

    while (i.hasNext()) {
      Protocol proto = (Protocol) i.next();
      protocols.add(proto.getName());
    }

    debug.printTrace("Returning set of protocols " + ToString.set(protocols));
    return protocols;
  }

}
