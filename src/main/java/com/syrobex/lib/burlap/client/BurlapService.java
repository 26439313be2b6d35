package com.syrobex.lib.burlap.client;

import com.caucho.burlap.client.BurlapProxyFactory;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.protocol.Protocol;

import java.net.MalformedURLException;

public class BurlapService implements Service
{
	private final Protocol mProtocol;
	private final String mUrl;

	/**
	 * Creates a new <code>BurlapService</code> with the given
	 * <code>Protocol</code> for the given url.
	 * 
	 * @param protocol
	 *            The protocol the service uses
	 * @param url
	 *            The url representing the service
	 */
	public BurlapService(Protocol protocol, String url)
	{
		super();

		mProtocol = protocol;
		mUrl = url;
	}

	/** {@inheritDoc} */
	public Protocol getProtocol()
	{
		return mProtocol;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws CommunicationException
	 *             This is thrown when an error occurs creating the service.
	 */
	public Object createProxy() throws CommunicationException
	{
		Object result = null;

		try
		{
			BurlapProxyFactory proxyFactory = new GZipBurlapProxyFactory(mProtocol);

			// A fresh factory is built per call, so every proxy decodes with this service's
			// protocol.
			result = proxyFactory.create(mProtocol.getServiceClass(), mUrl);
		}
		catch (MalformedURLException mue)
		{
			// Only a malformed URL is wrapped here; transport errors surface later, when proxy
			// methods are invoked.
			throw new CommunicationException(mue);
		}

		return result;
	}
}
