/*
 * Parses a DICOMDIR index file once and turns its linked directory records into a DicomDir model.
 * read() loads the whole file into a DicomObject and maps each record's file offset to its
 * position in the record sequence. It then follows offsets from the root, walking each record's
 * lower-level chain before its next sibling. The current patient, study and series fields persist
 * across that recursion, so each record is attached to the nearest preceding record of the level
 * above. Later read() calls return the cached model.
 */
package com.syrobex.lib.dicomtools;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads a DICOMDIR file and constructs its object model. Only reading is supported.
 */
class DicomDirReader {
    private DicomObject mDicomObject;

    private boolean mReadDone = false;

    private File mFilename;

    private DicomDir mDicomDir;

    private DicomDir.PatientRecord mCurrentPatient = null;

    private DicomDir.StudyRecord mCurrentStudy = null;

    private DicomDir.SeriesRecord mCurrentSeries = null;

    DicomDirReader(File file) {
        mFilename = file;
        // This instance is built while mDicomObject is still null; read() replaces it once the
        // file is loaded.
        mDicomDir = new DicomDir(mFilename, mDicomObject);
    }

    /**
     * Read the DICOMDIR and create its java object model
     */
    DicomDir read() throws DicomException, IOException {
        if (!mReadDone) {
            readIndexFile();
            // A null or zero root offset makes readNodes add nothing, leaving an empty model.
            Long rootOffset = (Long)mDicomObject.get(41);

            mDicomDir = new DicomDir(mFilename, mDicomObject);
            
            Map offsetMap = buildOffsetMap();
            readNodes(rootOffset, offsetMap);
            // Set only after the whole walk succeeds, so a failed read is not cached as done.
            mReadDone = true;
        }
        return mDicomDir;
    }

    private void readIndexFile() throws IOException, DicomException {
        // The file is parsed at most once per reader, even across repeated read() attempts.
        if (mDicomObject != null) {
            return;
        }
        // get DICOM object
        FileInputStream filestream = new FileInputStream(mFilename);
        try {
            mDicomObject = new DicomObject();
            mDicomObject.read(filestream);
        } finally {
            // Closes the stream whether or not parsing threw.
            filestream.close();
        }
    }

    /**
     * Map each directory record's file offset to its index in the record sequence.
     */
    private Map buildOffsetMap() {
        Map offsetMap = new HashMap();
        int recordCount = mDicomObject.getSize(44);
        for (int i = 0; i < recordCount; i++) {
            long offset = mDicomObject.getOffset(44, i);
            // For records at offsets 400 and 520 this yields {400→0, 520→1}; a repeated offset
            // keeps the later index.
            offsetMap.put(new Long(offset), new Integer(i));
        }
        return offsetMap;
    }

    /**
     * Currently not implemented.
     */
    public List getPatientRecords() {
        throw new UnsupportedOperationException("not implemented!");
    }

    private void readNodes(Long offset, Map offsetMap) throws DicomException, IOException {
        readNodes(offset, offsetMap, new HashSet());
    }

    private void readNodes(Long offset, Map offsetMap, Set visitedOffsets) throws DicomException, IOException {
        while (offset != null && offset.longValue() != 0) {
            // Without this set, a link pointing back to an already-read record would make the loop
            // or recursion never end.
            if (!visitedOffsets.add(offset)) {
                throw new DicomException("Directory record at offset " + offset + " is referenced more than once");
            }
            Integer index = (Integer)offsetMap.get(offset);
            if (index == null) {
                throw new DicomException("No directory record at offset " + offset);
            }
            DicomObject recordObject = (DicomObject)mDicomObject.get(44, index.intValue());
            if (recordObject == null) {
                throw new DicomException("Missing directory record at offset " + offset);
            }
            // Types other than these five add nothing and leave the current parents unchanged, but
            // their lower-level chain is still walked.
            String type = recordObject.getS(48);
            if ("PATIENT".equals(type)) {
                // Studies read after this attach to this patient until the next PATIENT record
                // replaces it.
                mCurrentPatient = mDicomDir.addPatientRecord(recordObject);
            } else if ("STUDY".equals(type)) {
                mCurrentStudy = mDicomDir.addStudyRecord(mCurrentPatient, recordObject);
            } else if ("SERIES".equals(type)) {
                mCurrentSeries = mDicomDir.addSeriesRecord(mCurrentStudy, recordObject);
            } else if ("IMAGE".equals(type)) {
                mDicomDir.addImageRecord(mCurrentSeries, recordObject);
            } else if ("PRESENTATION".equals(type)) {
                mDicomDir.addPresentationRecord(mCurrentSeries, recordObject);
            }
            // Descend into the lower level first, then continue with the next record
            Long child = (Long)recordObject.get(47);
            readNodes(child, offsetMap, visitedOffsets);
            offset = (Long)recordObject.get(45);
        }
    }
}
