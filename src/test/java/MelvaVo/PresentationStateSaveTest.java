package MelvaVo;

import static org.junit.Assert.assertEquals;

import com.archimed.dicom.DicomObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File > Save Presentation State of a viewer window showing a study of a CD (see
 * {@link OpenStudyTest#openStudy}) uploads the presentation state of the shown series to the PACS
 * upload servlet, here a loopback HTTP server that answers as the servlet does (201, the count).
 */
public class PresentationStateSaveTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theShownSeriesStateIsUploaded() throws Exception
    {
        Assume.assumeTrue(new File("/usr/bin/dcmmkdir").canExecute());
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final List received = new ArrayList();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                ZipInputStream zip = new ZipInputStream(exchange.getRequestBody());
                List objects = new ArrayList();
                try {
                    while (zip.getNextEntry() != null) {
                        DicomObject object = new DicomObject();
                        object.read(new ByteArrayInputStream(zip.readAllBytes()));
                        objects.add(object);
                    }
                } catch (Exception e) {
                    throw new java.io.IOException(e);
                }
                byte[] body = String.valueOf(objects.size()).getBytes();
                exchange.sendResponseHeaders(201, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
                received.addAll(objects);
            }
        });
        server.start();
        try {
            final ViewerWindow window = OpenStudyTest.openStudy(folder.getRoot(), "presentation-state-test", null);
            window.session.serverUrl = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            final JMenuItem[] save = new JMenuItem[1];
            for (int i = 0; i < 100 && (save[0] == null || !save[0].isEnabled()); i++) {
                Thread.sleep(50);
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        JMenu file = window.getJMenuBar().getMenu(0);
                        for (int k = 0; k < file.getItemCount(); k++) {
                            save[0] = file.getItem(k) instanceof ToolMenuItem && "save-presentation".equals(file.getItem(k).getActionCommand()) ? file.getItem(k) : save[0];
                        }
                    }
                });
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    save[0].doClick();
                }
            });
            for (int i = 0; i < 100 && received.isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals(1, received.size());
            DicomObject state = (DicomObject) received.get(0);
            assertEquals("1.2.840.10008.5.1.4.1.1.11.1", state.getS(62));
            assertEquals("1.2.826.0.1.3680043.2.1.4", state.getS(425));
        } finally {
            server.stop(0);
        }
    }
}
