/*
 * Part of the PACS web server stand-in (stubs/pacsserver), which stands in for the PACS web server
 * the viewer logs in to; that server is outside code that can't be had. This file serves one
 * service object over the project's Burlap protocol classes, as the viewer's
 * com.syrobex.lib.burlap client expects.
 */
package pacsserver;

import com.caucho.burlap.server.BurlapSkeleton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.syrobex.lib.burlap.io.BurlapInput;
import com.syrobex.lib.burlap.io.BurlapOutput;
import com.syrobex.lib.serialization.protocol.Protocol;
import com.syrobex.lib.serialization.protocol.negotiation.ProtocolNegotiationProtocol1;
import com.syrobex.lib.serialization.protocol.negotiation.ProtocolProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Answers POSTs of gzip Burlap calls: with protocol=ProtocolNegotiationProtocol1.0 the names of
 * the protocols offered, otherwise the call on the service in the protocol named by the request.
 */
final class BurlapServiceHandler implements HttpHandler {

    /** The user named by the request being served. */
    static final ThreadLocal USER = new ThreadLocal();

    private final Object mService;
    private final Protocol[] mProtocols;

    BurlapServiceHandler(Object service, Protocol[] protocols) {
        mService = service;
        mProtocols = protocols;
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String name = parameter(exchange.getRequestURI().getRawQuery(), "protocol");
            Protocol protocol = ProtocolNegotiationProtocol1.getInstance();
            BurlapSkeleton skeleton;
            if (protocol.getName().equals(name)) {
                final Set offered = new HashSet();
                for (int i = 0; i < mProtocols.length; i++) {
                    offered.add(mProtocols[i].getName());
                }
                skeleton = new BurlapSkeleton(new ProtocolProvider() {
                    public Set getProtocols() {
                        return offered;
                    }
                }, ProtocolProvider.class);
            } else {
                protocol = null;
                for (int i = 0; i < mProtocols.length && protocol == null; i++) {
                    if (mProtocols[i].getName().equals(name)) {
                        protocol = mProtocols[i];
                    }
                }
                skeleton = new BurlapSkeleton(mService, protocol.getServiceClass());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            USER.set(parameter(exchange.getRequestURI().getRawQuery(), "username"));
            try {
                skeleton.invoke(new BurlapInput(new GZIPInputStream(exchange.getRequestBody()), protocol),
                        new BurlapOutput(new GZIPOutputStream(body), protocol));
            } catch (Exception e) {
                throw new IOException(e);
            } finally {
                USER.remove();
            }
            exchange.sendResponseHeaders(200, body.size());
            exchange.getResponseBody().write(body.toByteArray());
        } finally {
            exchange.close();
        }
    }

    /** The value of a query parameter, or null. */
    static String parameter(String query, String name) throws IOException {
        if (query == null) {
            return null;
        }
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0 && pairs[i].substring(0, eq).equals(name)) {
                return java.net.URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }
}
