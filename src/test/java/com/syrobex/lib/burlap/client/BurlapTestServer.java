/*
 * Runs a JDK HttpServer on a free loopback port that answers one path: each request body is
 * gunzipped, decoded as a Burlap call, dispatched through a BurlapSkeleton, and the gzipped reply
 * is sent back. A query naming the negotiation protocol routes the call to a skeleton that only
 * reports the offered protocol names; other requests go to the given service under the given
 * protocol. Construction starts the server, getBaseUrl gives the client its address, and stop
 * shuts it down.
 */
package com.syrobex.lib.burlap.client;

import com.caucho.burlap.server.BurlapSkeleton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syrobex.lib.burlap.io.BurlapInput;
import com.syrobex.lib.burlap.io.BurlapOutput;
import com.syrobex.lib.serialization.protocol.Protocol;
import com.syrobex.lib.serialization.protocol.negotiation.ProtocolNegotiationProtocol1;
import com.syrobex.lib.serialization.protocol.negotiation.ProtocolProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * For tests: serves a service interface on loopback with the Burlap library's server side
 * (BurlapSkeleton), gzip bodies and the protocol negotiation, as the project's client expects.
 */
public final class BurlapTestServer {

    /**
     * Created and started in the constructor; stop is the only later change to it.
     */
    private final HttpServer mServer;

    /**
     * @param offeredProtocols the protocol names the negotiation answers with
     */
    public BurlapTestServer(String path, final Set offeredProtocols, final Protocol protocol, final Object service)
            throws IOException {
        // Port 0 lets the system pick a free port, so parallel servers do not collide; getBaseUrl
        // reads back the port actually bound.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                // The negotiation call is recognized only by the substring "protocol=" followed by
                // the negotiation protocol's name in the query string.
                boolean negotiation = query.contains("protocol=" + ProtocolNegotiationProtocol1.getInstance().getName());
                Protocol used = negotiation ? ProtocolNegotiationProtocol1.getInstance() : protocol;
                // For negotiation the skeleton wraps an anonymous ProtocolProvider that returns
                // offeredProtocols as given; otherwise it wraps the service under the protocol's
                // service interface.
                BurlapSkeleton skeleton = negotiation ? new BurlapSkeleton(new ProtocolProvider() {
                    public Set getProtocols() {
                        return offeredProtocols;
                    }
                }, ProtocolProvider.class) : new BurlapSkeleton(service, protocol.getServiceClass());
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try {
                    // Input and output use the same protocol, so a reply is always written in the
                    // protocol the request was read with.
                    skeleton.invoke(new BurlapInput(new GZIPInputStream(exchange.getRequestBody()), used),
                            new BurlapOutput(new GZIPOutputStream(body), used));
                } catch (Exception e) {
                    // Wrapped because handle may only throw IOException.
                    throw new IOException(e);
                }
                // The reply is buffered first because sendResponseHeaders needs the body length
                // before any byte of the body is written.
                exchange.sendResponseHeaders(200, body.size());
                exchange.getResponseBody().write(body.toByteArray());
                exchange.close();
            }
        });
        mServer.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        mServer.stop(0);
    }
}
