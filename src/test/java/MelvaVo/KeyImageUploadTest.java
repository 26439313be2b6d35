package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SoldeRo.Data.Study;
import SoldeRo.Search.SearchClient;
import SoldeRo.View.LoadRequestType;

import com.archimed.dicom.DicomObject;
import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Assume;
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

    @Test
    public void keyImagesAreStoredOnThePacs() throws Exception
    {
        File pacs = sendKeyImages(1);
        File[] stored = pacs.listFiles();
        assertEquals(2, stored.length);
        String creator = null;
        for (int i = 0; i < stored.length; i++) {
            DicomObject dicom = new DicomObject();
            InputStream in = new FileInputStream(stored[i]);
            dicom.read(in, false);
            in.close();
            creator = "1.2.840.10008.5.1.4.1.1.11.1".equals(dicom.getS_ge(0x0008, 0x0016)) ? dicom.getS_ge(0x0070, 0x0084) : creator;
        }
        assertEquals("Smith^Alice", creator);
        assertTrue(new File(pacs, "1.2.826.0.1.3680043.2.1.4.1.dcm").isFile());
    }

    /**
     * Two key images, of two slices: the composer lays out a view for each, and both are sent, each
     * with its presentation state.
     */
    @Test
    public void twoKeyImagesAreBothStored() throws Exception
    {
        File pacs = sendKeyImages(2);
        assertEquals(4, pacs.listFiles().length);
        assertTrue(new File(pacs, "1.2.826.0.1.3680043.2.1.4.2.dcm").isFile());
    }

    /**
     * Shows a CD series of that many slices, adds each slice to the key image composer and sends
     * them to the PACS stand-in; returns its DICOM folder once the composer is emptied.
     */
    private File sendKeyImages(int slices) throws Exception
    {
        Assume.assumeTrue(new File("/usr/bin/dcmmkdir").canExecute());
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File cd = folder.newFolder("cd");
        new File(cd, "IMAGES").mkdir();
        for (int i = 1; i <= slices; i++) {
            EllipseMeasurementTest.writeImage(new File(cd, "IMAGES/IM" + i), i);
        }
        assertEquals(0, new ProcessBuilder("dcmmkdir", "+I", "+id", cd.getPath(), "+D", cd.getPath() + "/DICOMDIR", "+r", "IMAGES")
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
        File pacs = folder.newFolder("pacs");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        PacsServices.register(server, pacs);
        server.start();

        ArgumentParser parser = new ArgumentParser(new String[] { "-cdviewer", "-dicomdir:" + cd.getPath() + "/DICOMDIR" });
        final ViewerSession session = new ViewerSession(parser.baseUrl);
        ViewerMode.createMode(parser).configure(session, false);
        session.loadUserInfo();
        SiteDefaultsLoader.loadSiteDefaults(session);
        session.preferenceStore = ModalityToolConfig.forUser("key-image-upload-test");
        session.initSiteConfiguration(false, false, false, Collections.EMPTY_LIST);
        session.serverUrl = new URL("http://127.0.0.1:" + server.getAddress().getPort());
        session.username = "alice";
        session.sessionId = "SID-1";
        session.user.setLastName("Smith");
        session.user.setFirstName("Alice");
        SearchClient search = session.searchSession.createSearchClient();
        search.performSearch();
        final List series = ((Study) search.getSearchResults().get(0)).getSeriesList();
        final ViewerWindow[] window = new ViewerWindow[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window[0] = session.getLayoutManager().createDefault();
                new SeriesLoader(session, LoadRequestResolver.createLoader(session), null, false)
                    .loadSeries(series, LoadRequestType.LOAD_IN_CURRENT);
            }
        });
        final boolean[] shown = new boolean[1];
        for (int i = 0; i < 100 && !shown[0]; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    shown[0] = window[0].imageArea.getSelectedSeriesView().getSelectedView().getDisplayState().getViewState().hasContent();
                }
            });
        }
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
                    ImageNavigator.scrollToIndex(window[0].viewingArea.getSelectedSeriesView().getSelectedView(), slice);
                    composer.getComposer().toggleKeyImage(window[0].viewingArea.getSelectedSeriesView().getSelectedView());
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
        for (int i = 0; i < 200 && !sent[0]; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    sent[0] = composer.getComposer().keyImageSeries.isEmpty();
                }
            });
        }
        assertTrue(sent[0]);
        server.stop(0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window[0].dispose();
            }
        });
        return pacs;
    }
}
