package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import pacsserver.PacsServer;

/**
 * Jobs of the login mode run from a session that logged in to the PACS web server stand-in as the
 * viewer's start does (SessionConnectionHandler, not interactive); needs a display, e.g. Xvfb.
 */
public class LoginModeJobsTest
{
    private PacsServer server;
    private ViewerSession session;

    @Before
    public void start() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        server = PacsSite.start();
    }

    /** Logs in as a start with these arguments does (not interactive), and runs their request. */
    private void login(String[] request) throws Exception
    {
        String[] args = new String[request.length + 3];
        args[0] = "-baseURL:" + PacsSite.baseUrl(server);
        args[1] = "-user:" + PacsSite.USER;
        args[2] = "-password:" + PacsSite.PASSWORD;
        System.arraycopy(request, 0, args, 3, request.length);
        SessionConnectionHandler handler = new SessionConnectionHandler(new ArgumentParser(args), false, true, null, null);
        handler.login();
        session = handler.session;
    }

    @After
    public void stop() throws Exception
    {
        if (server != null) {
            server.stop();
        }
    }

    /** -patientId: with -accessionNum: finds the order's series, locates them and streams their headers. */
    @Test
    public void orderFromTheCommandLineOpensItsStreamedSeries() throws Exception
    {
        login(new String[] {"-patientId:PID1", "-accessionNum:ACC1"});
        DicomSeries series = null;
        for (int i = 0; i < 100 && (series == null || !series.hasReader()); i++) {
            Thread.sleep(100);
            series = session.stateTracker.getSeries("1.2.3.1.2");
        }
        assertNotNull(series);
        assertTrue(series.hasReader());
        assertEquals(2, series.getNumberOfImages());
        assertEquals(null, session.stateTracker.getSeries("1.2.3.2.1"));
    }
}
