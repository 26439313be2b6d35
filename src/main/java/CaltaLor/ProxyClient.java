package CaltaLor;

import SolneRix.SolneRixConnectException;
import SolneRix.SolneRixException;
import SolneRix.SolneRixTimeoutException;
import SolneRix.ProxyReplyMessage;
import SolneRix.ProxyRequestMessage;

import GalmeVik.WaveletSocket;

import LandeNor.DebugManager;

import StringUtilities.StringCheck;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * ProxyClient allows an application to connect to a wavelet server via
 * a proxy server instead of a direct TCP connection. The <code>InputStream</code>
 * and <code>OutputStream</code> returned by this class can be used in
 * a <code>WaveletClient</code> object the same way as if the
 * <code>WaveletClient</code> were talking directly to a wavelet server.
 */
public class ProxyClient
{
	//-------------------------------------------------------------------------
	// constructor
	//-------------------------------------------------------------------------

	/**
	 * Class constructor.
	 *
	 * @param connectionParameters
	 * A CaltaLor.WaveletConnectionParameters object specifying
	 * the connection method (proxy or direct), proxy address, destination
	 * address, etc.
	 *
	 * @see WaveletConnectionParameters
	 *
	 */
	public ProxyClient (WaveletConnectionParameters connectionParameters)
	{
		// A copy is taken so that the fallback in connect, which sets useProxy on these
		// parameters, does not change the caller's object.
		mConnectionParameters = new WaveletConnectionParameters (connectionParameters);

		// The copy is made before the check, so a blank destination host fails here rather than
		// later at connect time.
		if (StringCheck.isStringBlank (connectionParameters.getDestinationHost ()))
		{
			throw new IllegalArgumentException ("WaveletConnectionParameters must " +
				"specify destination host.");
		}
	}

	//-------------------------------------------------------------------------
	// public methods
	//-------------------------------------------------------------------------

	/**
	 * Set the socket read timeout (SO_TIMEOUT socket option.)
	 * No timeout is set if this value is 0 (the default value.)
	 * @param timeout The socket read timeout in milliseconds.
	 * @see #getReadTimeout
	 *
	 */
	public void setReadTimeout (final int timeout)
	{
		mReadTimeout = timeout;
	}

	/**
	 * Get the socket read timeout (SO_TIMEOUT socket option)
	 * @return The timeout period in milliseconds
	 * @see #setReadTimeout
	 */
	public int getReadTimeout ()
	{
		return mReadTimeout;
	}

	/** Connect to the wavelet server. This method takes the proxy and destination settings,
	 * defined when this ProxyClient object was created, and connects to the wavelet server.
	 * @throws SolneRixException
	 */
	public void connect ()
	throws SolneRixException
	{
		Socket proxySocket;

		if (mConnectionParameters.useProxy ())
		{
			// Explicit setting to use proxy.
			// No "fall back" mechanism (first argument is true)
			proxySocket = connectToProxy ();
			connectToDestination (true, proxySocket);
		}
		else
		{
			// This ProxyClient might have been configured with proxy
			// settings but with useProxy set to false. If there was an
			// error connecting directly, then we re-try via a proxy.
			boolean proxySet = StringCheck.isStringEmpty (mConnectionParameters.getProxyHost ());
			proxySocket = null;

			// A false result only happens when a proxy host is set; the direct attempt then failed
			// quietly and the proxy path is tried once.
			if (connectToDestination (proxySet, proxySocket) == false)
			{
				// We now know that the "fall back" mechanism allows us to re-try
				// connecting using a proxy.
				DebugManager.getDefault ().printTrace ("Failed connection " + mConnectionParameters);
				// This flips useProxy on the stored parameters, so later connects on this object
				// go through the proxy, and the error text in connectToDestination reports the
				// proxy case.
				mConnectionParameters.setUseProxy (true);
				DebugManager.getDefault ().printTrace ("Re-trying with " + mConnectionParameters);
				proxySocket = connectToProxy ();

				// Last attempt - turn off fall back.
				connectToDestination (true, proxySocket);
			}
			// else, system was connected using direct connection
		}

		// Reaching here means mSocket was set by a successful getSocket; every failure path either
		// threw or went to the proxy retry.
		try
		{
			mInputStream = mSocket.getInputStream ();
			mOutputStream = mSocket.getOutputStream ();
		}
		catch (IOException e)
		{
			throw new SolneRixConnectException ("Socket error connecting to wavelet server",
				mConnectionParameters.getDestinationHost (),
				mConnectionParameters.getDestinationPort (),
				e);
		}
	}

	/**
	 * Returns true on success. On failure it closes the proxy socket, if any, and throws when
	 * doThrowExceptions is true; otherwise it returns false.
	 */
	private boolean connectToDestination (boolean doThrowExceptions, Socket proxySocket)
	throws SolneRixConnectException
	{
		final String destinationHost = mConnectionParameters.getDestinationHost ();
		final int destinationPort = mConnectionParameters.getDestinationPort ();

		try
		{
			// When proxySocket is non-null, getSocket is given the already negotiated proxy
			// connection for the destination, with SSL as configured.
			mSocket = WaveletSocket.getSocket (proxySocket,
				mConnectionParameters.useSsl (), destinationHost, destinationPort,
				mConnectionParameters.getTimeout (),
				mReadTimeout);

			boolean success = true;
			return success;
		}
		catch (SocketTimeoutException e)
		{
			// A timeout is checked before the general IOException, so it is reported as
			// SolneRixTimeoutException.
			closeSocketNoThrow (proxySocket);

			if (doThrowExceptions)
			{
				throw new SolneRixTimeoutException (
					destinationHost, destinationPort, e);
			}
		}
		catch (IOException e)
		{
			closeSocketNoThrow (proxySocket);

			if (doThrowExceptions)
			{
				String details;

				if (mConnectionParameters.useProxy ())
				{
					details = "Error connecting to wavelet server via proxy";
				}
				else
				{
					details = "Error connecting directly to wavelet server";
				}

				throw new SolneRixConnectException (details, destinationHost, destinationPort, e);
			}
		}

		boolean success = false;
		return success;
	}

	/**
	 * A null socket is ignored and close failures are only logged, so this is usable on every
	 * cleanup path.
	 */
	private void closeSocketNoThrow (Socket socket)
	{
		if (socket == null)
		{
			// Nothing to do
			return;
		}

		try
		{
			socket.close ();
		}
		catch (IOException ioe)
		{
			DebugManager.getDefault ().printException (
				"Ignoring socket close failure", ioe);
		}
	}

	private Socket connectToProxy ()
	throws SolneRixException
	{
		final String proxyHost = mConnectionParameters.getProxyHost ();
		final int proxyPort = mConnectionParameters.getProxyPort ();

		Socket proxySocket = null;

		try
		{
			// The proxy connection is plain (no SSL) and has no tunnel socket; SSL, if used,
			// applies to the destination connection.
			proxySocket = WaveletSocket.getSocket (
				null, false,
				proxyHost, proxyPort,
				mConnectionParameters.getTimeout (),
				mReadTimeout);

			// The handshake runs on the fresh socket before it is returned, so callers only
			// receive a proxy that accepted the request.
			setupProxy (proxySocket);

			// getSocket didn't throw an exception - we're connected
			// to the proxy.
			return proxySocket;
		}
		catch (SocketTimeoutException e)
		{
			closeSocketNoThrow (proxySocket);
			throw new SolneRixTimeoutException (proxyHost, proxyPort, e);
		}
		catch (IOException e)
		{
			closeSocketNoThrow (proxySocket);
			throw new SolneRixConnectException ("Error connecting to proxy",
				proxyHost, proxyPort, e);
		}
		catch (SolneRixException e)
		{
			// Protocol errors from the handshake are rethrown unchanged, after the socket is
			// closed so it does not leak.
			closeSocketNoThrow (proxySocket);
			throw e;
		}
	}

	/**
	 * Close the socket to the wavelet server. This shuts down the wavelet server
	 * connection if it is still open.
	 */
	public void close ()
	{
		closeSocketNoThrow (mSocket);
	}

	/**
	 * Get the local address that the socket connects from.
	 * @return The local host address.
	 */
	public String getLocalAddress ()
	{
		// This needs a connected socket; before connect succeeds mSocket is null.
		InetAddress address = mSocket.getLocalAddress ();

		// Don't send back the loopback address if it can be avoided.
		if (address.isLoopbackAddress ())
		{
			try
			{
				// If the local host name cannot be resolved, the loopback address is kept.
				address = InetAddress.getLocalHost ();
			}
			catch (UnknownHostException uhe)
			{
			}
			// Return host address if we got it.
			// Otherwise, just return the loopback address.
		}

		return address.getHostAddress ();
	}

	private void setupProxy (Socket socket)
	throws IOException, SolneRixException
	{
		makeProxyRequest (socket);

		// Collect the reply...
		ProxyReplyMessage reply = receiveProxyReply (socket);

		// Only status 1 counts as accepted; any other status fails the connect and reports the
		// proxy's description.
		if (reply.getStatus () != 1)
		{
			throw new SolneRixConnectException ("Proxy request rejected: " + reply.getDescription(),
				mConnectionParameters.getDestinationHost (),
				mConnectionParameters.getDestinationPort (),
				null);
		}
	}

	// Handshake with the proxy to establish a connection.
	private void makeProxyRequest (Socket proxySocket)
	throws IOException, SolneRixException
	{
		DataOutputStream outputStream = new DataOutputStream (proxySocket.getOutputStream ());
		String clientId;
		String clientIdOption = mConnectionParameters.getClientId ();

		if (clientIdOption == null)
		{
			// A missing client id is sent as "Unknown", so the request never carries null.
			clientId = "Unknown";
		}
		else
		{
			clientId = clientIdOption;
		}

		ProxyRequestMessage request = new ProxyRequestMessage (clientId,
			mConnectionParameters.getDestinationHost (),
			mConnectionParameters.getDestinationPort ());

		try
		{
			// The 16-bit message code goes first so the proxy can tell which message body follows.
			outputStream.writeShort (request.getCode ());
			request.write (outputStream);
		}
		catch (IOException ioe)
		{
			throw new SolneRixConnectException ("Protocol error with proxy server",
				mConnectionParameters.getProxyHost (),
				mConnectionParameters.getProxyPort (),
				ioe);
		}
	}

	private ProxyReplyMessage receiveProxyReply (Socket proxySocket)
	throws IOException, SolneRixException
	{
		DataInputStream inputStream = new DataInputStream (proxySocket.getInputStream ());
		ProxyReplyMessage reply = new ProxyReplyMessage ();
		int messageCode;

		try
		{
			// The code is read unsigned, so it lies in 0 to 65535 and compares directly with
			// reply.getCode.
			messageCode = inputStream.readUnsignedShort ();
		}
		catch (IOException ioe)
		{
			throw new SolneRixConnectException ("Protocol error setting up proxy connection",
				mConnectionParameters.getProxyHost (),
				mConnectionParameters.getProxyPort (),
				ioe);
		}

		// The server must answer with a proxy reply message.
		if (messageCode != reply.getCode ())
		{
			throw new SolneRixConnectException (
				"Protocol error setting up proxy connection: expected proxy reply message (code " + reply.getCode () + "), got " + messageCode,
				mConnectionParameters.getProxyHost (),
				mConnectionParameters.getProxyPort (),
				null);
		}

		reply.read (inputStream);
		return reply;
	}

	public InputStream getInputStream ()
	{
		return mInputStream;
	}

	public OutputStream getOutputStream ()
	{
		return mOutputStream;
	}

	public WaveletConnectionParameters getConnectionParameters ()
	{
		return mConnectionParameters;
	}

	//-------------------------------------------------------------------------
	// private members
	//-------------------------------------------------------------------------

	private WaveletConnectionParameters mConnectionParameters;
	private int mReadTimeout = 0;
	private Socket mSocket = null;
	private InputStream mInputStream;
	private OutputStream mOutputStream;

	private static final boolean THROW_EXCEPTION = true;
}
