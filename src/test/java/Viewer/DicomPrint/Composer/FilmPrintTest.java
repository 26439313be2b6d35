/*
 * Drives the viewer's print path end to end against a real print server, and skips unless dcmprscp
 * is installed and a display is present. It starts dcmprscp on a free loopback port through
 * startPrinter and points the repository's first printer at it. It then builds a viewer session to
 * reach the print composer and writes two small DICOM images wrapped as a series. On the Swing
 * event thread it shows the composer, loads the series, switches to a 2,1 layout and prints.
 * Finally it polls the server's database folder for the stored print object, inspects it with
 * dcmdump, and always stops the server and deletes the temporary folder.
 */
package Viewer.DicomPrint.Composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MelvaVo.ArgumentParser;
import MelvaVo.DicomPrintPanel;
import MelvaVo.DicomPrintPlugin;
import MelvaVo.DicomPrintRepositoryStore;
import MelvaVo.DicomSeries;
import MelvaVo.DicomSeriesReader;
import MelvaVo.FrameSeriesLoadListener;
import MelvaVo.InternalSeriesLocation;
import MelvaVo.ModalityToolConfig;
import MelvaVo.PrintComposerActionListener;
import MelvaVo.SiteDefaultsLoader;
import MelvaVo.ViewerMode;
import MelvaVo.ViewerSession;

import com.archimed.dicom.DicomObject;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.Printer;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;
import com.syrobex.lib.dicomtools.FileMetaInformation;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Print to film: a series handed to the print composer (as its series loader hands it on) is laid
 * out on a 2,1 film and sent by the composer's Print action to a dcmtk dcmprscp (Debian package
 * dcmtk) on loopback, which keeps the film box with that display format and two image boxes.
 * Skipped without dcmprscp or a display.
 */
public class FilmPrintTest {

    @Test
    public void filmReachesThePrinter() throws Exception {
        // dcmprscp is checked at its fixed install path, while the commands started later are
        // found through PATH.
        Assume.assumeTrue(new File("/usr/bin/dcmprscp").canExecute());
        // The composer is a Swing frame that gets made visible, which a headless JVM refuses, so
        // Assume turns that case into a skipped test.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // A unique temporary name is taken and the file deleted so the same path can serve as a
        // folder; startPrinter recreates it with mkdirs when it makes db and spool.
        File dir = File.createTempFile("filmprint", "");
        dir.delete();
        File db = new File(dir, "db");
        // Binding port 0 lets the OS pick a free port; the socket is closed at once so dcmprscp
        // can bind the same number.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Process peer = startPrinter(dir, port);
        try {
            // The repository's printer set up for dcmprscp, before the session builds the composer.
            Printer printer = (Printer) DicomPrintRepositoryStore.getRepository().getPrinters().get(0);
            // Host and port send the composer's associations to the dcmprscp started above.
            printer.setHost("127.0.0.1");
            printer.setPort(port);
            // The configuration offers only values the server's print.cfg accepts: PAPER,
            // 8INX10IN, and the display formats 1,1 and 2,1, with 1,1 as default so the film only
            // shows 2,1 if the later switch took effect.
            PrinterConfiguration configuration = new PrinterConfiguration();
            configuration.setValidValues(DicomAttribute.MediumType, new String[] { "PAPER" }, "PAPER");
            configuration.setValidValues(DicomAttribute.ImageDisplayFormat, new String[] { "STANDARD\\1,1", "STANDARD\\2,1" }, "STANDARD\\1,1");
            configuration.setValidValues(DicomAttribute.FilmSizeID, new String[] { "8INX10IN" }, "8INX10IN");
            printer.setConfiguration(configuration);

            ArgumentParser parser = new ArgumentParser(new String[] { "-cdviewer", "-dicomdir:/media/cdrom/DICOMDIR" });
            // The session is assembled in this order: mode configured, user info and site defaults
            // loaded, a preference store set, then the site configuration, whose features list
            // supplies the print plugin.
            final ViewerSession session = new ViewerSession(parser.baseUrl);
            ViewerMode.createMode(parser).configure(session, false);
            session.loadUserInfo();
            SiteDefaultsLoader.loadSiteDefaults(session);
            session.preferenceStore = ModalityToolConfig.forUser("film-print-test");
            session.initSiteConfiguration(false, false, false, Collections.EMPTY_LIST);
            DicomPrintPlugin plugin = null;
            // The loop keeps the last DicomPrintPlugin among the features; with none present
            // plugin stays null and the next statement throws.
            for (Iterator i = session.siteConfiguration.features.iterator(); i.hasNext();) {
                Object feature = i.next();
                plugin = feature instanceof DicomPrintPlugin ? (DicomPrintPlugin) feature : plugin;
            }
            // The plugin's default controller is cast to DicomPrintPanel to reach the print
            // composer frame that the Swing block below drives.
            final PrintComposerFrame composer = ((DicomPrintPanel) plugin.getDefaultController(session)).printComposer;

            // A series of two 8x8 images read from DICOM files.
            List files = new ArrayList();
            // Two images give the 2,1 film something for both image boxes; k makes the instance
            // UIDs distinct and sets the integer at index 430 to 1 and 2.
            for (int k = 0; k < 2; k++) {
                DicomObject image = new DicomObject();
                image.set(62, "1.2.840.10008.5.1.4.1.1.7");
                image.set(63, "1.2.826.0.1.3680043.2.1.14.3." + k);
                image.set(81, "OT");
                image.set(425, "1.2.826.0.1.3680043.2.1.14.1");
                image.set(426, "1.2.826.0.1.3680043.2.1.14.2");
                image.set(430, new Integer(k + 1));
                image.set(461, new Integer(1));
                image.set(462, "MONOCHROME2");
                image.set(466, new Integer(8));
                image.set(467, new Integer(8));
                image.set(475, new Integer(8));
                image.set(476, new Integer(8));
                image.set(477, new Integer(7));
                image.set(478, new Integer(0));
                // 64 zero bytes are one byte per pixel for an 8x8 image.
                image.set(1184, new byte[64]);
                FileMetaInformation.setFileMetaInformation(image, "1.2.840.10008.1.2.1", "1.2.840.114202.5.2");
                File file = new File(dir, "image" + k + ".dcm");
                OutputStream out = new FileOutputStream(file);
                image.write(out, true);
                out.close();
                files.add(file);
            }
            // The reader's series header registers the series in the session's state tracker, and
            // setReader attaches the same reader to that series.
            DicomSeriesReader reader = new DicomSeriesReader(files);
            final DicomSeries series = session.stateTracker.addSeries(reader.seriesHeader, InternalSeriesLocation.INTERNAL);
            series.setReader(reader, 1, false);

            // invokeAndWait runs the composer steps on the event dispatch thread and returns only
            // after printImages has been called, so polling begins after the print was started.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    composer.setVisible(true);
                    new FrameSeriesLoadListener(composer).onResult(series);
                    // The display format is changed after the series is loaded, so the film goes
                    // out as 2,1 instead of the configured default 1,1.
                    composer.getModel().getWorkingProtocol().setProperty(DicomAttribute.ImageDisplayFormat, "STANDARD\\2,1");
                    PrintComposerActionListener.printImages(composer);
                }
            });

            // dcmprscp keeps the film as a stored print object.
            File storedPrint = null;
            // Polls every 100 ms for up to 300 rounds, about 30 seconds, for a file in db whose
            // name starts with SP_; each scan keeps the last such file it finds.
            for (int i = 0; i < 300 && storedPrint == null; i++) {
                Thread.sleep(100);
                File[] stored = db.listFiles();
                for (int j = 0; j < stored.length; j++) {
                    storedPrint = stored[j].getName().startsWith("SP_") ? stored[j] : storedPrint;
                }
            }
            // The +P options make dcmdump print only occurrences of (2010,0010), the film box
            // display format, and (2020,0010), the image box position.
            Process dump = new ProcessBuilder("dcmdump", "+P", "2010,0010", "+P", "2020,0010", storedPrint.getPath())
                    .redirectErrorStream(true).start();
            String attributes = new String(dump.getInputStream().readAllBytes());
            // dcmdump shows string values in brackets, so this matches the display format with its
            // single backslash exactly; the dump text is the failure message.
            assertTrue(attributes, attributes.contains("[STANDARD\\2,1]"));
            // Splitting on the tag name yields one more piece than occurrences, so two image boxes
            // give three pieces and the count 2.
            assertEquals(attributes, 2, attributes.split("ImageBoxPosition").length - 1);
        } finally {
            // The server is stopped and awaited before rm removes the folder it writes into, and
            // this runs even when an assertion failed.
            peer.destroy();
            peer.waitFor();
            new ProcessBuilder("rm", "-rf", dir.getPath()).start().waitFor();
        }
    }

    /**
     * Starts dcmprscp as printer PRINTSCP on loopback port, keeping its films in dir/db, and waits
     * until it listens.
     */
    public static Process startPrinter(File dir, int port) throws Exception {
        // db receives the stored print objects the test polls for and spool the print jobs; both
        // are created before the config refers to them.
        new File(dir, "db").mkdirs();
        new File(dir, "spool").mkdirs();
        File config = new File(dir, "print.cfg");
        FileWriter writer = new FileWriter(config);
        // The config names the AE title PRINTSCP that -p selects, the chosen port, and the only
        // film values accepted: display formats 1,1 and 2,1, 8INX10IN and PAPER.
        writer.write("[[GENERAL]]\n[DATABASE]\nDirectory = " + dir + "/db\n[PRINT]\nDirectory = " + dir + "/spool\n"
                + "[[COMMUNICATION]]\n[PRINTSCP]\nAetitle = PRINTSCP\nHostname = localhost\nPort = " + port + "\n"
                + "Type = LOCALPRINTER\nDisplayFormat = 1,1\\2,1\nFilmSizeID = 8INX10IN\nMediumType = PAPER\nMaxPDU = 16384\n");
        writer.close();
        // Output and errors go to peer.log in the temporary folder, so the server cannot block on
        // an unread pipe and its log is removed with the folder.
        Process peer = new ProcessBuilder("dcmprscp", "-c", config.getPath(), "-p", "PRINTSCP")
                .redirectErrorStream(true).redirectOutput(new File(dir, "peer.log")).start();
        // Waits up to 100 rounds of 50 ms, about 5 seconds, ending at the first successful
        // connection; the process is returned whether or not the port answered.
        for (int i = 0; i < 100 && !listening(port); i++) {
            Thread.sleep(50);
        }
        return peer;
    }

    /**
     * A connection that opens and closes counts as listening; any exception, such as a refused
     * connection, counts as not yet.
     */
    private static boolean listening(int port) {
        try {
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
