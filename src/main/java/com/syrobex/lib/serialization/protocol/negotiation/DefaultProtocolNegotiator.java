package com.syrobex.lib.serialization.protocol.negotiation;

import LandeNor.DebugManager;

import StringUtilities.ToString;

import com.syrobex.lib.serialization.protocol.Protocol;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Basic ProtocolNegotiator implementation. Returns the first Protocol according to 
 * the client's list that "matches" a Protocol from the server's list. A Protocol instance 
 * "matches" another instance if the two instances have the same major version
 * 
 *
 */

public class DefaultProtocolNegotiator implements ProtocolNegotiator {

	/**
	 * Holds the server's full protocol names; the negotiator compares only their major versions.
	 */
	private Set mServerProtocols = new HashSet();
	private Set mServerProtocolMajorVersions = new HashSet();

	public DefaultProtocolNegotiator() {
		// Nothing to do 
	}

	/**
	 * @param serverProtocols
	 */
	public DefaultProtocolNegotiator(Set serverProtocols) {
		setServerProtocols(serverProtocols);
	}

	protected void setServerProtocols(Set serverProtocols) {
		DebugManager.getDefault().printTrace(
			"Obtained set of protocols supported by server: "
				+ ToString.set(serverProtocols));

		// Copies the input so that later changes to the caller's set do not affect negotiation.
		mServerProtocols = new HashSet(serverProtocols);

		Iterator i = mServerProtocols.iterator();
		while (i.hasNext()) {
			String protocolName = (String) i.next();
			// Every server name must contain a dot, otherwise substring throws.
			String majorVersion =
				protocolName.substring(0, protocolName.indexOf('.'));
			// Major versions are added to the existing set and never cleared, so calling this
			// again accumulates them.
			mServerProtocolMajorVersions.add(majorVersion);
		}
	}

	/**
	 * Client order sets the preference: the first client protocol whose major version the server
	 * has wins; no match returns null.
	 */
	public Protocol negotiate(List clientProtocols) {
		// The set is created at construction and never null, so with no server protocols this
		// check passes and the loop finds no match.
		if (mServerProtocolMajorVersions == null) {
			return null;
		}

		Iterator i = clientProtocols.iterator();
		while (i.hasNext()) {
			Protocol nextClientProtocol = (Protocol) i.next();
			if (mServerProtocolMajorVersions
				.contains(nextClientProtocol.getMajorVersion())) {

				return nextClientProtocol;
			}

		}

		return null;
	}
}
