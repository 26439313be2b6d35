package MelvaVo;

import GuiUtilities.Dialog.ProgressMeter;
import SolneRix.ImageId;
import SolneRix.DicomSeriesHeader;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.BasicFilenameProvider;
import com.syrobex.lib.dicomtools.DicomFile;
import com.syrobex.lib.dicomtools.DicomObjectCopier;
import com.syrobex.lib.dicomtools.DicomObjectProvider;
import com.syrobex.lib.dicomtools.FilenameProvider;
import com.syrobex.lib.dicomtools.PixelFile;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes the images of a loaded series back to DICOM files: the DICOM object of each image (from
 * the series header or another object provider) followed by the pixels of the loaded image.
 */
public final class DicomFileWriter {

    private static final int SOP_INSTANCE_UID = 63;
    private static final int PIXEL_DATA = 1184;

    private DicomFileWriter() {
    }

    /**
     * Writes every image of the series into the folder, one file per SOP instance, named after its
     * UID; the series header must hold the DICOM objects.
     */
    public static List writeFiles(DicomSeries series, File directory) throws IOException, DicomException {
        // A series whose header is not a DicomSeriesHeader fails here before any file is written.
        if (!(series.header instanceof DicomSeriesHeader)) {
            throw new DicomException("No DICOM objects in the header of series " + series.seriesInstanceUid);
        }
        return writeFiles(series, (DicomSeriesHeader) series.header, directory);
    }

    public static List writeFiles(DicomSeries series, DicomSeriesHeader header, File directory) throws IOException, DicomException {
        // No progress is reported, and each file is named by a BasicFilenameProvider over the
        // directory.
        return writeSeries(series, header, new BasicFilenameProvider(directory), ProgressMeter.NULL_PROGRESS_METER);
    }

    public static List write(DicomSeries series, DicomSeriesHeader header, File directory) throws IOException, DicomException {
        return writeFiles(series, header, directory);
    }

    /**
     * Writes every DICOM object of the header with the pixels of the matching image of the series.
     *
     * @return the files written, in the order of the header's objects
     */
    public static List writeSeries(DicomSeries series, DicomSeriesHeader header, FilenameProvider names, ProgressMeter meter)
            throws IOException, DicomException {
        List objects = header.getDicomObjects();
        List files = new ArrayList();
        int i = 0;
        for (Iterator it = objects.iterator(); it.hasNext();) {
            DicomObject object = (DicomObject) it.next();
            String sopUid = object.getS(SOP_INSTANCE_UID);
            File file = names.getFilename(sopUid);
            writeImage(series.getImage(sopUid), object, header, file);
            files.add(file);
            i++;
            // Example: after the third of four objects the meter is at 0.75.
            meter.advanceMeter((double) i / (double) objects.size());
        }
        return files;
    }

    /**
     * Writes the image at currentIndex, or every image of the series when allImages is set, taking
     * the DICOM objects from the provider.
     */
    public static List writeFiles(DicomSeries series, DicomObjectProvider objects, int currentIndex, FilenameProvider names,
            ProgressMeter meter, boolean allImages) throws IOException, DicomException {
        int first = allImages ? 0 : currentIndex;
        // Example: with allImages set and 5 images, indices 0 to 4 are written; otherwise only
        // currentIndex.
        int last = allImages ? series.getImageCount() - 1 : currentIndex;
        List files = new ArrayList();
        for (int i = first; i <= last; i++) {
            String sopUid = series.getHeader().getElementUiString(i, SOP_INSTANCE_UID);
            DicomObject object = objects.getDicomObjectByUid(sopUid);
            // The first missing object ends the run; files already written stay on disk and are
            // not returned.
            if (object == null) {
                throw new DicomException("No DICOM object for SOP instance " + sopUid);
            }
            File file = names.getFilename(sopUid);
            writeImage(series.getImageAt(i), object, series.getHeader(), file);
            files.add(file);
            // Example: for all of 5 images, after index 1 the meter is at 2/5 = 0.4; a single
            // image goes straight to 1.0.
            meter.advanceMeter((double) (i - first + 1) / (double) (last - first + 1));
        }
        return files;
    }

    /**
     * Writes one image: its DICOM object from the header, then its pixels.
     */
    public static void writeImage(DatasetSeries image, String sopUid, DicomSeriesHeader header, File file)
            throws IOException, DicomException {
        DicomObject object = header.getDicomObjectByUid(sopUid);
        if (object == null) {
            throw new DicomException("No DICOM object for SOP instance " + sopUid);
        }
        writeImage(image, object, header, file);
    }

    private static void writeImage(DatasetSeries image, DicomObject object, SolneRix.SeriesHeader header, File file)
            throws IOException, DicomException {
        // Pixel data in the object is dropped from what is written, so the pixels always come from
        // the loaded image.
        if (object.get(PIXEL_DATA) != null) {
            // an object the streaming server sent whole: its header goes out, with the loaded pixels
            object = DicomObjectCopier.copy(object);
            object.deleteItem(PIXEL_DATA);
        }
        DicomFile dicomFile = new DicomFile(file);
        try {
            // The header goes out first; getPixelFile is asked for only after it.
            dicomFile.writeHeader(object, true);
            PixelFile pixelFile = dicomFile.getPixelFile();
            // With no pixel file only the header is written.
            if (pixelFile != null) {
                // The loaded image may hold the frames of several files (a stack): only this
                // file's frames are written, each at its frame number.
                String sopUid = object.getS(SOP_INSTANCE_UID);
                // The sample count of the file is passed as the level for each image's sample
                // source.
                long samples = pixelFile.getNumberOfSamples();
                for (Iterator it = image.getImageIds().iterator(); it.hasNext();) {
                    ImageId id = (ImageId) it.next();
                    if (sopUid.equals(header.getImageSopInstanceUid(id))) {
                        pixelFile.writeImage(ImageDates.getFrameNumber(header, id), image.getSampleSource(id, samples), ImageDates.getPixelValueShift(header, id));
                    }
                }
            }
        } finally {
            // Closed in every case, including when writing the header or pixels throws.
            dicomFile.close();
        }
    }
}
