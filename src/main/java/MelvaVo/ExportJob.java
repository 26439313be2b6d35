/*
 * Writes DICOM series into an export directory laid out by a DICOMDIR filename provider, records
 * each written series or instance in a DICOMDIR writer, and for writes of two or more files packs
 * their re-read headers into a SeriesHeader.zip beside them. Each load method writes the files
 * first, then registers them with the writer, and turns a DicomException or IOException into a
 * DicomSizeException that names the series. The writer is opened in the constructor and saved
 * through flushDicomDir, which only getResult calls. getResult then reads the directory back into
 * the shared dicomDir field, and the task from createTask returns that field, so the task returns
 * null until getResult has run.
 */
package MelvaVo;

import GuiUtilities.Dialog.ProgressMeter;

import SolneRix.DicomSeriesHeader;
import SolneRix.SeriesHeader;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomDir;
import com.syrobex.lib.dicomtools.DicomDirFilenameProviderFactory;
import com.syrobex.lib.dicomtools.DicomFile;
import com.syrobex.lib.dicomtools.FilenameProvider;
import com.syrobex.tools.lib.concurrent.Callable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ExportJob implements ExportTarget {

    private static final String DICOMDIR_READ_ERROR = "Error while reading an existing DICOMDIR file: ";
    private final DicomSeriesWriter dicomDirWriter;
    private final DicomDirFilenameProviderFactory filenameProviderFactory;
    private final File exportDirectory;
    private final String applicationName;
    private final Callable exportCallable;
    /**
     * Upper bound checked by setTimeout; a download size equal to it still passes.
     */
    private final long sizeLimit;
    /**
     * Null until getResult assigns it; the callable from createTask returns whatever it holds at
     * call time.
     */
    private DicomDir dicomDir;
    
    public ExportJob(String applicationName, File exportDirectory, final Callable exportCallable, long sizeLimit) throws DicomSizeException {
        this.exportDirectory = exportDirectory;
        this.filenameProviderFactory = new DicomDirFilenameProviderFactory(exportDirectory);
        this.applicationName = applicationName;
        // Must run after filenameProviderFactory and applicationName are assigned, because
        // openDicomDirWriter reads both; exportCallable and sizeLimit are not needed yet.
        this.dicomDirWriter = openDicomDirWriter();
        this.exportCallable = exportCallable;
        this.sizeLimit = sizeLimit;
    }

    /**
     * Writes each DicomObject of the series to its own file, named by the provider from the string
     * read with getS(63), then adds the whole series to the DICOMDIR writer. The meter gets the
     * running fraction: with 4 objects it advances to 0.25, 0.5, 0.75 and 1.0. An empty list
     * writes nothing but still registers the series.
     */
    public final void loadSeries(DicomSeriesHeader seriesHeader, ProgressMeter progressMeter) throws DicomSizeException {
        try {
            List dicomObjects = seriesHeader.getDicomObjects();
            int i = 0;
            for (Iterator iterator = dicomObjects.iterator(); iterator.hasNext();) {
                DicomObject dicomObject = (DicomObject)iterator.next();
                String sopUid = dicomObject.getS(63);
                // getFilenameProvider throws IllegalArgumentException when the header lacks
                // patient ID, study UID or series UID; that exception is not caught here and
                // leaves the method.
                File writeTo = getFilenameProvider(seriesHeader).getFilename(sopUid);
                DicomFile dicomFile = new DicomFile(writeTo);
                dicomFile.writeHeader(dicomObject, false);
                dicomFile.close();
                i++;
                progressMeter.advanceMeter((double)i / (double)dicomObjects.size());
            }
            // Runs only after every file has been written, so a write failure above jumps to the
            // catch blocks and the series is not added to the DICOMDIR writer.
            dicomDirWriter.addSeries(seriesHeader, getFilenameProvider(seriesHeader), 8193);
        } catch (DicomException e) {
            throwExportError(e, seriesHeader.getSeriesInstanceUid());
        } catch (IOException e) {
            throwExportError(e, seriesHeader.getSeriesInstanceUid());
        }
    }

    /**
     * Writes only the named images of the series and registers each instance right after its file
     * is written, so a failure midway leaves the earlier instances registered. The written files
     * are zipped once the loop ends.
     */
    public final void loadSeriesSet(Set seriesSubset, DicomSeriesHeader seriesHeader, DicomSeries in, ProgressMeter progressMeter) throws DicomSizeException {
        try {
            int i = 0;
            List writtenFiles = new ArrayList();
            for (Iterator iterator = seriesSubset.iterator(); iterator.hasNext();) {
                String imageName = (String)iterator.next();
                File writeTo = getFilenameProvider(seriesHeader).getFilename(imageName);
                DicomFileWriter.writeImage(in.getImage(imageName), imageName, seriesHeader, writeTo);
                writtenFiles.add(writeTo);
                i++;
                progressMeter.advanceMeter((double)i / (double)seriesSubset.size());
                dicomDirWriter.addInstance(seriesHeader, imageName, writeTo, 8193);
            }

            // Does nothing when fewer than two files were written; IOException and DicomException
            // during zipping are logged inside zipHeaderFiles rather than thrown, so they never
            // reach the catch blocks below.
            zipHeaderFiles(writtenFiles);
        } catch (DicomException dicomException) {
            throwExportError(dicomException, seriesHeader.getSeriesInstanceUid());
        } catch (IOException e){
            throwExportError(e, seriesHeader.getSeriesInstanceUid());
        }
    }

    /**
     * DicomFileWriter.writeSeries writes the whole series and drives the meter; the series is
     * registered with the DICOMDIR writer before the returned file list is zipped.
     */
    public final void loadImage(DicomSeries in, DicomSeriesHeader header, ProgressMeter progressMeter) throws DicomSizeException {
        try {
            List writtenFiles = new ArrayList();
            writtenFiles.addAll(DicomFileWriter.writeSeries(in, header, getFilenameProvider(header), progressMeter));
            dicomDirWriter.addSeries(header, getFilenameProvider(header), 8193);
            zipHeaderFiles(writtenFiles);
        } catch (DicomException dicomException) {
            throwExportError(dicomException, header.getSeriesInstanceUid());
        } catch (IOException e) {
            throwExportError(e, header.getSeriesInstanceUid());
        }
    }

    /**
     * Picks the message by cause: DicomException and IOException each get a message naming the
     * series UID, and any other exception gets the generic disk-space message. Every path throws,
     * so a caller never continues past this call.
     */
    private static void throwExportError(Exception exception, String seriesUID) throws DicomSizeException {
        if (exception instanceof DicomException)
            throw new DicomSizeException((new StringBuffer()).append("Error while exporting DICOM image data for series ").append(seriesUID).toString(), exception);
        if (exception instanceof IOException)
            throw new DicomSizeException((new StringBuffer()).append("Error while writing image data for series ").append(seriesUID).toString(), exception);
        else
            throw new DicomSizeException("Could not download header or export or copy over MelvaVo. This probably happened because of disk space problems. Does your hard drive have at least 1 Gig free?", exception);
    }

    /**
     * Gathers the headers of a multi-file write into SeriesHeader.zip in the folder of the first
     * file; a list of one file or none produces no zip. FileOutputStream replaces an existing file
     * of that name. Failures to create, fill or close the zip are logged through DebugLog and not
     * thrown.
     */
    private static void zipHeaderFiles(List files) {
        if (files.size() < 2)
            return;

        File zipDirectory = ((File)files.get(0)).getParentFile();
        File zipFile = new File(zipDirectory, "SeriesHeader.zip");
        ZipOutputStream zipOut;
        try {
            zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
        } catch (FileNotFoundException e) {
            DebugLog.exception((new StringBuffer()).append("Unable to create zip file ").append(zipFile).append(": ").append(e).toString(), e);
            return;
        }

        try {
            File headerFile;
            // The loop body only fetches the next file; addToZip runs in the update clause, so it
            // is called once for each file, right after that file is fetched.
            for (Iterator iterator = files.iterator(); iterator.hasNext(); addToZip(zipFile, zipOut, headerFile))
                headerFile = (File)iterator.next();

        } finally {
            try {
                // Closed in finally so the stream is released even if an unchecked exception
                // leaves the loop.
                zipOut.close();
            } catch (IOException e) {
                DebugLog.exception((new StringBuffer()).append("Error closing zip file ").append(zipFile).append(": ").append(e).toString(), e);
            }
        }
    }

    /**
     * Re-reads the header of a written file and writes it into an entry named after that file, so
     * the zip holds the header as read back, not a byte copy of the file. A file that fails is
     * logged and the loop moves on to the next one.
     */
    private static void addToZip(File zipFile, ZipOutputStream zipOut, File entryFile) {
        DicomFile file = new DicomFile(entryFile);
        try {
            DicomObject object = file.readHeader();
            zipOut.putNextEntry(new ZipEntry(entryFile.getName()));
            object.write(zipOut, true);
            zipOut.closeEntry();
        } catch (IOException e) {
            DebugLog.exception((new StringBuffer()).append("Error writing zip file ").append(zipFile).append(": ").append(e).toString(), e);
        } catch (DicomException e) {
            DebugLog.exception((new StringBuffer()).append("Error writing zip file ").append(zipFile).append(": ").append(e).toString(), e);
        }
    }

    /**
     * Asks the factory for a provider keyed by patient ID, study UID and series UID on every call;
     * if any of the three is null it throws IllegalArgumentException instead.
     */
    private FilenameProvider getFilenameProvider(SeriesHeader header) {
        String patientId = header.getPatientId();
        String studyUID = header.getStudyInstanceUid();
        String seriesUID = header.getSeriesInstanceUid();
        if (seriesUID == null || studyUID == null || patientId == null)
            throw new IllegalArgumentException("Missing series UID, study UID, or patient ID.");
        else
            return filenameProviderFactory.getDicomDirFilenameProvider(patientId, studyUID, seriesUID);
    }

    /**
     * The DICOMDIR file sits in the factory's base directory; a DicomException or IOException from
     * opening it becomes a DicomSizeException naming that file.
     */
    private DicomSeriesWriter openDicomDirWriter() throws DicomSizeException {
        File dicomDirFile = new File(filenameProviderFactory.getBaseDirectory(), "DICOMDIR");
        try {
            return DicomSeriesWriter.open(dicomDirFile, applicationName);
        } catch (DicomException e) {
            throw new DicomSizeException((new StringBuffer()).append("Error while reading an existing DICOMDIR file: ").append(dicomDirFile).toString(), e);
        } catch (IOException e) {
            throw new DicomSizeException((new StringBuffer()).append("Error while reading an existing DICOMDIR file: ").append(dicomDirFile).toString(), e);
        }
    }

    /**
     * Rejects a download larger than sizeLimit with the message built by ExportUtilities: with a
     * limit of 500, a size of 500 passes and 501 throws.
     */
    public final void setTimeout(long downloadSize) throws DicomSizeException {
        if (downloadSize > sizeLimit) {
            throw new DicomSizeException(ExportUtilities.insufficientSpaceMessage(downloadSize, sizeLimit));
        } else {
            return;
        }
    }

    /**
     * Saves the DICOMDIR first so the read that follows sees every series and instance added so
     * far, then keeps the result in dicomDir for the task from createTask.
     */
    public final Object getResult() throws DicomSizeException {
        flushDicomDir();
        dicomDir = ExportUtilities.readDicomDir(exportDirectory);
        return dicomDir;
    }

    /**
     * Returns null when no callable was given; otherwise the wrapper runs the callable, discards
     * its result and returns the dicomDir field as it stands at that moment.
     */
    public final Callable createTask() {
        if (exportCallable == null)
            return null;
        return new Callable() {

            public final Object call() throws Exception {
                exportCallable.call();
                return dicomDir;
            }

        };
    }

    public final boolean isCancelled() {
        return true;
    }

    /**
     * Both failure types surface as the same DicomSizeException message.
     */
    private void flushDicomDir() throws DicomSizeException {
        try {
            dicomDirWriter.save();
        } catch (DicomException e) {
            throw new DicomSizeException("Error writing DICOMDIR file", e);
        } catch (IOException e) {
            throw new DicomSizeException("Error writing DICOMDIR file", e);
        }
    }

}
