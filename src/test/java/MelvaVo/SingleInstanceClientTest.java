package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A second start hands its command line, one argument a line, to the viewer already listening on
 * the loopback port 5030 (here a socket standing in for MultipleInvocationsServer).
 */
public class SingleInstanceClientTest
{
    @Test
    public void commandLineIsHandedToTheRunningViewer() throws Exception
    {
        final List received = new ArrayList();
        // The socket has a backlog of 1 and is bound to loopback only; the test errors out if port
        // 5030 is already taken.
        final ServerSocket server = new ServerSocket(5030, 1, InetAddress.getByName("127.0.0.1"));
        Thread viewer = new Thread()
        {
            public void run()
            {
                try
                {
                    Socket socket = server.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String line;
                    // readLine returns null only once the client closes or shuts down its output,
                    // so the reply is written after the whole command line is read.
                    while ((line = in.readLine()) != null)
                    {
                        received.add(line);
                    }
                    Writer out = new OutputStreamWriter(socket.getOutputStream());
                    out.write("done\n");
                    out.close();
                }
                catch (Exception e)
                {
                    // An exception is recorded as an extra line, so it shows up as a size mismatch
                    // in the main thread instead of being lost in this thread.
                    received.add(e.toString());
                }
            }
        };
        viewer.start();
        try
        {
            assertTrue(new SingleInstanceClient().sendToExistingViewer(new String[] { "-patientId:P1", "-accessionNum:A1" }));
            // The wait for the reader thread is bounded at 5 seconds.
            viewer.join(5000);
        }
        finally
        {
            // Closing in finally frees port 5030, so the second test finds no listener.
            server.close();
        }
        assertEquals(2, received.size());
        // Arguments keep their order: the second argument is the second line.
        assertEquals("-accessionNum:A1", received.get(1));
    }

    @Test
    public void noRunningViewerMeansStartNormally()
    {
        assertFalse(new SingleInstanceClient().sendToExistingViewer(new String[] { "-show" }));
    }
}
