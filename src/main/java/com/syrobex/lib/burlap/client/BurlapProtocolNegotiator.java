package com.syrobex.lib.burlap.client;

import LandeNor.DebugManager;

import com.caucho.burlap.client.BurlapProxyFactory;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.negotiation.DefaultProtocolNegotiator;
import com.syrobex.lib.serialization.protocol.negotiation.ProtocolNegotiationProtocol1;
import com.syrobex.lib.serialization.protocol.negotiation.ProtocolProvider;

public class BurlapProtocolNegotiator extends DefaultProtocolNegotiator
{
	/**
	 * Creates a new <code>BurlapProtocolNegotiator</code> for the given url.
	 * Immediately connects to the server to obtain its supported protocols.
	 * 
	 * @param requestUrl
	 *            The url to extract the supported protocols from
	 * @throws CommunicationException
	 *             Thrown if an error occurred while trying to communicate with
	 *             the server.
	 * @throws ServiceException
	 *             Passed through from obtaining the server's protocols.
	 */
	public BurlapProtocolNegotiator(String requestUrl) throws CommunicationException,
		ServiceException
	{
		super();

		try
		{
			StringBuffer protocolBuffer = null;
			String protocolUrl = null;

			// First try to obtain the proxy and use it to negotiate the
			// protocol
			protocolBuffer = new StringBuffer().append(requestUrl).append("&protocol=");
			// The negotiation request names the negotiation protocol itself, so the server answers
			// in a format known before any protocol is agreed.
			protocolBuffer.append(ProtocolNegotiationProtocol1.getInstance().getName());
			protocolUrl = protocolBuffer.toString();

			DebugManager.getDefault().printTrace(
				new StringBuffer().append("Obtaining proxy for ").append(
					ProtocolNegotiationProtocol1.class.getName()).append(" at: ").append(
					protocolUrl).toString());

			// The negotiation proxy uses the same compressed transport as ordinary services,
			// decoded with the negotiation protocol.
			BurlapProxyFactory proxyFactory = new GZipBurlapProxyFactory(
				ProtocolNegotiationProtocol1.getInstance());

			ProtocolProvider provider = (ProtocolProvider) proxyFactory.create(
				ProtocolProvider.class, protocolUrl);

			// Retrieve the protocols from the proxy
			setServerProtocols(provider.getProtocols());
		}
		catch (ServiceException se)
		{
			// Pass this on through
			throw se;
		}
		catch (Throwable t)
		{
			DebugManager.getDefault().printException(
				new StringBuffer().append("Unable to instantiate ProtocolNegotiator for URL [")
					.append(requestUrl).append("].").toString(), t);

			// Every other failure, including malformed URLs and runtime errors, is reported as a
			// communication failure.
			throw new CommunicationException(t);
		}
	}
}
