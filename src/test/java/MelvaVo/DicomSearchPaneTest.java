/*
 * Starts dcmqrscp in a temporary folder on a free loopback port and stores two generated images
 * that share a patient name but have IDs PID1 and PID2. It then registers the archive as a node in
 * WorkstationConfig and checks a C-ECHO to it. Finally it runs a PatientID search through
 * DicomSearchPane and polls the study table until the single matching study appears. tearDown
 * stops the archive process and deletes the folder.
 */
package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import DataModels.DataModel;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import GuiUtilities.Util.QueryPanel;

import ZentaLia.Services.DicomConnectionParameters;
import ZentaLia.Services.VerifyScu;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * A DICOM node kept in the workstation configuration, verified (C-ECHO) and searched (C-FIND) from
 * the search pane, against dcmtk's dcmqrscp on loopback (Debian package dcmtk).
 */
public class DicomSearchPaneTest {
    /**
     * Holds qr.cfg, the db folder and the generated .txt and .dcm files.
     */
    private File mDir;
    /**
     * Stays null when the test is skipped before the archive starts, so tearDown then does
     * nothing.
     */
    private Process mArchive;

    @After
    public void tearDown() throws Exception {
        if (mArchive != null) {
            mArchive.destroy();
            // Waits for the process to exit before the folder is deleted, so nothing is writing
            // into db during removal.
            mArchive.waitFor();
            run("rm", "-rf", mDir.getPath());
        }
    }

    @Test
    public void searchFillsTheStudyTableWithTheStoredStudiesOfThePatient() throws Exception {
        // Assume marks the test as skipped rather than failed when dcmqrscp or a display is
        // missing.
        Assume.assumeTrue(new File("/usr/bin/dcmqrscp").canExecute() && !GraphicsEnvironment.isHeadless());
        mDir = Files.createTempDirectory("searchpane").toFile();
        new File(mDir, "db").mkdir();
        // Binding port 0 gets a free port; the socket is closed at once so dcmqrscp can bind that
        // port.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Files.writeString(new File(mDir, "qr.cfg").toPath(), "NetworkTCPPort = " + port + "\nMaxPDUSize = 16384\n"
            + "MaxAssociations = 16\nHostTable BEGIN\nHostTable END\nVendorTable BEGIN\nVendorTable END\n"
            + "AETable BEGIN\nQRSCP " + mDir + "/db RW (10, 1024mb) ANY\nAETable END\n");
        // Output is discarded so a full pipe buffer cannot stall the archive.
        mArchive = new ProcessBuilder("dcmqrscp", "-c", mDir + "/qr.cfg").redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls up to 100 times at 50 ms, about 5 s, until a connection succeeds; the loop does
        // not fail on its own if the port never opens.
        for (int i = 0; i < 100 && !isOpen(port); i++) {
            Thread.sleep(50);
        }
        // Two studies with distinct UIDs; only the patient ID (PID1 or PID2) tells them apart in
        // the search.
        for (int i = 1; i <= 2; i++) {
            String uid = "1.2.826.0.1.3680043.2.1125.9." + i;
            Files.writeString(new File(mDir, i + ".txt").toPath(), "(0008,0016) UI =SecondaryCaptureImageStorage\n"
                + "(0008,0018) UI [" + uid + ".1.1]\n(0008,0060) CS [OT]\n(0010,0010) PN [Doe^Jane]\n(0010,0020) LO [PID" + i + "]\n"
                + "(0020,000d) UI [" + uid + "]\n(0020,000e) UI [" + uid + ".1]\n");
            // dump2dcm turns the text dump into a DICOM file; run fails the test on a nonzero
            // exit.
            run("dump2dcm", mDir + "/" + i + ".txt", mDir + "/" + i + ".dcm");
            // storescu sends each file to the archive under the called AE title QRSCP, the title
            // configured in qr.cfg.
            run("storescu", "-aec", "QRSCP", "127.0.0.1", String.valueOf(port), mDir + "/" + i + ".dcm");
        }
        // This workstation's AE title and the node, as the DICOM settings panel stores them in the
        // workstation configuration (ae_title, ae_infos.0.*); the AE title is the calling AE title.
        WorkstationConfig.getInstance().setAeTitle("VIEWER");
        WorkstationConfig.getInstance().setAeInfos(Collections.singletonList(new DicomServerConfig("QRSCP", "127.0.0.1", port, "Archive", true)));
        // Reads the node back from the configuration, so the checks use what the configuration
        // stored.
        DicomServerConfig node = (DicomServerConfig) WorkstationConfig.getInstance().getAeInfos().get(0);
        // Verify AE Title (UploadTask): a C-ECHO from this workstation's AE title
        assertNull(new VerifyScu(new DicomConnectionParameters(node.hostname, node.port, node.aeTitle,
            WorkstationConfig.getInstance().getAeTitle())).pingWithMessage());
        DataSourceManager sources = new DataSourceManager(null, ExceptionDispatcher.getInstance());
        sources.addItem(QueryFactory.createQuery(node));
        // The QueryPanel's search button is replaced by a new, unattached JButton; the search is
        // started directly below instead.
        DicomSearchPane pane = new DicomSearchPane(null, "Studies", SearchResultColumn.getStudyColumns(), "Series",
            SearchResultColumn.getSeriesColumns(), new ViewerSession(new URL("http://127.0.0.1:9/")), null,
            new QueryPanel() {
                protected JButton getSearchButton() {
                    return new JButton();
                }
            }, sources);

        // A single clause with a single term, PatientID EQUALS "PID1".
        pane.search(new Match(new Clause(new Term(DicomAttribute.PatientID.getName(), Operator.EQUALS, "PID1"))));

        // Results arrive after search returns, so the table is polled up to about 5 s while it is
        // empty.
        List rows = pane.getStudyTable().getRows();
        for (int i = 0; i < 100 && rows.isEmpty(); i++) {
            Thread.sleep(50);
            rows = pane.getStudyTable().getRows();
        }
        // Exactly one study, because only one of the two stored images has PID1.
        assertEquals(1, rows.size());
        assertEquals("PID1", ((DataModel) rows.get(0)).getProperty(DicomAttribute.PatientID));
        // the name column, keyed by its label, shows the name the node found
        assertEquals("Doe, Jane", String.valueOf(pane.getMasterDetailPanel().getMasterTable().getValueAt(0, 1)).trim());
    }

    /**
     * Treats a successful TCP connect to the port as the archive listening; any IOException counts
     * as not yet open.
     */
    private static boolean isOpen(int port) {
        try {
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Discards the command's output and asserts a zero exit, with the joined command line as the
     * failure message.
     */
    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(String.join(" ", command), 0, p.waitFor());
    }
}
