package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.archimed.dicom.DicomObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pacsserver.PacsServices;

/**
 * Send key images to PACS: the image shown in a viewer window (as in {@link OpenStudyTest}) is
 * added to the key image composer, whose Send to PACS uploads the presentation state, with the
 * user as its content creator, and the image it references to the PACS stand-in, which stores
 * both in its DICOM folder and answers with their count, so the composer is emptied. Skipped without dcmmkdir or a display.
 */
public class KeyImageUploadTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Two key images, of two slices: the composer lays out a view for each, and both are sent, each
     * with its presentation state.
     */
    @Test
    public void keyImagesAreStoredOnThePacs() throws Exception
    {
        File pacs = sendKeyImages(2);
        File[] stored = pacs.listFiles();
        // Two images plus two presentation states, one file each.
        assertEquals(4, stored.length);
        String creator = null;
        for (int i = 0; i < stored.length; i++) {
            DicomObject dicom = new DicomObject();
            InputStream in = new FileInputStream(stored[i]);
            dicom.read(in, false);
            in.close();
            // The creator is read only from the file whose SOP class UID matches. Other files
            // leave the previous value.
            creator = "1.2.840.10008.5.1.4.1.1.11.1".equals(dicom.getS_ge(0x0008, 0x0016)) ? dicom.getS_ge(0x0070, 0x0084) : creator;
        }
        // The last and first names set on the session's user, joined by ^.
        assertEquals("Smith^Alice", creator);
        assertTrue(new File(pacs, "1.2.826.0.1.3680043.2.1.4.1.dcm").isFile());
        assertTrue(new File(pacs, "1.2.826.0.1.3680043.2.1.4.2.dcm").isFile());
    }

    /**
     * Shows a CD series of that many slices, adds each slice to the key image composer and sends
     * them to the PACS stand-in; returns its DICOM folder once the composer is emptied.
     */
    private File sendKeyImages(int slices) throws Exception
    {
        final ViewerSession session = OpenStudyTest.openCd(folder.newFolder("cd"), slices, "key-image-upload-test");
        File pacs = folder.newFolder("pacs");
        // Port 0 lets the system pick a free port, which the session URL then reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        PacsServices.register(server, pacs);
        server.start();
        // The session is filled in as if logged in, so Send to PACS addresses this server as
        // alice.
        session.serverUrl = new URL("http://127.0.0.1:" + server.getAddress().getPort());
        session.username = "alice";
        session.sessionId = "SID-1";
        session.user.setLastName("Smith");
        session.user.setFirstName("Alice");
        final ViewerWindow window = OpenStudyTest.show(session);
        KeyImageCreationTool keyImages = null;
        for (Iterator i = session.siteConfiguration.features.iterator(); i.hasNext();) {
            Object feature = i.next();
            keyImages = feature instanceof KeyImageCreationTool ? (KeyImageCreationTool) feature : keyImages;
        }
        final KeyImageComposerFrame composer = ((UnsentKeyImagesTool) session.getResultFor(keyImages)).keyImages;
        for (int i = 0; i < slices; i++) {
            final int slice = i;
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Scroll and toggle run in one event-thread call, so each toggle adds the
                    // slice just scrolled to.
                    ImageNavigator.scrollToIndex(window.viewingArea.getSelectedSeriesView().getSelectedView(), slice);
                    composer.getComposer().toggleKeyImage(window.viewingArea.getSelectedSeriesView().getSelectedView());
                }
            });
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                KeyImageActions.sendKeyImagesToPacs(composer);
            }
        });

        // The composer is emptied once the PACS has answered that it stored every object.
        final boolean[] sent = new boolean[1];
        // Polls up to 200 × 50 ms = 10 s, reading the composer on the event thread where it is
        // changed.
        for (int i = 0; i < 200 && !sent[0]; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    sent[0] = composer.getComposer().keyImageSeries.isEmpty();
                }
            });
        }
        assertTrue(sent[0]);
        // A delay of 0 stops the HTTP server without waiting for open exchanges.
        server.stop(0);
        OpenStudyTest.close(window);
        return pacs;
    }
}
