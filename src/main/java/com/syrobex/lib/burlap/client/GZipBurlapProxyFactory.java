package com.syrobex.lib.burlap.client;

import com.caucho.burlap.client.BurlapProxyFactory;
import com.caucho.burlap.client.BurlapRuntimeException;
import com.caucho.burlap.io.AbstractBurlapInput;
import com.caucho.burlap.io.BurlapOutput;
import com.caucho.burlap.io.BurlapRemoteObject;
import com.syrobex.lib.burlap.io.BurlapInput;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.protocol.Protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This class is a subclass of <code>BurlapProxyFactory</code> which allows for
 * compressing the input and output available on the proxy.
 */
public class GZipBurlapProxyFactory extends BurlapProxyFactory
{
	private final Protocol mProtocol;

	/**
	 * Creates a new <code>GZipBurlapProxyFactory</code> object for the given
	 * <code>Protocol</code>.
	 * 
	 * @param protocol
	 *            The protocol to use the proxy for.
	 */
	public GZipBurlapProxyFactory(Protocol protocol)
	{
		mProtocol = protocol;
	}

	/** {@inheritDoc} */
	public Object create(final Class api, String url) throws MalformedURLException
	{
		Object result = null;
		// Create the normal proxy
		final Object burlapProxy = super.create(api, url);
		// wrap it so that transport errors can be expressed as an
		// communication error
		InvocationHandler handler = new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				try
				{
					// Delegates to the normal Burlap handler, passing the outer proxy through.
					return Proxy.getInvocationHandler(burlapProxy).invoke(proxy, method, args);
				}
				catch (BurlapRuntimeException e)
				{
					// Burlap transport failures are unchecked; converting them gives callers the
					// same CommunicationException used elsewhere. Other throwables pass unchanged.
					throw new CommunicationException(e);
				}
			}
		};
		// The wrapper also implements BurlapRemoteObject so it presents the same interfaces as a
		// plain Burlap proxy.
		result = Proxy.newProxyInstance(api.getClassLoader(), new Class[]
		{api, BurlapRemoteObject.class}, handler);
		return result;
	}

	/**
	 * Retrieves a <code>BurlapInput</code> object for the given
	 * <code>InputStream</code>. This returned object decompresses the given
	 * input stream.
	 * 
	 * @param inputStream
	 *            The stream to receive input from.
	 * @return The newly created <code>AbstractBurlapInput</code>.
	 */
	public AbstractBurlapInput getBurlapInput(InputStream inputStream)
	{
		AbstractBurlapInput result = null;

		try
		{
			// GZIPInputStream reads the gzip header in its constructor, so an uncompressed or
			// empty reply fails here as an IOException.
			result = new BurlapInput(new GZIPInputStream(inputStream), mProtocol);
		}
		catch (IOException ioe)
		{
			throw new BurlapRuntimeException("Unable to decompress input stream", ioe);
		}

		return result;
	}

	/**
	 * Retrieves a <code>BurlapOutput</code> object for the given
	 * <code>OutputStream</code>. This returned object compresses the given
	 * output stream.
	 * 
	 * @param outputStream
	 *            The stream to recieve output.
	 * @return The newly created <code>BurlapOutput</code>.
	 */
	public BurlapOutput getBurlapOutput(OutputStream outputStream)
	{
		BurlapOutput result = null;

		try
		{
			// GZIPOutputStream writes the gzip header at construction, so a write failure shows up
			// here.
			result = new com.syrobex.lib.burlap.io.BurlapOutput(new GZIPOutputStream(
				outputStream), mProtocol);
		}
		catch (IOException ioe)
		{
			throw new BurlapRuntimeException("Unable to compress output stream", ioe);
		}

		return result;
	}
}
