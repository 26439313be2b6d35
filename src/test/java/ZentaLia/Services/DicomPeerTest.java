/*
 * Exercises VerifyScu, FindScu and MoveScu against dcmtk servers and against a socket peer written
 * in the test. setUp skips the class unless dcmqrscp and storescp are installed, makes a temporary
 * folder with db and reserves a free port. Each test starts its own server on that port through
 * startPeer or startArchive, and tearDown stops it and deletes the folder. storeTwoStudies fills
 * the archive with two single-image studies through dump2dcm and storescu.
 */
package ZentaLia.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.archimed.dicom.DDict;
import com.archimed.dicom.DicomObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The SCUs against dcmtk peers on loopback (Debian package dcmtk); skipped when it is absent.
 */
public class DicomPeerTest {
    /**
     * Study i gets this prefix plus i, its series .1 and its image .1.1.
     */
    private static final String STUDY_UID = "1.2.826.0.1.3680043.2.1125.9.";

    /**
     * The one server a test starts on mPort; it stays null until startPeer runs, which tearDown
     * checks.
     */
    private Process mPeer;
    private File mDir;
    private int mPort;

    @Before
    public void setUp() throws IOException {
        Assume.assumeTrue(new File("/usr/bin/dcmqrscp").canExecute() && new File("/usr/bin/storescp").canExecute());
        mDir = File.createTempFile("dicompeer", "");
        mDir.delete();
        new File(mDir, "db").mkdirs();
        ServerSocket socket = new ServerSocket(0);
        mPort = socket.getLocalPort();
        socket.close();
    }

    @After
    public void tearDown() throws Exception {
        if (mPeer != null) {
            mPeer.destroy();
            mPeer.waitFor();
        }
        if (mDir != null) {
            run("rm", "-rf", mDir.getPath());
        }
    }

    @Test
    public void echoReachesStorescp() throws Exception {
        startPeer("storescp", "-aet", "STORESCP", "-od", mDir.getPath(), String.valueOf(mPort));
        // A null answer is what a working echo gives; the rejection test below shows the text
        // returned otherwise.
        assertNull(new VerifyScu("127.0.0.1", mPort, "STORESCP", "MELVAVO").pingWithMessage());
    }

    @Test
    public void findReturnsTheTwoStoredStudies() throws Exception {
        // An empty host table is enough because find needs no move destination.
        startArchive("");
        storeTwoStudies();
        DicomObject identifier = new DicomObject();
        // A STUDY-level query with an empty Study Instance UID (0020,000d) matches every study and
        // returns that UID for each.
        identifier.set(DDict.lookupDDict(0x0008, 0x0052), "STUDY");
        identifier.set(DDict.lookupDDict(0x0020, 0x000d), "");
        List found = new FindScu("127.0.0.1", mPort, "QRSCP", "MELVAVO").findPatients(identifier);

        Set uids = new HashSet();
        for (int i = 0; i < found.size(); i++) {
            uids.add(((DicomObject) found.get(i)).getS(DDict.lookupDDict(0x0020, 0x000d)));
        }
        assertEquals(new HashSet(java.util.Arrays.asList(new String[] {STUDY_UID + 1, STUDY_UID + 2})), uids);
        // The set check ignores order, and the size check rules out a study being returned twice.
        assertEquals(2, found.size());
    }

    @Test
    public void wrongCalledAeTitleIsRejected() throws Exception {
        startArchive("");
        // dcmqrscp refuses an unknown called AE, and VerifyScu reports the rejection as text
        // naming that AE.
        assertEquals("Association rejected by WRONGAE",
                new VerifyScu("127.0.0.1", mPort, "WRONGAE", "MELVAVO").pingWithMessage());
        FindScu find = new FindScu("127.0.0.1", mPort, "WRONGAE", "MELVAVO");
        // FindScu signals the failed association with a null result and keeps the reason in
        // getErrorDetails.
        assertNull(find.findPatients(new DicomObject()));
        assertTrue(find.getErrorDetails(), find.getErrorDetails().startsWith("Association rejected"));
    }

    @Test
    public void moveSendsAStudyToTheDestination() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int destinationPort = socket.getLocalPort();
        socket.close();
        File received = new File(mDir, "received");
        received.mkdir();
        // storescp as DEST is started before the archive whose host table points at its port.
        Process destination = new ProcessBuilder("storescp", "-aet", "DEST", "-od", received.getPath(),
                String.valueOf(destinationPort)).start();
        try {
            startArchive("DEST = (DEST, 127.0.0.1, " + destinationPort + ")\n");
            storeTwoStudies();
            DicomObject identifier = new DicomObject();
            identifier.set(DDict.lookupDDict(0x0008, 0x0052), "STUDY");
            // Only the second study is requested, so one received file shows that just its single
            // image was sent.
            identifier.set(DDict.lookupDDict(0x0020, 0x000d), STUDY_UID + 2);
            MoveScu move = new MoveScu("127.0.0.1", mPort, "QRSCP", "MELVAVO");
            assertTrue(move.getErrorDetails(), move.moveStudies(identifier, "DEST"));
            assertEquals(1, received.list().length);
        } finally {
            destination.destroy();
            destination.waitFor();
        }
    }

    @Test
    public void droppedAssociationRequestReadsAsUnknownAeTitle() throws Exception {
        // Backlog 1 on the loopback address; the thread below plays a peer that reads one request
        // PDU and closes without answering.
        final ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        Thread peer = new Thread() {
            public void run() {
                try {
                    Socket socket = server.accept();
                    java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
                    // A PDU starts with a type byte and a reserved byte, read together as a short,
                    // then a 4-byte length; reading that many bytes consumes the whole association
                    // request before the socket closes.
                    in.readShort();
                    in.readFully(new byte[in.readInt()]);
                    socket.close();
                } catch (IOException ex) {
                    // the test fails on the answer instead
                }
            }
        };
        peer.start();
        // The client runs on the test thread while the peer thread reads, and the dropped
        // connection must come back as the unknown-workstation message.
        String answer = new VerifyScu("127.0.0.1", server.getLocalPort(), "PACS", "MELVAVO").pingWithMessage();
        // Closing the server also ends a pending accept, which the peer thread catches as an
        // IOException.
        server.close();
        assertTrue(answer, answer.startsWith("Workstation AE title not recognized"));
    }

    private void storeTwoStudies() throws Exception {
        for (int i = 1; i <= 2; i++) {
            File dump = new File(mDir, "s" + i + ".txt");
            // The dump gives each study its own patient name, patient ID and UIDs.
            write(dump, "(0008,0016) UI =SecondaryCaptureImageStorage\n(0008,0018) UI [" + STUDY_UID + i + ".1.1]\n"
                    + "(0010,0010) PN [Test^P" + i + "]\n(0010,0020) LO [PID" + i + "]\n"
                    + "(0020,000d) UI [" + STUDY_UID + i + "]\n(0020,000e) UI [" + STUDY_UID + i + ".1]\n");
            run("dump2dcm", dump.getPath(), mDir.getPath() + "/s" + i + ".dcm");
            run("storescu", "-aec", "QRSCP", "127.0.0.1", String.valueOf(mPort), mDir.getPath() + "/s" + i + ".dcm");
        }
    }

    /**
     * hosts goes between HostTable BEGIN and END, so a test passes a DEST line when it needs a
     * move destination and an empty string otherwise.
     */
    private void startArchive(String hosts) throws Exception {
        File config = new File(mDir, "qr.cfg");
        write(config, "NetworkTCPPort = " + mPort + "\nMaxPDUSize = 16384\nMaxAssociations = 16\n"
                + "HostTable BEGIN\n" + hosts + "HostTable END\nVendorTable BEGIN\nVendorTable END\n"
                + "AETable BEGIN\nQRSCP " + mDir.getPath() + "/db RW (10, 1024mb) ANY\nAETable END\n");
        // dcmqrscp 3.6.7 crashes after the first association in --single-process mode, so it forks.
        startPeer("dcmqrscp", "-c", config.getPath(), String.valueOf(mPort));
    }

    /**
     * Starts the command with output in peer.log and polls mPort every 50 ms up to 100 times; a
     * server that never answers fails the test with an IOException naming the command.
     */
    private void startPeer(String... command) throws Exception {
        mPeer = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(mDir, "peer.log")).start();
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", mPort).close();
                return;
            } catch (IOException ex) {
                Thread.sleep(50);
            }
        }
        throw new IOException(command[0] + " did not start on port " + mPort);
    }

    /**
     * Fails the test with the command line as message when a tool exits nonzero.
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
