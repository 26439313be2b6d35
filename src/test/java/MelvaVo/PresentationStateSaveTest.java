/*
 * Tests presentation states end to end: one test clicks the save item of a window opened on a CD
 * and checks what a loopback HTTP server receives, while two others write a state with writeState
 * onto a CD or into a PACS site folder, open its study and poll the selected view for the state's
 * window. Waits are up to 100 rounds of 50 ms, about five seconds, with Swing reads made through
 * invokeAndWait.
 */
package MelvaVo;

import static org.junit.Assert.assertEquals;

import com.archimed.dicom.DicomObject;
import com.archimed.dicom.tools.Sequences;
import com.syrobex.lib.dicomtools.FileMetaInformation;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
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

import pacsserver.PacsServer;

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
        // The test is skipped rather than failed where the dcmmkdir executable is absent or no
        // display is available.
        Assume.assumeTrue(new File("/usr/bin/dcmmkdir").canExecute());
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Filled from the server's handler thread and polled by the test thread.
        final List received = new ArrayList();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The request body is read as a zip in which each entry is one DICOM object;
                // readAllBytes stops at the end of the current entry.
                ZipInputStream zip = new ZipInputStream(exchange.getRequestBody());
                List objects = new ArrayList();
                try {
                    while (zip.getNextEntry() != null) {
                        DicomObject object = new DicomObject();
                        object.read(new ByteArrayInputStream(zip.readAllBytes()));
                        objects.add(object);
                    }
                } catch (Exception e) {
                    // A parse failure ends the exchange with an IOException and records nothing,
                    // so the test later fails with size 0.
                    throw new java.io.IOException(e);
                }
                byte[] body = String.valueOf(objects.size()).getBytes();
                // Status 201 with the count as the body, e.g. "1" with a length of one byte, as
                // the servlet answers.
                exchange.sendResponseHeaders(201, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
                // Objects are recorded only after the whole zip has parsed and the reply has been
                // sent.
                received.addAll(objects);
            }
        });
        server.start();
        try {
            final ViewerWindow window = OpenStudyTest.show(OpenStudyTest.openCd(folder.getRoot(), 1, "presentation-state-test"));
            // Repoints the already opened session at the loopback server so that the save uploads
            // there.
            window.session.serverUrl = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            final JMenuItem[] save = new JMenuItem[1];
            // Looks for the item until it exists and is enabled, for up to 100 rounds of 50 ms;
            // the menus are read on the event thread.
            for (int i = 0; i < 100 && (save[0] == null || !save[0].isEnabled()); i++) {
                Thread.sleep(50);
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        JMenu file = window.getJMenuBar().getMenu(0);
                        for (int k = 0; k < file.getItemCount(); k++) {
                            // Matches by class and action command; an item that does not match
                            // leaves any earlier find in place.
                            save[0] = file.getItem(k) instanceof ToolMenuItem && "save-presentation".equals(file.getItem(k).getActionCommand()) ? file.getItem(k) : save[0];
                        }
                    }
                });
            }
            // invokeLater lets the test thread go on to poll for the upload instead of waiting for
            // the click to be handled.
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
            // The state must name the shown study; this is the same UID that the CD test below
            // passes to writeState as its study UID.
            assertEquals("1.2.826.0.1.3680043.2.1.4", state.getS(425));
        } finally {
            server.stop(0);
        }
    }

    /**
     * A presentation state series on the CD, as the save writes them ("IMS PRESENTATION STATE",
     * window 600/300 for the image), is loaded with the study and applied to the view of its image.
     */
    @Test
    public void aPresentationStateOfTheCdIsAppliedToItsImage() throws Exception
    {
        File cd = folder.getRoot();
        new File(cd, "IMAGES").mkdir();
        // The state is written into the CD's IMAGES folder before openCd, so it is there when the
        // study loads.
        writeState(new File(cd, "IMAGES/PR1"), "ROI1", "1.2.826.0.1.3680043.2.1.4", "1.2.826.0.1.3680043.2.1.4.0", "1.2.826.0.1.3680043.2.1.4.1");
        final ViewerWindow window = OpenStudyTest.show(OpenStudyTest.openCd(cd, 1, "presentation-state-test"));
        assertStateShown(window);
    }

    /**
     * In the login mode, a study opened from the Patient Search tab (a double click on its row, see
     * {@link LoginModeJobsTest#searchWindowHoldsThePatientSearchTool}) gets the presentation state
     * series that the PACS holds for it applied to its image.
     */
    @Test
    public void aPresentationStateOfThePacsIsAppliedInTheLoginMode() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File site = folder.newFolder("site");
        PacsServer server = new PacsServer(site, PacsSite.write(site), 0, 0);
        try {
            // References what PacsSite.write makes for the AXIAL series of ACC1: series UID row[2]
            // + "." + row[8] = 1.2.3.1.1 and first image 1.2.3.1.1.1; the file name is the
            // instance UID that writeState gives, studyUid + ".9.1".
            writeState(new File(site, "1.2.3.1.9.1.dcm"), "PID1", "1.2.3.1", "1.2.3.1.1", "1.2.3.1.1.1");
            final ViewerSession session = LoginModeJobsTest.login(server);
            LoginModeJobsTest.openFromPatientSearch(session, "ACC1");
            LoginModeJobsTest.awaitSeries(session, "1.2.3.1.1");
            assertStateShown(session.getMainWindow());
        } finally {
            server.stop();
        }
    }

    /** The selected view comes to show the state's window, 600/300. */
    private static void assertStateShown(final ViewerWindow window) throws Exception
    {
        final WindowLevelColourmap[] shown = new WindowLevelColourmap[1];
        // Polls until the width, passed through DicomUtilities.plusOne, reaches 600 or 100 rounds
        // of 50 ms have passed; the final asserts then report the value last seen.
        for (int i = 0; i < 100 && (shown[0] == null || DicomUtilities.plusOne(shown[0].getWidth()) != 600); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    shown[0] = window.imageArea.getSelectedSeriesView().getSelectedView().getDisplayState().getDisplayParameters().windowState;
                }
            });
        }
        assertEquals(600, DicomUtilities.plusOne(shown[0].getWidth()), 1e-6);
        assertEquals(300, DicomUtilities.plusHalf(shown[0].getCentre()), 1e-6);
    }

    /** A presentation state as the save writes them ("IMS PRESENTATION STATE"), window 600/300 for the image. */
    private static void writeState(File file, String patientId, String studyUid, String seriesUid, String imageUid) throws Exception
    {
        DicomObject o = new DicomObject();
        o.set(62, "1.2.840.10008.5.1.4.1.1.11.1");
        // The state gets its own series under the study, studyUid + ".9", and the instance
        // studyUid + ".9.1", numbered 1.
        o.set(63, studyUid + ".9.1");
        o.set(81, "PR");
        o.set(147, "TEST^ROI");
        o.set(148, patientId);
        o.set(425, studyUid);
        o.set(426, studyUid + ".9");
        o.set(97, "IMS PRESENTATION STATE");
        o.set(430, Integer.valueOf(1));
        o.set(1403, "IMS PRESENTATION");
        o.set(1405, "20261212");
        o.set(1406, "120000");
        o.set(489, Double.valueOf(0));
        o.set(490, Double.valueOf(1));
        Sequences sequences = new Sequences(o);
        // Item 0 of this sequence names the referenced series and the image, with its class, that
        // the state applies to.
        sequences.set(109, 0, 426, seriesUid);
        sequences.set(109, 0, 113, 0, 115, "1.2.840.10008.5.1.4.1.1.7");
        sequences.set(109, 0, 113, 0, 116, imageUid);
        // These are the values 300 and 600 that assertStateShown checks as centre and width.
        sequences.set(1408, 0, 487, Double.valueOf(300));
        sequences.set(1408, 0, 488, Double.valueOf(600));
        sequences.set(1413, 0, 1415, "SCALE TO FIT");
        sequences.set(1413, 0, 1411, Integer.valueOf(1), 0);
        sequences.set(1413, 0, 1411, Integer.valueOf(1), 1);
        sequences.set(1413, 0, 1412, Integer.valueOf(8), 0);
        sequences.set(1413, 0, 1412, Integer.valueOf(8), 1);
        FileMetaInformation.setFileMetaInformation(o, "1.2.840.10008.1.2.1", "1.2.840.114202.5.2");
        OutputStream out = new FileOutputStream(file);
        o.write(out, true);
        out.close();
    }
}
