/*
 * Runs local storage jobs end to end. A class-wide setup writes config files into a temporary
 * folder, points user.dir there, and starts the in-process local service plus a dcmqrscp process
 * on a free port. Each test then pushes DICOM files made by dump2dcm with storescu, polls until
 * the database or send queue changes, and checks the result. All tests share the one service, node
 * and folder, so each uses its own study number in the UID prefix to keep its rows apart. Teardown
 * stops both services, restores user.dir and deletes the folder.
 */
package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import DataModels.DataModel;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import SoldeRo.Search.SeriesIdentifier;
import SoldeRo.Search.SeriesSearcherResults;

import ZentaLia.Services.DicomConnectionParameters;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.DicomDataModel;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.viewer.dicomstorage.database.OutgoingSeries;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import localservice.LocalService;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The local storage jobs through the viewer's code, against the local DICOM storage service
 * stand-in started in this process (in a temporary install folder) and dcmtk's dcmqrscp as the
 * remote node QRSCP, which knows the workstation AE MELVAVO at port 5035. Skipped without dcmtk.
 */
public class LocalStorageJobsTest {
    /**
     * Prefix for every generated UID: study n is UID+n and its one series UID+n.1. Each test uses
     * a different n (2 to 8), so rows of one test never match another's lookups.
     */
    private static final String UID = "1.2.826.0.1.3680043.2.1125.19.";

    /**
     * Working folder for configs, generated files, the node's storage and the database log;
     * removed in stopServices.
     */
    private static File dir;
    /**
     * user.dir as it was before setup, put back in stopServices.
     */
    private static String userDir;
    private static LocalService service;
    /**
     * The dcmqrscp process serving AE QRSCP on nodePort.
     */
    private static Process node;
    private static int nodePort;

    @BeforeClass
    public static void startServices() throws Exception {
        // Skips the whole class before anything is created unless both executables exist at these
        // paths.
        Assume.assumeTrue(new File("/usr/bin/dcmqrscp").canExecute() && new File("/usr/bin/storescp").canExecute());
        // createTempFile reserves a unique name. Deleting the file lets mkdirs create a folder
        // under that name, with node inside it as the remote node's storage.
        dir = File.createTempFile("localstorage", "");
        dir.delete();
        new File(dir, "node").mkdirs();
        write("datadir.config", "melvavo.data_directory=" + dir + "/data\nmelvavo.disk_high_watermark_fraction=0.9\n"
                + "melvavo.disk_low_watermark_fraction=0.8\n");
        write("workstation.config", "melvavo.pacs.ae_title=MELVAVO\n");
        userDir = System.getProperty("user.dir");
        // Changed before the workstation config, database and service are used, so they run with
        // the temp folder that holds the config files written above. It is restored in
        // stopServices.
        System.setProperty("user.dir", dir.getPath());
        WorkstationConfig.getInstance().setAeTitle("MELVAVO");
        System.setProperty("derby.stream.error.file", new File(dir, "derby.log").getPath());
        // Shuts down any database left open by an earlier test in this JVM before the service
        // opens its own. Its error log goes into the temp folder, per the property set just
        // before.
        DerbyDatabase.shutdown();
        service = new LocalService();
        service.start();
        // Polls up to 100 × 50 ms, about 5 s, for the listener to connect. Setup carries on even
        // if it never does.
        DicomScpListener.initialize();
        // a listener started by an earlier test of this JVM, before the service ran, retries every
        // 30 s: wake it, so it hears the service's events from the start
        for (Iterator i = Thread.getAllStackTraces().keySet().iterator(); i.hasNext(); ) {
            Thread thread = (Thread) i.next();
            if ("DicomScpEventReceiver".equals(thread.getName())) {
                thread.interrupt();
            }
        }
        for (int i = 0; i < 100 && !DicomScpListener.getInstance().connected; i++) {
            Thread.sleep(50);
        }

        // Binding port 0 lets the OS choose a free port. The socket is closed again so dcmqrscp
        // can bind that port itself.
        ServerSocket free = new ServerSocket(0);
        nodePort = free.getLocalPort();
        free.close();
        write("qr.cfg", "NetworkTCPPort = " + nodePort + "\nMaxPDUSize = 16384\nMaxAssociations = 16\n"
                + "HostTable BEGIN\nMELVAVO = (MELVAVO, 127.0.0.1, 5035)\nHostTable END\nVendorTable BEGIN\nVendorTable END\n"
                + "AETable BEGIN\nQRSCP " + dir + "/node RW (10, 1024mb) ANY\nAETable END\n");
        // Output is discarded so the child never blocks on a full pipe that nobody reads.
        node = new ProcessBuilder("dcmqrscp", "-c", dir + "/qr.cfg", String.valueOf(nodePort))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
        // Waits up to about 5 s until the node's port accepts a TCP connection.
        for (int i = 0; i < 100 && !accepts(nodePort); i++) {
            Thread.sleep(50);
        }
    }

    @AfterClass
    public static void stopServices() throws Exception {
        // Each resource is checked for null because setup may have ended early, for example when
        // the assumption skipped the class.
        if (service != null) {
            service.stop();
        }
        if (node != null) {
            // waitFor makes sure the process has exited before its storage folder is deleted
            // below.
            node.destroy();
            node.waitFor();
        }
        if (userDir != null) {
            System.setProperty("user.dir", userDir);
        }
        if (dir != null) {
            // rm -rf removes the whole tree; File.delete would fail on a folder that is not empty.
            new ProcessBuilder("rm", "-rf", dir.getPath()).start().waitFor();
        }
    }

    /** Job 2: the local source finds a received study; the Local Storage page's Rebuild keeps it, its Restart worker sees the service come back. */
    @Test(timeout = 60000)
    public void searchesTheLocalDatabaseAndRestartsTheService() throws Exception {
        // Stores study 2 under the workstation's AE on port 5035, then waits until the service has
        // recorded its series.
        storescu(5035, "MELVAVO", image(2, 1));
        waitForSeries(UID + "2.1", true);
        Match byPatient = new Match(new Clause(new Term(DicomAttribute.PatientID.getName(), Operator.EQUALS, "PID2")));
        final List<Object> found = new ArrayList<Object>();
        // Results arrive on a callback; the loop below polls for them and relies on the test's 60
        // s timeout if none come.
        QueryFactory.createLocalQuery().getSeriesSearcher().findStudies(byPatient, 10, false, new CallAdapter() {
            public void handleSuccess(Object result) {
                found.addAll(((SeriesSearcherResults) result).getResults());
            }
        });
        while (found.isEmpty()) {
            Thread.sleep(100);
        }
        assertEquals(1, found.size());
        assertEquals(UID + 2, ((DataModel) found.get(0)).getProperty(DicomAttribute.StudyInstanceUID));

        // Closes the service connection and waits until the status has no description. The stored
        // series row must still be there afterwards.
        DicomServiceClient.closeService();
        while (DicomServiceClient.getStatus().getDescription() != null) {
            Thread.sleep(100);
        }
        assertTrue(SeriesLookup.isSeriesPresent(UID + "2.1"));

        // The status sequence number is taken before the restart. It must change, showing a fresh
        // status arrived, and the series status must then be running.
        long started = DicomServiceClient.getStatusSequenceNumber();
        new ServiceRestarter(new JLabel(), new JButton()).call();
        assertTrue(DicomServiceClient.getStatusSequenceNumber() != started);
        assertSame(ProcessState.running, DicomServiceClient.getStatus().getSeries());
    }

    /** Job 3: files handed to the service are imported; deleting the cached series removes files and rows. */
    @Test
    public void importsAndDeletesACachedSeries() throws Exception {
        File file = image(3, 1);
        // Hands the generated file to the service directly, without a DICOM association.
        assertTrue(DicomServiceClient.sendOpenFiles(Collections.singletonList(file), Collections.EMPTY_LIST));
        waitForSeries(UID + "3.1", true);
        // The series folder must hold exactly one file, the imported instance.
        File folder = new LocalDatabaseAccess().getSeriesPath(UID + "3.1");
        assertEquals(1, folder.list().length);

        // Removing by study and series UID must delete both the database row and the folder.
        assertTrue(ViewerFileUtils.removeSeries(UID + 3, UID + "3.1"));
        assertFalse(SeriesLookup.isSeriesPresent(UID + "3.1"));
        assertFalse(folder.exists());
    }

    /** Job 4: a series of a DICOM node is moved here, stored, announced and read. */
    @Test(timeout = 60000)
    public void retrievesASeriesFromADicomNode() throws Exception {
        // Two instances of study 4 are first stored on the remote node, so it has a series to
        // move.
        storescu(nodePort, "QRSCP", image(4, 1));
        storescu(nodePort, "QRSCP", image(4, 2));
        DicomDataModel series = new DicomDataModel();
        series.setProperty(DicomAttribute.StudyInstanceUID, UID + 4);
        series.setProperty(DicomAttribute.SeriesInstanceUID, UID + "4.1");
        // The image count, 2, matches the two instances stored above.
        series.setProperty(DicomAttribute.NumberOfSeriesRelatedImages, new Integer(2));
        // call performs the move synchronously and returns the location that loadObjects reads
        // from below.
        Object location = new DicomConnectionCallable(
                new DicomConnectionParameters("127.0.0.1", nodePort, "QRSCP", "MELVAVO"), series).call();

        List objects = PresentationStateLoader.loadObjects(null, (SeriesLocationEntry) location, null);
        assertEquals(2, objects.size());
        assertNotNull(SeriesLookup.findSeries(UID + "4.1"));
    }

    /** Jobs 3 and 5 from the DICOM search pane: the series of a found study are located, each for its SeriesIdentifier, as Send and Export find them. */
    @Test(timeout = 60000)
    public void locatesTheSeriesOfAStudyFoundInTheLocalDatabase() throws Exception {
        storescu(5035, "MELVAVO", image(6, 1));
        waitForSeries(UID + "6.1", true);
        final DataSource local = QueryFactory.createLocalQuery();
        // Synchronized because the callbacks write from another thread while the test thread
        // reads.
        final Map<Object, Object> located = Collections.synchronizedMap(new HashMap<Object, Object>());
        // Three nested asynchronous steps run here: find the studies of PID6, expand them into
        // their series, then locate those series grouped by source. Only the innermost callback
        // fills the map, which the test thread polls.
        local.getSeriesSearcher().findStudies(new Match(new Clause(new Term(DicomAttribute.PatientID.getName(), Operator.EQUALS, "PID6"))), 10, false, new CallAdapter() {
            public void handleSuccess(Object result) {
                SeriesGrouping.findSeries(((SeriesSearcherResults) result).getResults(), new CallAdapter() {
                    public void handleSuccess(Object series) {
                        SeriesGrouping.findSeriesGrouped(AccumulatingCallListener.extractResults((Map) series), new AccumulatingCallListener(new CallAdapter() {
                            public void handleSuccess(Object locations) {
                                located.putAll((Map) locations);
                            }
                        }));
                    }
                });
            }
        });
        while (located.isEmpty()) {
            Thread.sleep(100);
        }
        // Only one series exists for PID6, so the first entry is the one to check.
        Map.Entry entry = located.entrySet().iterator().next();
        assertEquals(UID + "6.1", ((SeriesIdentifier) entry.getKey()).getSeriesInstanceUid());
        assertEquals(UID + "6.1", ((DataModelSeriesLocation) entry.getValue()).getDataModel().getProperty(DicomAttribute.SeriesInstanceUID));
    }

    /** Job 4: a series of the local database (where a node's series is moved) opens in a viewer session holding its folder's lock, into which the instances that arrive are installed. */
    @Test(timeout = 60000)
    public void opensASeriesOfTheLocalDatabase() throws Exception {
        storescu(5035, "MELVAVO", image(8, 1));
        waitForSeries(UID + "8.1", true);
        DataModel model = SeriesLookup.findSeries(UID + "8.1");
        ViewerSession session = new ViewerSession(dir.toURI().toURL());
        DicomSeries series = session.stateTracker.addSeriesWithCallback(new DataModelWrapper(model), QueryFactory.createLocalQuery());
        // Requests the series; the loop below waits until a reader is attached to it.
        session.taskRunner.requestSeries(new DataModelSeriesLocation(UID + "8.1", model), true, 1, false);
        while (!series.hasReader()) {
            Thread.sleep(100);
        }
        assertNotNull(series.getDirectoryLock());
        // Right after the reader appears, the series has a directory lock but its instance UID
        // list is still null.
        assertEquals(null, series.getInstanceUids());
    }

    /** Job 5: a series queued for a node is sent by the service and marked sent. */
    @Test(timeout = 60000)
    public void sendsASeriesToADicomNode() throws Exception {
        storescu(5035, "MELVAVO", image(5, 1));
        waitForSeries(UID + "5.1", true);
        ViewerSession session = new ViewerSession(dir.toURI().toURL());
        // Queues the series as PENDING for QRSCP; the service sends it and updates the row's
        // state.
        new SeriesSendTask(new DicomServerConfig("QRSCP", "127.0.0.1", nodePort), session)
                .createOutgoingSeries(OutgoingSeries.PENDING, Collections.singletonList(UID + "5.1"));
        // Polls the outgoing row and fails at once if it turns FAILED, rather than waiting for the
        // timeout.
        while (outgoing(UID + "5.1").getState() != OutgoingSeries.SENT) {
            assertFalse(outgoing(UID + "5.1").getState() == OutgoingSeries.FAILED);
            Thread.sleep(200);
        }
        // The node's storage folder holding files shows that the series arrived.
        assertTrue(new File(dir, "node").list().length > 0);
    }

    /** Job 7: the queue manager lists a waiting send, whose Stop button cancels it, and a received study. */
    @Test(timeout = 60000)
    public void queueManagerListsAndStopsASend() throws Exception {
        // Skipped without a display, since the test builds a frame.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        OutgoingSeries waiting = new OutgoingSeries();
        waiting.setProperty(DicomAttribute.SeriesInstanceUID, UID + "7.1");
        waiting.setProperty(OutgoingSeries.DestinationAeTitle, "QRSCP");
        waiting.setProperty(OutgoingSeries.DestinationHost, "127.0.0.1");
        waiting.setProperty(OutgoingSeries.DestinationPort, new Integer(nodePort));
        // The creation time is cut to whole seconds, e.g. 1234567 ms becomes 1234000 ms.
        waiting.setProperty(OutgoingSeries.CreatedOn, new Date(System.currentTimeMillis() / 1000 * 1000));
        waiting.setState(OutgoingSeries.PENDING);
        // Saved straight into the outgoing store as PENDING, without going through a send task.
        new OutgoingSeriesStore().saveSeries(waiting);

        RequestRegistry requests = new RequestRegistry();
        final QueueManagerFrame frame = new QueueManagerFrame(requests);
        // One refresh fills the registry; the loop below waits until the table shows the row.
        new SeriesMonitor(requests).refresh();
        final JTable table = MarkupJobsTest.components(JTable.class, frame).get(0);
        while (table.getRowCount() == 0) {
            Thread.sleep(100);
        }
        // Takes the frame's first JButton as the Stop button.
        final JButton stop = MarkupJobsTest.components(JButton.class, frame).get(0);
        // Selection and click run on the event thread, and the test blocks until they are done.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                table.setRowSelectionInterval(0, 0);
                stop.doClick();
            }
        });
        while (outgoing(UID + "7.1").getState() != OutgoingSeries.CANCELED) {
            Thread.sleep(100);
        }

        // With the task manager controller started, the study received next joins the registry, so
        // the table grows to two rows.
        new TaskManagerController(requests).start();
        storescu(5035, "MELVAVO", image(7, 1));
        while (table.getRowCount() < 2) {
            Thread.sleep(100);
        }
        frame.dispose();
    }

    /**
     * Scans every outgoing row and returns the first one with this series UID, or null. Callers
     * call getState() on the result directly, so a missing row ends the test with a
     * NullPointerException.
     */
    private static OutgoingSeries outgoing(String seriesUid) throws Exception {
        List all = new OutgoingSeriesStore().getAllSeries();
        for (int i = 0; i < all.size(); i++) {
            if (seriesUid.equals(((OutgoingSeries) all.get(i)).getProperty(DicomAttribute.SeriesInstanceUID))) {
                return (OutgoingSeries) all.get(i);
            }
        }
        return null;
    }

    /**
     * Polls up to 100 × 100 ms, about 10 s, for presence to equal the wanted value. It then
     * asserts it, so a timeout fails with a clear message instead of hanging.
     */
    private static void waitForSeries(String seriesUid, boolean present) throws Exception {
        for (int i = 0; i < 100 && SeriesLookup.isSeriesPresent(seriesUid) != present; i++) {
            Thread.sleep(100);
        }
        assertEquals(present, SeriesLookup.isSeriesPresent(seriesUid));
    }

    /** A secondary capture image of study UID+n, series UID+n.1, made with dcmtk's dump2dcm. */
    private static File image(int study, int number) throws Exception {
        // The dump2dcm text sets instance UID+study.1.number, modality OT, patient Test^P<study>
        // with ID PID<study>, the study and series UIDs, and a 2×2 16-bit MONOCHROME2 pixel block
        // of four values. For example, image(4, 2) gives instance UID+4.1.2 in series UID+4.1.
        String name = "s" + study + "_" + number;
        write(name + ".txt", "(0008,0016) UI =SecondaryCaptureImageStorage\n(0008,0018) UI [" + UID + study + ".1." + number
                + "]\n(0008,0060) CS [OT]\n(0010,0010) PN [Test^P" + study + "]\n(0010,0020) LO [PID" + study
                + "]\n(0020,000d) UI [" + UID + study + "]\n(0020,000e) UI [" + UID + study + ".1]\n(0020,0013) IS ["
                + number + "]\n(0028,0002) US 1\n(0028,0004) CS [MONOCHROME2]\n(0028,0010) US 2\n(0028,0011) US 2\n"
                + "(0028,0100) US 16\n(0028,0101) US 16\n(0028,0102) US 15\n(0028,0103) US 0\n(7fe0,0010) OW 1\\2\\3\\4\n");
        // Converts the text into a .dcm file in the same folder; run fails the test on a non-zero
        // exit.
        run("dump2dcm", "+te", "-g", dir + "/" + name + ".txt", dir + "/" + name + ".dcm");
        return new File(dir, name + ".dcm");
    }

    private static void storescu(int port, String ae, File file) throws Exception {
        // -aec sets the called AE title, so the same helper can address either MELVAVO or QRSCP.
        run("storescu", "-aec", ae, "127.0.0.1", String.valueOf(port), file.getPath());
    }

    private static void run(String... command) throws Exception {
        // stderr is merged into stdout and both are discarded so the child cannot block on output.
        // The command line becomes the assertion message when the exit code is not 0.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(String.join(" ", command), 0, p.waitFor());
    }

    /**
     * Returns true once something listens on the port; a refused or failed connect means it is not
     * ready yet.
     */
    private static boolean accepts(int port) {
        try {
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void write(String name, String text) throws IOException {
        // Creates or overwrites the named file in dir, written with the platform default charset.
        FileWriter writer = new FileWriter(new File(dir, name));
        writer.write(text);
        writer.close();
    }
}
