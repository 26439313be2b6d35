/*
 * Keeps one DICOM Print repository in memory and stores it as a zip file in the install directory
 * with one XML entry. A save writes two text header lines, the XML declaration and then the
 * protocol version, ahead of the Burlap-serialized repository. A read finds the entry, checks both
 * lines, then deserializes from that stream position. The first getRepository call loads the file,
 * or a sample repository when that yields nothing. It also attaches a listener whose property
 * changes rewrite the file. Loading and writing synchronize on the single shared instance.
 */
package MelvaVo;

import LandeNor.Debug;
import LandeNor.DebugManager;

import Viewer.DicomPrint.DicomPrintProtocol1;

import com.syrobex.datamodels.dicom.print.DicomPrintRepository;
import com.syrobex.lib.burlap.io.BurlapInput;
import com.syrobex.lib.burlap.io.BurlapOutput;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Public interface to retrieve the DICOM Print repository stored on disk.
 *
 */
public final class DicomPrintRepositoryStore {

    private static final String BASE_NAME = "dicom_print";
    private static final String XML_HEADER =
            "<?xml version=\"1\" encoding=\"UTF-8\" standalone=\"yes\">\n";
    private static final String VERSION_PLACEHOLDER = "xyz";
    /**
     * writeHeader substitutes "major.minor" here, so with major 2 and minor 5 the line becomes
     * <?ims protocol-version="2.5" ?>.
     */
    private static final String VERSION_HEADER_TEMPLATE =
            "<?ims protocol-version=\"" + VERSION_PLACEHOLDER + "\" ?>\n";
    private static final String ENCODING = "UTF-8";

    private static final DicomPrintRepositoryStore INSTANCE =
            new DicomPrintRepositoryStore();

    /**
     * Null until the first getRepository call; afterwards it is the object every save writes.
     */
    private DicomPrintRepository repository = null;
    private File directory = null;

    public static DicomPrintRepository getRepository() {
        return INSTANCE.loadRepository();
    }

    public static boolean saveRepository() {
        return INSTANCE.writeRepositoryFile();
    }

    private synchronized DicomPrintRepository loadRepository() {
        // The listener is attached only on this first load, so each property change triggers one
        // write.
        if (repository == null) {
            repository = this.readRepositoryFile();
            if (repository == null) {
                repository = DicomPrintRepository.createSampleRepository();
            }
            repository.addPropertyChangeListener(new RepositoryChangeListener(this));
        }
        return repository;
    }

    private synchronized boolean writeRepositoryFile() {
        Debug debug = DebugManager.getDefault();
        File file = getRepositoryFile();
        debug.printDebug("Writing DICOM Print repository to " + file);
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(file)));
            ZipEntry entry = new ZipEntry(getEntryName());
            zos.putNextEntry(entry);
            writeHeader(zos);
            DicomPrintProtocol1 protocol = DicomPrintProtocol1.getInstance();
            BurlapOutput.writeObject(protocol, zos, repository);
            // Closing inside the try finishes the zip entry, and a failure while flushing then
            // returns false; the close in finally only matters when an earlier step threw.
            zos.close();
        }
        catch (IOException ex) {
            debug.printException(
                    "Could not write DICOM Print repository to" +
                    file, ex);
            return false;
        }
        finally {
            closeOutputQuietly(zos);
        }
        return true;
    }

    private File getRepositoryFile() {
        if (directory == null) {
            directory = ViewerFileUtils.getInstallDir();
        }
        return new File(directory, BASE_NAME + ".zip");
    }

    private static String getEntryName() {
        return BASE_NAME + ".xml";
    }

    private boolean containsEntry(ZipInputStream zis, File file)
            throws IOException {
        ZipEntry entry = null;
        // Skips entries until one named dicom_print.xml appears, leaving the stream at the start
        // of its data, which checkHeader reads next.
        while ((entry = zis.getNextEntry()) != null &&
                !getEntryName().equals(entry.getName())) {
        }
        if (entry == null) {
            DebugManager.getDefault().printError(
                    "Zip file "
                    + file
                    + " does not contain "
                    + getEntryName());
        }
        return entry != null;
    }

    private static void writeHeader(OutputStream os) throws IOException {
        // The writer is flushed but not closed, because closing would also close the zip stream;
        // flushing places the header bytes before what Burlap writes straight to that stream.
        Writer osw = new OutputStreamWriter(os, ENCODING);
        osw.write(XML_HEADER);
        String version =
                String.valueOf(DicomPrintProtocol1.getInstance().getMajorVersion()) +
                '.' +
                String.valueOf(DicomPrintProtocol1.getInstance().
                getMinorVersion());

        osw.write(
                VERSION_HEADER_TEMPLATE.replaceAll(
                VERSION_PLACEHOLDER, version));
        osw.flush();
    }

    private synchronized DicomPrintRepository readRepositoryFile() {
        Debug debug = DebugManager.getDefault();
        File file = this.getRepositoryFile();
        debug.printDebug("Reading DICOM Print repository from file " + file);
        ZipInputStream zis = null;
        try {
            // Every failure path returns null, so loadRepository uses the sample repository. A
            // missing file is only traced, while other I/O errors are logged with the exception.
            // The finally block closes the stream on every return.
            zis = new ZipInputStream(new FileInputStream(file));
            if (!containsEntry(zis, file)) {
                return null;
            }
            if (!this.checkHeader(zis)) {
                return null;
            }

            DicomPrintProtocol1 protocol = DicomPrintProtocol1.getInstance();
            return (DicomPrintRepository) BurlapInput.readObject(protocol, zis);
        }
        catch (FileNotFoundException ex) {
            debug.printTrace(
                    "Could not find " + file);
        }
        catch (IOException ex) {
            debug.printException(
                    "Could not read DICOM Print repository from " + file, ex);
        }
        finally {
            closeInputQuietly(zis);
        }

        return null;
    }

    private boolean checkHeader(InputStream is) throws IOException {
        // Both lines must pass, in this order. Each readLine consumes its bytes, so afterwards the
        // stream stands where the serialized object begins.
        String line = readLine(is);
        if (!isUtf8Header(line)) {
            return false;
        }
        line = readLine(is);
        if (!isVersionHeader(line)) {
            return false;
        }
        return true;
    }

    private static boolean isUtf8Header(String line) {
        if (line == null) {
            // a missing header is accepted
            return true;
        }
        boolean utf8 = line.indexOf("encoding=\"UTF-8\"") != -1;
        if (!utf8) {
            DebugManager.getDefault().printTrace(
                    "UTF-8 encoding expected, but found: " + line);
        }
        return utf8;
    }

    private static boolean isVersionHeader(String line) throws IOException {
        if (line == null) {
            return false;
        }
        // only the major version has to match
        String version =
                "\"" +
                String.valueOf(DicomPrintProtocol1.getInstance().getMajorVersion()) +
                ".";
        // For major version 2 the search text is a double quote, 2 and a dot, so
        // protocol-version="2.5" matches while "12.5" does not.
        boolean compatible = line.indexOf(version) != -1;
        DebugManager.getDefault().printDebug(
                (compatible ? "Compatible" : "Incompatible") + " DICOM Print serialization protocol version found: " + line);
        return compatible;
    }

    private static String readLine(InputStream is) throws IOException {
        StringBuffer line = new StringBuffer(80);
        int ci;
        // Reads one unbuffered byte at a time so nothing past the newline is consumed. Each byte
        // becomes one char, and end of stream returns what was read, possibly empty, never null.
        while ((ci = is.read()) != -1 && ci != '\n') {
            line.append((char) ci);
        }
        return line.toString();
    }

    /**
     * Close failures are ignored because these run in finally blocks after the result is decided.
     */
    private static void closeOutputQuietly(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            }
            catch (IOException ex) {
            }
        }
    }

    private static void closeInputQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            }
            catch (IOException ex) {
            }
        }
    }

    /**
     * Lets RepositoryChangeListener save through the same synchronized write that saveRepository
     * uses.
     */
    static boolean flushRepository(DicomPrintRepositoryStore store) {
        return store.writeRepositoryFile();
    }
}
