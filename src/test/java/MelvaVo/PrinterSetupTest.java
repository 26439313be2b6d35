/*
 * Sets up a film printer against a local dcmprscp process and drives it as a user would. The test
 * starts the print server on a free port, then builds a printer whose port deliberately starts at
 * 104. It types the real port into a Swing integer field bound to the printer's Port property,
 * pings the printer with the values read back from it, and prints the test pattern. It then polls
 * the server's db directory for the stored image and checks its Rows element with dcmdump. The
 * finally block stops the server and deletes its directory whether or not an assertion failed.
 */
package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import GuiUtilities.DataModels.DataModelComponentFactory;

import Viewer.DicomPrint.Composer.FilmPrintTest;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.Printer;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;

import javax.swing.JTextField;

import org.junit.Assume;
import org.junit.Test;

/**
 * Printer set-up against dcmtk's dcmprscp (Debian package dcmtk), which serves one association at
 * a time: the port typed into the printer editor's Port field becomes the printer's port, Verify
 * Connection reaches the printer and lets it go, and Print Test Page then prints the bundled test
 * pattern on it.
 */
public class PrinterSetupTest
{
    @Test
    public void portIsTypedConnectionVerifiedAndTestPagePrinted() throws Exception
    {
        // Both assumptions skip rather than fail: one when dcmprscp is not installed at that path,
        // one when there is no display for the Swing text field.
        Assume.assumeTrue(new File("/usr/bin/dcmprscp").canExecute());
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The temporary file is deleted at once, so only its unique path is kept and handed to the
        // print server as its directory.
        File dir = File.createTempFile("printersetup", "");
        dir.delete();
        // Binding port 0 lets the OS pick a free port; the socket is closed before the peer starts
        // so the peer can bind that port.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Process peer = FilmPrintTest.startPrinter(dir, port);
        try {
            Printer printer = new Printer();
            printer.setName("Film");
            printer.setAeTitle("PRINTSCP");
            printer.setHost("127.0.0.1");
            // The port starts at 104, not the server's port, so the assertion after the key event
            // proves the field changed it.
            printer.setPort(104);
            PrinterConfiguration configuration = new PrinterConfiguration();
            // Each attribute offers exactly one valid value, and that value is also the default.
            configuration.setValidValues(DicomAttribute.MediumType, new String[] { "PAPER" }, "PAPER");
            configuration.setValidValues(DicomAttribute.FilmSizeID, new String[] { "8INX10IN" }, "8INX10IN");
            configuration.setValidValues(DicomAttribute.ImageDisplayFormat, new String[] { "STANDARD\\1,1" }, "STANDARD\\1,1");
            printer.setConfiguration(configuration);

            JTextField portField = new DataModelComponentFactory().createIntegerTextField(printer, Printer.Port);
            // setText fires no key events, so each key listener attached by the factory gets a
            // synthetic release of '0', as if the last digit had just been typed.
            portField.setText(String.valueOf(port));
            KeyListener[] listeners = portField.getKeyListeners();
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].keyReleased(new KeyEvent(portField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
            }
            assertEquals(port, printer.getPort());

            // Host, port and AE title are read back from the printer, so the ping uses the port
            // the field wrote.
            assertTrue(DicomUtilities.pingDicomServer(printer.getHost(), printer.getPort(), printer.getAeTitle()));
            TestPrintController.printTestPattern(printer, null, new ViewerSession(new URL("http://127.0.0.1:9/")));

            // dcmprscp keeps the image box's pixels as a hardcopy grayscale image (HG_)
            File image = null;
            // Polls up to 300 times at 100 ms, about 30 seconds; if no HG_ file appears, image
            // stays null and the dcmdump step throws.
            for (int i = 0; i < 300 && image == null; i++) {
                Thread.sleep(100);
                File[] stored = new File(dir, "db").listFiles();
                for (int j = 0; j < stored.length; j++) {
                    // If several HG_ files exist, the last one in listing order is kept.
                    image = stored[j].getName().startsWith("HG_") ? stored[j] : image;
                }
            }
            // +P 0028,0010 prints only the Rows element; stderr is merged into stdout so the one
            // stream read below holds all output.
            Process dump = new ProcessBuilder("dcmdump", "+P", "0028,0010", image.getPath()).redirectErrorStream(true).start();
            assertTrue(new String(dump.getInputStream().readAllBytes()).contains("US 256"));
        } finally {
            // The server is destroyed and awaited before the rm, so the directory is not removed
            // while the process still writes to it; rm -rf is used because File.delete cannot
            // remove a non-empty directory.
            peer.destroy();
            peer.waitFor();
            new ProcessBuilder("rm", "-rf", dir.getPath()).start().waitFor();
        }
    }
}
