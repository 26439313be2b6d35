package GalmeVik;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class provides static methods to get, and optionally secure, socket connections and server sockets.
 */
public class WaveletSocket {

    /**
     * Every secure socket and server socket made here is limited to this one cipher suite. Both
     * ends must enable the same suite or the handshake fails.
     */
    private static final String SSL_CIPHER = "SSL_DH_anon_WITH_RC4_128_MD5";

    //~ Methods ----------------------------------------------------------------
    public static Socket getSocket(final boolean secure, final String host, final int port, final int timeout)
            throws IOException {
        // No existing socket is passed, and the read timeout is 0, so reads block without limit.
        return getSocket(null, secure, host, port, timeout, 0);
    }

    /**
     * Returns a connected socket, optionally secured. If a socket is given, it is layered over (secure) or
     * returned as is (not secure); otherwise a new socket is connected to the host and port.
     *
     * @param socket existing socket, or null to create a new one
     * @param secure whether to use SSL
     * @param host host to connect to
     * @param port port to connect to
     * @param connectTimeout connect timeout in milliseconds
     * @param readTimeout read timeout in milliseconds
     *
     * @return the socket
     *
     * @throws IOException
     */
    public static Socket getSocket(final Socket socket, final boolean secure, final String host, final int port,
                                   final int connectTimeout, final int readTimeout) throws IOException {
        Socket sock = null;

        // Create the Secure socket, else use standard non-secure socket
        if (secure) {
            // Create the default socket factory
            final SSLSocketFactory sf = (SSLSocketFactory) SSLSocketFactory.getDefault();
            SSLSocket sslSocket = null;
            if (socket == null) {
                sslSocket = (SSLSocket) sf.createSocket();
                // The read timeout is set before connecting so it covers every read. The connect
                // timeout bounds only the connect, and 0 means no limit.
                sslSocket.setSoTimeout(readTimeout);
                sslSocket.connect(new InetSocketAddress(host, port), connectTimeout);
            } else {
                // The SSL socket is layered over the given socket with autoClose true, so closing
                // it also closes the underlying socket. No timeouts are set here; the given socket
                // keeps its own.
                sslSocket = (SSLSocket) sf.createSocket(socket, host, port, true);
            }
            // The suite must be restricted before the handshake, because suites only take effect
            // during negotiation.
            sslSocket.setEnabledCipherSuites(new String[]{SSL_CIPHER});
            // The handshake is forced here so that failures surface as an IOException from this
            // method, not on the first read or write.
            sslSocket.startHandshake();
            sock = sslSocket;
        } else {
            // An existing plain socket is returned unchanged: host, port and both timeouts are
            // ignored.
            sock = socket == null ? new Socket() : socket;
            if (socket == null) {
                sock.setSoTimeout(readTimeout);
                sock.connect(new InetSocketAddress(host, port), connectTimeout);
            }
        }
        return sock;
    }

    /**
     * Constructs a secure/ordinary server socket running on the port number provided.
     *
     * @param secure whether to use SSL
     * @param port port to listen on
     *
     * @return the server socket
     *
     * @throws IOException
     */
    public static ServerSocket getServerSocket(final boolean secure, final int port) throws IOException {
        ServerSocket serverSocket = null;

        // create new secure socket, otherwise create regular server socket if ssl is disabled
        if (secure) {
            // Create the default server socket factory
            final SSLServerSocketFactory sf = (SSLServerSocketFactory) SSLServerSocketFactory.getDefault();
            // Create the server socket on the port provided
            final SSLServerSocket sslServerSocket = (SSLServerSocket) sf.createServerSocket(port);
            // Clients must enable the same single suite to connect to this server socket.
            sslServerSocket.setEnabledCipherSuites(new String[]{SSL_CIPHER});
            serverSocket = sslServerSocket;
        } else {
            serverSocket = new ServerSocket(port);
        }
        return serverSocket;
    }
}
