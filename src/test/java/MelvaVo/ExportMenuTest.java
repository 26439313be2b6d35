package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DataModels.CompositeDataModel;
import DataModels.WrappedDataModel;

import GuiUtilities.Util.MinimalJPopupMenuAdaptor;

import SoldeRo.Data.Series;
import SoldeRo.Data.Study;
import SoldeRo.Gui.PatientSearchExtender;
import SoldeRo.Search.SearchClient;

import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomDir;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.viewer.intelepacs.PatientSeriesDataModel;
import com.syrobex.viewer.intelepacs.PatientStudyDataModel;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pacsserver.PacsServer;

/**
 * The search window's study menu offers Burn to CD and the DICOM exports, and the export names its
 * folder after the patient of the selected series (the series and study models it wraps them in);
 * in the CD viewer the export writes the CD's series, not opened in a viewer before, with a DICOMDIR
 * and each image's pixels as its file holds them. Export DICOM (with MelvaVo) also copies what the
 * control file's [CD_CONTENTS] names from the install folder (the README's run/ with its two config
 * files).
 */
public class ExportMenuTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Captured when the test object is built, before installFolder changes user.dir, so
     * restoreUserDir can put back the JVM's original working directory.
     */
    private final String userDir = System.getProperty("user.dir");

    @Before
    public void installFolder() throws Exception
    {
        // The install folder that the control file's [CD_CONTENTS] is copied from. Both config
        // files must be in it before user.dir points at it.
        File run = folder.newFolder("run");
        Files.copy(new File("src/main/resources/datadir.config").toPath(), new File(run, "datadir.config").toPath());
        Files.copy(new File("src/main/resources/workstation.config").toPath(), new File(run, "workstation.config").toPath());
        // This is set last, so user.dir never names a folder that lacks the config files.
        // restoreUserDir undoes it after each test.
        System.setProperty("user.dir", run.getPath());
    }

    @After
    public void restoreUserDir()
    {
        System.setProperty("user.dir", userDir);
    }

    @Test
    public void theStudyMenuExportsIntoAFolderNamedAfterThePatient() throws Exception
    {
        // The test is skipped rather than failed where dcmmkdir or a display is missing.
        Assume.assumeTrue(new File("/usr/bin/dcmmkdir").canExecute());
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // A CD of 8 images in the temporary root. Its IMAGES folder is the source that the
        // exported DICOM folder is compared with at the end.
        final ViewerSession session = OpenStudyTest.openCd(folder.getRoot(), 8, "export-menu-test");
        final JPopupMenu menu = new JPopupMenu();
        // Built on the event thread. invokeAndWait returns only once the menu holds its items.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                session.searchSession.setPreferenceProvider(session.preferenceStore.preferenceProvider);
                session.startWorkspace();
                new PatientSearchMenuExtender(session.workspace).extendMenu(PatientSearchExtender.PatientMenuType.STUDY_EXTRAS,
                    new MinimalJPopupMenuAdaptor(menu));
            }
        });
        // Non-item components are recorded as null, so the list keeps the menu's order and length.
        List items = new ArrayList();
        for (int i = 0; i < menu.getComponentCount(); i++) {
            items.add(menu.getComponent(i) instanceof javax.swing.JMenuItem ? ((javax.swing.JMenuItem) menu.getComponent(i)).getText() : null);
        }
        assertTrue(items.toString(), items.containsAll(java.util.Arrays.asList("Burn to CD", "Export DICOM", "Export DICOM (with MelvaVo)")));

        SearchClient search = session.searchSession.createSearchClient();
        search.performSearch();
        Series series = (Series) ((Study) search.getSearchResults().get(0)).getSeriesList().get(0);
        // With null contexts the name comes from the patient alone, TEST_ROI for this CD.
        assertEquals("TEST_ROI", ExportUtilities.buildExportFolderName(Collections.singletonList(new WrappedDataModel(
            new CompositeDataModel(new PatientSeriesDataModel(series, null), new PatientStudyDataModel(series.getStudy(), null))))));

        // Export DICOM (with MelvaVo) of the CD viewer's series, as the menu starts it: the series
        // is located in the CD's DICOMDIR (the session's source) and written with a new DICOMDIR
        final File out = folder.newFolder("export");
        // Unlike the models for the name check, these carry the session's active context, through
        // which the series is located in the CD's DICOMDIR.
        final List models = Collections.singletonList(new WrappedDataModel(new CompositeDataModel(
            new PatientSeriesDataModel(series, session.activeContext), new PatientStudyDataModel(series.getStudy(), session.activeContext))));
        DicomDir written = export(session, models, out);
        assertTrue(new File(written.getFilesetRoot(), "DICOMDIR").isFile());
        // Maps are keyed by SOP instance UID, so file names and layout may differ, but every image
        // and its pixels must match.
        assertEquals(pixels(new File(folder.getRoot(), "IMAGES")), pixels(new File(out, "DICOM")));
        // Both files reach the export folder only through the control file's [CD_CONTENTS] copy
        // from run/.
        assertTrue(new File(out, "workstation.config").isFile() && new File(out, "datadir.config").isFile());
    }

    /**
     * Export DICOM (with MelvaVo) of a study's series found on the PACS (the PACS web server stand-in): located, streamed
     * and written with a DICOMDIR, each image with its source's pixels.
     */
    @Test
    public void theExportOfAPacsSeriesWritesItWithADicomDir() throws Exception
    {
        Assume.assumeTrue(new File("/usr/bin/dcmmkdir").canExecute());
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File site = folder.newFolder("site");
        PacsServer server = new PacsServer(site, PacsSite.write(site), 0, 0);
        try {
            ViewerSession session = LoginModeJobsTest.login(server);
            // A one-element array lets the anonymous callback hand its list back to the test
            // thread.
            final List[] found = new List[1];
            final CountDownLatch done = new CountDownLatch(1);
            SeriesGrouping.startSeriesSearch(SeriesGrouping.matchPatientAccession("ACC1", "PID1"), SeriesGrouping.getSearcherPriority(), new CallAdapter() {
                public void handleSuccess(Object o) {
                    found[0] = (List) o;
                }
                public void handleFinally() {
                    done.countDown();
                }
            });
            // handleFinally counts down on success and on failure alike, so a failed search ends
            // the wait early and leaves found[0] null.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            File out = folder.newFolder("pacs-export");
            DicomDir written = export(session, found[0], out);
            assertTrue(new File(written.getFilesetRoot(), "DICOMDIR").isFile());
            Map exported = pixels(new File(out, "DICOM"));
            Map source = pixels(site);
            // The site may hold more images than the series. Only the exported UIDs are compared,
            // and all 14 must exist in the source.
            source.keySet().retainAll(exported.keySet());
            assertEquals(14, source.size());
            assertEquals(source, exported);
            assertTrue(new File(out, "workstation.config").isFile());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            server.stop();
        }
    }

    /**
     * Runs Export DICOM (with MelvaVo) of the models into the folder as the menu starts it; the DICOMDIR written, or
     * null. Lossless images ask no "Quality Warning" question (which would hold the export until answered).
     */
    private static DicomDir export(final ViewerSession session, final List models, final File out) throws Exception
    {
        // Holds either the DicomDir or the exception. It is written on the event thread and in
        // callbacks, and read by the polling loop below.
        final Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ExportProgressDialog dialog = new ExportProgressDialog(session.workspace, "Export..", IconLoader.load("export-dir-small.png"), IconLoader.load("export-dir.png", 24, 24));
                try {
                    new ExportTask(session, models, dialog, new ExportJob("DicomDir", out,
                        ExportUtilities.createControlFileFileTask(session.controlFile, out), Long.MAX_VALUE), new CallAdapter() {
                        public void handleSuccess(Object o) {
                            result[0] = o;
                        }
                        public void handleException(Exception e) {
                            result[0] = e;
                        }
                    }).export();
                } catch (DicomSizeException e) {
                    result[0] = e;
                }
            }
        });
        // The export finishes after invokeAndWait returns, so this polls up to 400 × 50 ms = 20 s.
        // If nothing arrives, null is returned.
        for (int i = 0; i < 400 && result[0] == null; i++) {
            Thread.sleep(50);
        }
        // A failed export is rethrown as the test's own exception instead of failing the cast
        // below.
        if (result[0] instanceof Exception) {
            throw (Exception) result[0];
        }
        return (DicomDir) result[0];
    }

    /** The pixel data of each DICOM file in the folder and its subfolders (but the DICOMDIR and the series headers' zip), by SOP instance UID. */
    private static Map pixels(File file) throws Exception
    {
        Map pixels = new HashMap();
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                pixels.putAll(pixels(child));
            }
        } else if (!file.getName().equals("DICOMDIR") && !file.getName().endsWith(".zip")) {
            DicomObject dicom = new DicomObject();
            InputStream in = new FileInputStream(file);
            dicom.read(in);
            in.close();
            // Wrapped in a ByteBuffer so that map equality compares array contents. Plain byte
            // arrays compare by identity.
            pixels.put(dicom.getS(63), ByteBuffer.wrap((byte[]) dicom.get(1184)));
        }
        return pixels;
    }
}
