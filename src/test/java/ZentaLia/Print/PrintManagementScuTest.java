/*
 * Runs one full print management exchange with PrintManagementScu against dcmprscp. The test
 * writes a config allowing only the 1,1 display format, starts the server on a free port and waits
 * for it. It then associates, checks printer status, creates a film session and a film box, fills
 * one image box and prints. Finally it deletes box and session and releases the association, and
 * the finally block stops the server and deletes the temporary folder.
 */
package ZentaLia.Print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ZentaLia.Services.DicomConnectionParameters;
import ZentaLia.Services.DimseMessage;

import com.archimed.dicom.DDict;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.tools.Sequences;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assume;
import org.junit.Test;

/**
 * A film printed through the print management SCU on a dcmtk dcmprscp (Debian package dcmtk) on
 * loopback; skipped when it is absent.
 */
public class PrintManagementScuTest {

    @Test
    public void printsOneImageFilm() throws Exception {
        Assume.assumeTrue(new File("/usr/bin/dcmprscp").canExecute());
        // The temporary file's name is reused as a folder holding db, spool, print.cfg and
        // peer.log.
        File dir = File.createTempFile("dicomprint", "");
        dir.delete();
        new File(dir, "db").mkdirs();
        new File(dir, "spool").mkdirs();
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        File config = new File(dir, "print.cfg");
        FileWriter writer = new FileWriter(config);
        writer.write("[[GENERAL]]\n[DATABASE]\nDirectory = " + dir + "/db\n[PRINT]\nDirectory = " + dir + "/spool\n"
                + "[[COMMUNICATION]]\n[PRINTSCP]\nAetitle = PRINTSCP\nHostname = localhost\nPort = " + port + "\n"
                + "Type = LOCALPRINTER\nDisplayFormat = 1,1\nFilmSizeID = 8INX10IN\nMediumType = PAPER\nMaxPDU = 16384\n");
        writer.close();
        Process peer = new ProcessBuilder("dcmprscp", "-c", config.getPath(), "-p", "PRINTSCP")
                .redirectErrorStream(true).redirectOutput(new File(dir, "peer.log")).start();
        try {
            // Waits up to 100 times 50 ms; if the port never answers the loop just ends and the
            // association is tried anyway.
            for (int i = 0; i < 100 && !listening(port); i++) {
                Thread.sleep(50);
            }
            PrintManagementScu scu = new PrintManagementScu(
                    new DicomConnectionParameters("127.0.0.1", port, "PRINTSCP", "MELVAVO"), new ArrayList());
            // getErrorDetails is the assertion message, so a refused association shows its reason.
            assertTrue(scu.getErrorDetails(), scu.associate());
            // Printer status (2110,0010), read from the printer object the SCU holds after
            // associating, must be NORMAL.
            assertEquals("NORMAL", scu.getPrinter().getData().getS(DDict.lookupDDict(0x2110, 0x0010)));

            Map sessionAttributes = new HashMap();
            // Attributes go in maps keyed by the toolkit's index for each tag, found with
            // DDict.lookupDDict; (2000,0010) set to 1 asks for one copy.
            sessionAttributes.put(new Integer(DDict.lookupDDict(0x2000, 0x0010)), "1");
            String sessionUid = scu.createFilmSession(sessionAttributes).getAffectedInstanceUid();
            Map boxAttributes = new HashMap();
            boxAttributes.put(new Integer(DDict.lookupDDict(0x2010, 0x0010)), "STANDARD\\1,1");
            DimseMessage filmBox = scu.createFilmBox(sessionUid, boxAttributes);
            // The created film box must answer with a value at index 116 in the first item under
            // index 726; setImageBox below takes that same film box data.
            assertNotNull(new Sequences(filmBox.getData()).getS(726, 0, 116));

            // The image sits as item 0 of index 732 in a fresh object: 64 x 64 zero pixels at one
            // byte each, with index 473 given the two values 1 and 1.
            DicomObject image = new DicomObject();
            Sequences item = new Sequences(image);
            item.set(732, 0, 461, new Integer(1));
            item.set(732, 0, 462, "MONOCHROME2");
            item.set(732, 0, 466, new Integer(64));
            item.set(732, 0, 467, new Integer(64));
            item.set(732, 0, 473, new Integer(1), 0);
            item.set(732, 0, 473, new Integer(1), 1);
            item.set(732, 0, 475, new Integer(8));
            item.set(732, 0, 476, new Integer(8));
            item.set(732, 0, 477, new Integer(7));
            item.set(732, 0, 478, new Integer(0));
            item.set(732, 0, 1184, new byte[64 * 64]);
            // Box 0 is the only image box a 1,1 film has.
            scu.setImageBox(filmBox.getData(), 0, image);
            scu.printFilmBox(filmBox.getAffectedInstanceUid());
            // Objects are deleted in reverse order of creation, film box before session, before
            // the association is released.
            scu.deleteFilmBox(filmBox.getAffectedInstanceUid());
            scu.deleteFilmSession(sessionUid);
            assertTrue(scu.release());
            assertEquals(0, scu.getWarnings().size());
        } finally {
            peer.destroy();
            peer.waitFor();
            new ProcessBuilder("rm", "-rf", dir.getPath()).start().waitFor();
        }
    }

    private static boolean listening(int port) {
        try {
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
