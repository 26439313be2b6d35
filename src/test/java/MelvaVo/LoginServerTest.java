package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import UserXml.ErrorCode;
import UserXml.ErrorDetails;
import UserXml.ObjectFactory;
import UserXml.Root;
import UserXml.Status;
import UserXml.StatusCode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The login loads the user from the PACS login servlet (XmlDataServlet, action getUser); a test
 * server on loopback answers with the user document, or refuses a wrong password.
 */
public class LoginServerTest
{
    private HttpServer server;
    private URL baseUrl;

    @Before
    public void startServer() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/XmlDataServlet/XmlDataServlet.Execute", new HttpHandler()
        {
            public void handle(HttpExchange exchange)
            {
                try
                {
                    InputStream in = exchange.getRequestBody();
                    String body = new String(in.readAllBytes(), "UTF-8");
                    byte[] answer = answer(body.contains("password=secret"));
                    exchange.sendResponseHeaders(200, answer.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(answer);
                    out.close();
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.start();
        baseUrl = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    private static byte[] answer(boolean passwordRight) throws Exception
    {
        ObjectFactory factory = new ObjectFactory();
        Root root = factory.createRoot();
        Status status = factory.createStatus();
        ErrorDetails details = factory.createErrorDetails();
        if (passwordRight)
        {
            status.setStatusCode(StatusCode.OK);
            status.setErrorCode(ErrorCode.OK);
            details.setValue("");
            root.setUser(UserLoader.createBasicUser("alice"));
        }
        else
        {
            status.setStatusCode(StatusCode.ERROR);
            status.setErrorCode(ErrorCode.FAILED_AUTHENTICATION_PASSWORD);
            details.setValue("wrong password");
            details.setAuthFailureType("bad_password");
        }
        status.setDetails(details);
        root.setStatus(status);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        UserLoader.createMarshaller2().marshal(root, out);
        return out.toByteArray();
    }

    @Test
    public void rightPasswordLoadsTheUser()
    {
        UserLoader loader = new UserLoader();
        assertNotNull(loader.loadUser(baseUrl, "/XmlDataServlet/XmlDataServlet.Execute", "alice", null, "secret", "MelvaVo_test"));
        assertEquals(ResponseCode.OK, loader.loadStatus);
    }

    @Test
    public void wrongPasswordIsRefused()
    {
        UserLoader loader = new UserLoader();
        assertNull(loader.loadUser(baseUrl, "/XmlDataServlet/XmlDataServlet.Execute", "alice", null, "guess", "MelvaVo_test"));
        assertEquals(ResponseCode.INVALID_USERNAME_PASSWORD, loader.loadStatus);
    }
}
