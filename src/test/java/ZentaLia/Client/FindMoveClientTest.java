/*
 * Checks FindClient and MoveClient against a dcmqrscp archive and a storescp destination started
 * fresh for each test. setUp reserves two free ports and writes a dcmqrscp config whose host table
 * maps the AE DEST to the storescp port. It then starts both servers, waits for their ports,
 * builds two single-image studies with dump2dcm and stores them in the archive with storescu.
 * Tests reach the archive through parameters(); tearDown stops both servers and deletes the
 * temporary folder.
 */
package ZentaLia.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import DataModels.DataModel;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import ZentaLia.Pacs.MoveRequest;
import ZentaLia.Services.DicomConnectionParameters;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * FindClient and MoveClient as the search and retrieve code calls them, against dcmtk's
 * dcmqrscp and storescp on loopback (Debian package dcmtk); skipped when it is absent.
 */
public class FindMoveClientTest {
    /**
     * Study i gets this prefix plus i, its series adds .1 and its image .1.1, and the assertions
     * rebuild UIDs the same way.
     */
    private static final String STUDY_UID = "1.2.826.0.1.3680043.2.1125.8.";

    private File mDir;
    private int mPort;
    private int mDestinationPort;
    private Process mArchive;
    private Process mDestination;

    @Before
    public void setUp() throws Exception {
        Assume.assumeTrue(new File("/usr/bin/dcmqrscp").canExecute());
        // The temporary file is deleted so its unique path can become the folder holding db,
        // received, the config and the generated files.
        mDir = File.createTempFile("findmove", "");
        mDir.delete();
        new File(mDir, "db").mkdirs();
        new File(mDir, "received").mkdirs();
        mPort = freePort();
        mDestinationPort = freePort();
        // The AE table gives QRSCP its storage folder under db with read-write access; the host
        // table is what lets dcmqrscp resolve the move destination DEST.
        write(new File(mDir, "qr.cfg"), "NetworkTCPPort = " + mPort + "\nMaxPDUSize = 16384\nMaxAssociations = 16\n"
            + "HostTable BEGIN\nDEST = (DEST, 127.0.0.1, " + mDestinationPort + ")\nHostTable END\n"
            + "VendorTable BEGIN\nVendorTable END\n"
            + "AETable BEGIN\nQRSCP " + mDir.getPath() + "/db RW (10, 1024mb) ANY\nAETable END\n");
        mArchive = start(mPort, "dcmqrscp", "-c", mDir.getPath() + "/qr.cfg", String.valueOf(mPort));
        // storescp answers as DEST and writes each received instance into received, whose file
        // count the move test checks.
        mDestination = start(mDestinationPort, "storescp", "-aet", "DEST", "-od", mDir.getPath() + "/received",
            String.valueOf(mDestinationPort));
        // The studies differ in patient name, patient ID and UIDs, so a find on PID2 matches
        // exactly one of them.
        for (int i = 1; i <= 2; i++) {
            write(new File(mDir, "s" + i + ".txt"), "(0008,0016) UI =SecondaryCaptureImageStorage\n"
                + "(0008,0018) UI [" + STUDY_UID + i + ".1.1]\n(0008,0061) CS [OT]\n(0010,0010) PN [Test^P" + i + "]\n"
                + "(0010,0020) LO [PID" + i + "]\n(0020,000d) UI [" + STUDY_UID + i + "]\n"
                + "(0020,000e) UI [" + STUDY_UID + i + ".1]\n(0008,0060) CS [OT]\n");
            // dump2dcm turns the text dump into a DICOM file, and storescu stores it through the
            // archive's QRSCP AE; run fails the setup if either exits nonzero.
            run("dump2dcm", mDir.getPath() + "/s" + i + ".txt", mDir.getPath() + "/s" + i + ".dcm");
            run("storescu", "-aec", "QRSCP", "127.0.0.1", String.valueOf(mPort), mDir.getPath() + "/s" + i + ".dcm");
        }
    }

    @After
    public void tearDown() throws Exception {
        stop(mArchive);
        stop(mDestination);
        if (mDir != null) {
            run("rm", "-rf", mDir.getPath());
        }
    }

    @Test
    public void findClientFindsTheStudyOfAPatientAndItsSeries() throws Exception {
        FindClient client = new FindClient(parameters());
        // The patient ID match with a limit of 10 must return a single study, the second one
        // stored.
        List studies = client.findStudies(new Match(new Clause(new Term(DicomAttribute.PatientID.getName(), Operator.EQUALS, "PID2"))), 10);
        assertEquals(1, studies.size());
        assertEquals(STUDY_UID + 2, ((DataModel) studies.get(0)).getProperty(DicomAttribute.StudyInstanceUID));

        // Searching series by that study UID returns its single series, whose UID is the study UID
        // plus .1.
        List series = client.findSeries(new Match(new Clause(new Term(DicomAttribute.StudyInstanceUID.getName(), Operator.EQUALS, STUDY_UID + 2))));
        assertEquals(1, series.size());
        assertEquals(STUDY_UID + "2.1", ((DataModel) series.get(0)).getProperty(DicomAttribute.SeriesInstanceUID));
    }

    @Test
    public void moveClientSendsASeriesAndRefusesAnUnknownDestination() throws Exception {
        MoveRequest request = new MoveRequest();
        // The request names study 1 and its series, so the archive sends that series' one image to
        // DEST.
        request.setSeriesLevelUids(STUDY_UID + 1, STUDY_UID + "1.1");
        new MoveClient(request, parameters(), "DEST").move();
        assertEquals(1, new File(mDir, "received").list().length);

        try {
            // The same request aimed at an AE missing from the host table has to end in a
            // DicomClientException.
            new MoveClient(request, parameters(), "NOWHERE").move();
            fail("move to an unknown AE succeeded");
        } catch (DicomClientException expected) {
            // dcmqrscp does not know NOWHERE
        }
    }

    private DicomConnectionParameters parameters() {
        return new DicomConnectionParameters("127.0.0.1", mPort, "QRSCP", "MELVAVO");
    }

    /**
     * Starts a server and polls its port every 50 ms up to 100 times, about 5 seconds. Output is
     * discarded, and a port that never answers fails setUp with an IOException naming the command.
     */
    private Process start(int port, String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                return process;
            } catch (IOException ex) {
                Thread.sleep(50);
            }
        }
        throw new IOException(command[0] + " did not start on port " + port);
    }

    /**
     * The null check lets tearDown run when setUp was skipped or failed before this process
     * started.
     */
    private static void stop(Process process) throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
        }
    }

    /**
     * Port 0 asks the OS for a free port; closing the socket frees it for the server that binds it
     * next.
     */
    private static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /**
     * The joined command line is the assertion message, so a failing tool is named in the test
     * report.
     */
    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(String.join(" ", command), 0, p.waitFor());
    }

    private static void write(File file, String text) throws IOException {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }
}
