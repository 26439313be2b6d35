package com.syrobex.lib.burlap.client;

import ObdaTra.UriBuilder;

import StringUtilities.StringCheck;

import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.lib.serialization.protocol.Protocol;
import com.syrobex.lib.serialization.protocol.negotiation.ProtocolNegotiator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is a single pattern class which services can use to create
 * <code>BurlapService</code> objects.
 */
public class BurlapServiceFactory
{
	/**
	 * Negotiators keyed by base URL, without user, session or extra parameters, so one negotiation
	 * per server path is reused across users. Synchronized map; each get and put is locked.
	 */
	private Map mProtocolNegotiators = Collections.synchronizedMap(new HashMap());

	private static final BurlapServiceFactory mInstance = new BurlapServiceFactory();

	/**
	 * Retrieves the single instance of this class.
	 * 
	 * @return The single instance of this class
	 */
	public static final BurlapServiceFactory getInstance()
	{
		return mInstance;
	}

	/**
	 * Creates a new <code>BurlapServiceFactory</code>. This is private to
	 * enforce the single pattern.
	 */
	private BurlapServiceFactory()
	{

	}

	/**
	 * Creates a new <code>Service</code> object of the appropriate type for the
	 * calling peer.
	 * 
	 * @param protocol
	 *            The base url for the service
	 * @param servicePath
	 *            The specific path for the service
	 * @param username
	 *            The user name making the request
	 * @param sessionId
	 *            The session id for this request if it has been made.
	 * @param extraParams
	 *            Optional extra parameters to be put on the end of the URL
	 * @param protocols
	 *            The client protocols which the caller supports, ordered by
	 *            priority.
	 * @return The newly created <code>Service</code> object.
	 * @throws UnsupportedProtocolException
	 *             Thrown if there is no negotiated protocol which can be
	 *             established with the server.
	 * @throws ServiceException
	 *             Thrown if there is any sort of other error while establishing
	 *             a service.
	 */
	public Service createService(String protocol, String servicePath, String username,
		String sessionId, Map extraParams, List protocols) throws UnsupportedProtocolException,
		ServiceException
	{
		String baseUrl = null;
		String requestUrl = null;
		Service result = null;

		// Create a builder with initial scheme, host, port, etc. as well
		// as the path
		UriBuilder urlBuilder = new UriBuilder(protocol, servicePath);

		// Save off the URI for matching during protocol negotiation
		// lookups.
		baseUrl = urlBuilder.getUrl().toExternalForm();

		// Add parameters for all subsequent requests
		urlBuilder.addParameter("username", username);
		urlBuilder.addParameter("sessionId", sessionId);

		// If there are extra parameters, add them here
		if (extraParams != null)
		{
			String paramName = null;

			for (Iterator iter = extraParams.keySet().iterator(); iter.hasNext();)
			{
				paramName = (String) iter.next();

				// Empty names are skipped; the key cast assumes string keys, so another key type
				// throws ClassCastException.
				if (!StringCheck.isStringEmpty(paramName))
				{
					urlBuilder.addParameter(paramName, extraParams.get(paramName));
				}
			}
		}

		// The negotiation URL carries the user, session and extra parameters but not the protocol
		// parameter, which is only known afterwards.
		requestUrl = urlBuilder.getUrl().toExternalForm();

		Protocol protocolResult = negotiateProtocol(baseUrl, requestUrl, protocols);

		// if no protocol was negotiated throw protocol exception
		if (protocolResult == null)
		{
			// protocols must not be null here, or toString throws NullPointerException instead.
			throw new UnsupportedProtocolException(protocols.toString());
		}

		// add the established protocol to the required parameters.
		urlBuilder.addParameter("protocol", protocolResult.getName());

		// Create the final URI and return the service
		result = new BurlapService(protocolResult, urlBuilder.getUrl().toExternalForm());

		return result;
	}

	/**
	 * Creates a new <code>Service</code> object of the appropriate type for the
	 * calling peer.
	 * 
	 * @param protocol
	 *            The base url for the service
	 * @param servicePath
	 *            The specific path for the service
	 * @param username
	 *            The user name making the request
	 * @param sessionId
	 *            The session id for this request if it has been made.
	 * @param protocols
	 *            The client protocols which the caller supports, ordered by
	 *            priority.
	 * @return The newly created <code>Service</code> object.
	 * @throws CommunicationException
	 *             Thrown if there is any sort of error while communicating with
	 *             the server.
	 * @throws UnsupportedProtocolException
	 *             Thrown if there is no negotiated protocol which can be
	 *             established with the server.
	 * @throws ServiceException
	 *             Thrown if there is any sort of other error while establishing
	 *             a service.
	 */
	public Service createService(String protocol, String servicePath, String username,
		String sessionId, List protocols) throws CommunicationException,
		UnsupportedProtocolException, ServiceException
	{
		return createService(protocol, servicePath, username, sessionId, null, protocols);
	}

	/**
	 * Negotiates a protocol for use by the client and server.
	 * 
	 * @param protocolBaseUrl
	 *            The base url of the server used as the key for protocol
	 *            negotiators
	 * @param protocolNegotiationUrl
	 *            The url to call on the server to perform protocol negotiation
	 * @param protocols
	 *            The list of client protocols for the negotiator to select
	 *            from.
	 * @return The negotiated protocol, or <code>null</code> if none could be
	 *         agreed on.
	 * @throws CommunicationException
	 *             Thrown if an error occurs while communicating with the
	 *             server.
	 * @throws ServiceException
	 *             Thrown if there is any sort of other error while establishing
	 *             a service.
	 */
	private Protocol negotiateProtocol(String protocolBaseUrl, String protocolNegotiationUrl,
		List protocols) throws CommunicationException, ServiceException
	{
		Protocol result = null;
		ProtocolNegotiator protocolNegotiator = (ProtocolNegotiator) mProtocolNegotiators
			.get(protocolBaseUrl);

		// If we haven't created a protocol negotiator for this URL yet, create
		// one now.
		if (protocolNegotiator == null)
		{
			// The constructor contacts the server immediately; if it throws, nothing is cached and
			// the next call retries.
			protocolNegotiator = new BurlapProtocolNegotiator(protocolNegotiationUrl);

			// Check and insert are not atomic, so concurrent first calls for one URL may each
			// contact the server.
			mProtocolNegotiators.put(protocolBaseUrl, protocolNegotiator);
		}

		// Server protocols are fetched once per negotiator, while the client list is matched fresh
		// on every call.
		result = protocolNegotiator.negotiate(protocols);

		return result;
	}
}
