package Viewer.DicomPrint.Composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ZentaLia.Print.DicomPrintImage;
import ZentaLia.Print.DicomPrintImageProvider;
import ZentaLia.Print.DicomPrintJobController;

import com.archimed.dicom.DicomObject;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.DimseStatusRepository;
import com.syrobex.datamodels.dicom.print.PrintJob;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.dicom.print.Printer;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

/**
 * A film of the print composer (two images on a 2,1 film, as PrintComposerFrameState.print builds
 * the job) sent to a dcmtk dcmprscp (Debian package dcmtk) on loopback; skipped when it is absent.
 */
public class FilmPrintTest {

    @Test
    public void filmReachesThePrinter() throws Exception {
        Assume.assumeTrue(new File("/usr/bin/dcmprscp").canExecute());
        File dir = File.createTempFile("filmprint", "");
        dir.delete();
        File db = new File(dir, "db");
        db.mkdirs();
        new File(dir, "spool").mkdirs();
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        File config = new File(dir, "print.cfg");
        FileWriter writer = new FileWriter(config);
        writer.write("[[GENERAL]]\n[DATABASE]\nDirectory = " + db + "\n[PRINT]\nDirectory = " + dir + "/spool\n"
                + "[[COMMUNICATION]]\n[PRINTSCP]\nAetitle = PRINTSCP\nHostname = localhost\nPort = " + port + "\n"
                + "Type = LOCALPRINTER\nDisplayFormat = 1,1\\2,1\nFilmSizeID = 8INX10IN\nMediumType = PAPER\nMaxPDU = 16384\n");
        writer.close();
        Process peer = new ProcessBuilder("dcmprscp", "-c", config.getPath(), "-p", "PRINTSCP")
                .redirectErrorStream(true).redirectOutput(new File(dir, "peer.log")).start();
        try {
            for (int i = 0; i < 100 && !listening(port); i++) {
                Thread.sleep(50);
            }
            PrinterConfiguration configuration = new PrinterConfiguration();
            configuration.setValidValues(DicomAttribute.MediumType, new String[] { "PAPER" }, "PAPER");
            configuration.setValidValues(DicomAttribute.ImageDisplayFormat, new String[] { "STANDARD\\1,1", "STANDARD\\2,1" }, "STANDARD\\1,1");
            configuration.setValidValues(DicomAttribute.FilmSizeID, new String[] { "8INX10IN" }, "8INX10IN");
            Printer printer = new Printer();
            printer.setName("dcmprscp");
            printer.setAeTitle("PRINTSCP");
            printer.setHost("127.0.0.1");
            printer.setPort(port);
            printer.setConfiguration(configuration);
            // The composer's working protocol after choosing a 2,1 film.
            PrintProtocol protocol = new PrintProtocol();
            protocol.setProperty(DicomAttribute.MediumType, "PAPER");
            protocol.setProperty(DicomAttribute.ImageDisplayFormat, "STANDARD\\2,1");
            protocol.setProperty(DicomAttribute.FilmSizeID, "8INX10IN");
            protocol.setTrueSize(false);
            protocol.setProperty(PrintProtocol.Collate, Boolean.FALSE);
            PrintJob job = new PrintJob();
            job.setPrinter(printer);
            job.setProtocol(protocol);
            job.setImageProvider(new DicomPrintImageProvider() {
                public int getNumberOfImages() {
                    return 2;
                }

                public DicomPrintImage getImage(int i) throws com.archimed.dicom.DicomException {
                    DicomObject image = new DicomObject();
                    image.set(461, new Integer(1));
                    image.set(462, "MONOCHROME2");
                    image.set(466, new Integer(64));
                    image.set(467, new Integer(64));
                    image.set(475, new Integer(8));
                    image.set(476, new Integer(8));
                    image.set(477, new Integer(7));
                    image.set(478, new Integer(0));
                    image.set(1184, new byte[64 * 64]);
                    return new DicomPrintImage(image, 100.0);
                }

                public void dispose() {
                }
            });
            job.setCallingAeTitle("MELVAVO");
            final List progress = new ArrayList();
            DicomPrintJobController controller = new DicomPrintJobController(job, DimseStatusRepository.getWarningCodes());
            controller.print(new DicomPrintJobController.PrintProgressMeter() {
                public void advanceMeter(double percentage) {
                    progress.add(new Double(percentage));
                }
            });
            assertEquals(new Double(1.0), progress.get(progress.size() - 1));
            assertEquals(0, controller.getWarnings().size());
            // dcmprscp keeps the film as a stored print object and one hardcopy image per box.
            int storedPrints = 0;
            int hardcopies = 0;
            File[] files = db.listFiles();
            for (int i = 0; i < files.length; i++) {
                storedPrints += files[i].getName().startsWith("SP_") ? 1 : 0;
                hardcopies += files[i].getName().startsWith("HG_") ? 1 : 0;
            }
            assertEquals(1, storedPrints);
            assertEquals(2, hardcopies);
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
