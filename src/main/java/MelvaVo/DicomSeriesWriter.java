/*
 * Adds series described by a SeriesHeader to a DICOMDIR and writes it out. open either reads an
 * existing directory file or starts a new one. addSeries and addInstance then walk the patient,
 * study and series levels, handing any child already present under the same key to the add method,
 * and add image or presentation records below. The instance keeps one DicomDir across all calls,
 * and save writes it at the end, so save should follow the last add.
 */
package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import LandeNor.DebugManager;

import com.archimed.dicom.DDate;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.Person;
import com.syrobex.lib.dicomtools.DicomDir;
import com.syrobex.lib.dicomtools.DicomDir.ImageRecord;
import com.syrobex.lib.dicomtools.DicomDir.PatientRecord;
import com.syrobex.lib.dicomtools.DicomDir.PresentationRecord;
import com.syrobex.lib.dicomtools.DicomDir.SeriesRecord;
import com.syrobex.lib.dicomtools.DicomDir.StudyRecord;
import com.syrobex.lib.dicomtools.DicomObjectProvider;
import com.syrobex.lib.dicomtools.FilenameProvider;
import com.syrobex.lib.dicomtools.Modality;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class DicomSeriesWriter {
    private DicomDir dicomDir;
    private String filePath;

    private DicomSeriesWriter(DicomDir dicomDir, String filePath) {
        this.filePath = filePath;
        this.dicomDir = dicomDir;
    }

    /**
     * Reads dicomDirFile if it exists and otherwise creates a new directory bound to it.
     * rootDirectory is kept and is the path that save later passes to write.
     */
    public static DicomSeriesWriter open(File dicomDirFile, String rootDirectory) throws DicomException, IOException {
        DicomDir dicomDir;
        if (dicomDirFile.exists()) {
            dicomDir = DicomDir.readDicomDir(dicomDirFile);
        } else {
            dicomDir = new DicomDir(dicomDirFile);
        }
        return new DicomSeriesWriter(dicomDir, rootDirectory);
    }

    private DicomDir getDicomDir() {
        return this.dicomDir;
    }

    /**
     * Ensures the patient, study and series records, then adds the children. A presentation-state
     * series (modality PR) gets one presentation record per SOP instance; the header is cast to
     * DicomObjectProvider for this, so it must implement that interface. Every other modality gets
     * image records. useMask is passed unchanged to each record.
     */
    public final void addSeries(SeriesHeader seriesHeader, FilenameProvider filenameProvider, int useMask)
            throws DicomException, IOException {
        SeriesRecord seriesRecord = this.ensureSeriesRecord(seriesHeader);

        Modality modality = Modality.getInstance(seriesHeader.getSeriesModality());
        if (modality == Modality.PR) {
            this.addSopInstances(seriesRecord, seriesHeader, (DicomObjectProvider) seriesHeader, filenameProvider,
                    useMask);
        } else {
            this.addImages(seriesRecord, seriesHeader, filenameProvider, useMask);
        }
    }

    /**
     * Adds image records in the order given by ImageComparator. The sort runs on a new list built
     * from the header's image ids, so the header's own collection is not reordered.
     */
    private void addImages(SeriesRecord seriesRecord, SeriesHeader header, FilenameProvider filenameProvider,
            int useMask) throws DicomException, IOException {
        List imageIds;
        Collections.sort(imageIds = new ArrayList(header.getImageIds()), new ImageComparator(header));
        Iterator iterator = imageIds.iterator();

        while (iterator.hasNext()) {
            ImageId imageId = (ImageId) iterator.next();
            String sopInstanceUid = header.getImageSopInstanceUid(imageId);
            File imageFilename = filenameProvider.getFilename(sopInstanceUid);
            this.addImage(seriesRecord, header, sopInstanceUid, imageFilename, useMask);
        }
    }

    /**
     * A SOP instance that the provider cannot resolve is logged as an error and skipped, and the
     * loop continues with the rest.
     */
    private void addSopInstances(SeriesRecord seriesRecord, SeriesHeader header, DicomObjectProvider objectProvider,
            FilenameProvider filenameProvider, int useMask) throws DicomException, IOException {
        Iterator iterator = header.getSopInstances().iterator();

        while (iterator.hasNext()) {
            String sopInstanceUid = (String) iterator.next();
            DicomObject dicomObject = objectProvider.getDicomObjectByUid(sopInstanceUid);
            if (dicomObject != null) {
                File file = filenameProvider.getFilename(sopInstanceUid);
                this.addPresentation(seriesRecord, dicomObject, file, useMask);
                continue;
            }

            DebugManager.getDefault().printError(new StringBuffer().append(
                    "SeriesHeader has SOP instance [").append(sopInstanceUid).append(
                            "], but DicomObjectProvider could not find it").toString());
        }
    }

    /**
     * Looks up each level by key (patient ID, study UID, series UID) and passes the getChild
     * result, which may be null, to the matching add method. The record that add method returns
     * becomes the parent for the next level.
     */
    private SeriesRecord ensureSeriesRecord(SeriesHeader header) throws DicomException {
        DicomDir dicomDir = this.getDicomDir();
        PatientRecord patientRecord = (PatientRecord) dicomDir.getChild(header.getPatientId());
        patientRecord = dicomDir.addPatientRecord(patientRecord, new Person(header.getPatientName()), header
                .getPatientId());
        StudyRecord studyRecord = (StudyRecord) patientRecord.getChild(header.getStudyInstanceUid());
        studyRecord = this.addStudy(header, studyRecord, patientRecord);
        SeriesRecord seriesRecord = (SeriesRecord) studyRecord.getChild(header.getSeriesInstanceUid());
        seriesRecord = this.addSeriesRecord(studyRecord, seriesRecord, header);
        return seriesRecord;
    }

    private StudyRecord addStudy(SeriesHeader header, StudyRecord studyRecord, PatientRecord parentPatientRecord)
            throws DicomException {
        return this.dicomDir.addStudyRecord(parentPatientRecord, studyRecord, header.getStudyInstanceUid(),
                new DDate(header.getStudyDate()), header.getStudyTime(), header.getStudyDescription(),
                header.getStudyId(), header.getStudyAccessionNumber());
    }

    /**
     * Throws IllegalArgumentException when the header has no image for the SOP instance UID.
     * Otherwise it reads the image number (default -1) and a string element (default null) and
     * passes them, with any existing child record, the file and the mask, to addImageRecord.
     */
    private ImageRecord addImage(SeriesRecord seriesRecord, SeriesHeader header, String sopInstanceUid, File fileHandle,
            int useMask) throws DicomException {
        ImageRecord imageRecord = (ImageRecord) seriesRecord.getChild(sopInstanceUid);
        ImageId imageId = header.findImageId(sopInstanceUid, -1);

        if (imageId == null) {
            throw new IllegalArgumentException(new StringBuffer().append("SOP instance [").append(sopInstanceUid)
                    .append("] not found in series [").append(header.getSeriesInstanceUid()).append("]").toString());
        } else {
            int imageNumber = header.getElementValueInt(imageId, 430, -1);
            return this.dicomDir.addImageRecord(seriesRecord, imageRecord, header.getElementValueString(imageId, 62,
                    null), header.getImageSopInstanceUid(imageId), imageNumber, useMask, fileHandle);
        }
    }

    /**
     * The existing child is looked up by a string read from the DICOM object itself, not by a UID
     * supplied by the caller.
     */
    private PresentationRecord addPresentation(SeriesRecord seriesRecord, DicomObject dicomObject, File fileHandle,
            int useMask) throws DicomException {
        PresentationRecord presentationRecord = (PresentationRecord) seriesRecord
                .getChild(dicomObject.getS(63));
        presentationRecord = this.dicomDir.addPresentationRecord(seriesRecord, presentationRecord, dicomObject, useMask,
                fileHandle);
        return presentationRecord;
    }

    /**
     * Adds one image to its series and creates any missing parent records first. refFileNumber is
     * passed as the use mask argument of addImage.
     */
    public final void addInstance(SeriesHeader header, String sopInstanceUid, File file, int refFileNumber)
            throws DicomException {
        SeriesRecord seriesRecord = this.ensureSeriesRecord(header);
        this.addImage(seriesRecord, header, sopInstanceUid, file, refFileNumber);
    }

    /**
     * After addSeriesRecord, sets the description, date and time from the header on the record's
     * DICOM object. The series number string is turned into a number by DicomSeries.parseNumber.
     */
    private SeriesRecord addSeriesRecord(StudyRecord studyRecord, SeriesRecord seriesRecord, SeriesHeader header)
            throws DicomException {
        seriesRecord = this.dicomDir.addSeriesRecord(
                studyRecord,
                seriesRecord,
                header.getSeriesModality(),
                header.getSeriesInstanceUid(),
                DicomSeries.parseNumber(header.getSeriesNumber()));
        DicomObject dicomObject = seriesRecord.getDicomObject();
        dicomObject.set(97, header.getSeriesDescription());
        dicomObject.set(65, new DDate((header.getSeriesDate())));
        dicomObject.set(71, header.getSeriesTime());
        return seriesRecord;
    }

    /**
     * Writes the directory to the root directory path that was given to open.
     */
    public final void save() throws DicomException, IOException {
        this.dicomDir.write(filePath);
    }
}
