/*
 * Each test starts a JDK HttpServer on loopback with an operating-system-chosen port, sends one
 * message through a sender pointed at that server, then waits up to ten seconds for the recorded
 * request. The handler records every request as its path, a "?", and its body, and answers "OK".
 * The test thread reads these records from a blocking queue that the server thread fills. The
 * server is stopped after each test.
 */
package Notification;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import Auditing.RemoteAuditSender;
import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.audit.AuditAction;

/** The notification and audit senders post what they are given to their servlet on loopback. */
public class RemoteSendersTest {
    private HttpServer server;
    /**
     * Filled by the server's handler thread and polled by the test thread; the blocking poll lets
     * the test wait for a post that may arrive after the send call returns.
     */
    private final BlockingQueue received = new LinkedBlockingQueue();
    private URL base;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the operating system for a free port; the actual port is read back below to
        // build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            // ISO-8859-1 maps each byte to one character, so any body bytes survive. Joining path,
            // "?" and body lets a POST be checked like a query string, e.g.
            // "/Notification/Notification.NotifierServlet?description=...".
            received.add(exchange.getRequestURI().getPath() + "?" + new String(in.readAllBytes(), "ISO-8859-1"));
            byte[] ok = "OK".getBytes();
            // The declared length must match the two bytes of "OK" written next.
            exchange.sendResponseHeaders(200, ok.length);
            OutputStream out = exchange.getResponseBody();
            out.write(ok);
            out.close();
        });
        server.start();
        base = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        // Waits at most one second for exchanges still in progress before shutting down.
        server.stop(1);
    }

    @Test
    public void notificationReachesServer() throws Exception {
        Notifier notifier = Notifier.createRemoteNotifier("Viewer", "pacs-1", "app-2", base);
        notifier.notifyMinor("disk almost full", NotificationType.FILE_IO, "N42");
        // poll returns null after the timeout, and the startsWith call on null then throws, so a
        // post that never arrives fails the test.
        String post = (String) received.poll(10, TimeUnit.SECONDS);
        assertTrue(post, post.startsWith("/Notification/Notification.NotifierServlet?"));
        // The body is form-encoded, so the spaces of "disk almost full" appear as "+".
        assertTrue(post, post.contains("description=disk+almost+full"));
        assertTrue(post, post.contains("notificationid=N42"));
        assertTrue(post, post.contains("applicationversion=app-2"));
        notifier.close();
    }

    @Test
    public void auditMessageReachesServer() throws Exception {
        // The audit sender is handed a null notifier; only its post to the server is checked here.
        RemoteAuditSender sender = RemoteAuditSender.createRemoteAuditSender(base, Notifier.createNullNotifier());
        sender.sendByUsernameAndSeries("alice", "1.2.3.4", AuditAction.MOVE_ACTION);
        String post = (String) received.poll(10, TimeUnit.SECONDS);
        assertTrue(post, post.contains("alice"));
        assertTrue(post, post.contains("1.2.3.4"));
        assertTrue(post, post.contains("MOVE"));
        sender.close();
    }
}
