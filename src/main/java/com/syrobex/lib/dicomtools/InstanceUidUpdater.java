package com.syrobex.lib.dicomtools;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

/**
 * Puts DICOM objects into a given study and series, and optionally gives each object a new SOP
 * instance UID, so that derived images do not clash with the images they were made from.
 */
public class InstanceUidUpdater implements DicomObjectUpdater {

    private final String mStudyInstanceUid;

    private final String mSeriesInstanceUid;

    private final boolean mNewSopInstanceUid;

    /**
     * @param studyInstanceUid the study UID to set; null leaves the study UID unchanged
     * @param seriesInstanceUid the series UID to set; null leaves the series UID unchanged
     * @param newSopInstanceUid whether each object gets a new random SOP instance UID
     */
    public InstanceUidUpdater(String studyInstanceUid, String seriesInstanceUid, boolean newSopInstanceUid) {
        mStudyInstanceUid = studyInstanceUid;
        mSeriesInstanceUid = seriesInstanceUid;
        mNewSopInstanceUid = newSopInstanceUid;
    }

    /**
     * A DicomException from any set leaves the values set before it in place.
     */
    public void update(DicomObject dicomObject) throws DicomException {
        if (mStudyInstanceUid != null) {
            dicomObject.set(425, mStudyInstanceUid);
        }
        if (mSeriesInstanceUid != null) {
            dicomObject.set(426, mSeriesInstanceUid);
        }
        // A new UID is drawn on every call, so each object updated gets its own.
        if (mNewSopInstanceUid) {
            String sopInstanceUid = Uid.getRandomUid();
            dicomObject.set(63, sopInstanceUid);
            // The file meta information repeats the SOP instance UID.
            DicomObject fileMetaInformation = dicomObject.getFileMetaInformation();
            // Objects without file meta information only have the data set changed; otherwise both
            // copies carry the same new UID.
            if (fileMetaInformation != null) {
                fileMetaInformation.set(30, sopInstanceUid);
            }
        }
    }

    public String toString() {
        return "InstanceUidUpdater[study=" + mStudyInstanceUid + ", series=" + mSeriesInstanceUid
                + ", newSopInstanceUid=" + mNewSopInstanceUid + "]";
    }
}
