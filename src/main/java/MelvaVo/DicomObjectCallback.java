/*
 * Receives each DICOM object read back from an installed file. installNewFiles records anything it
 * throws as that file's error.
 */
package MelvaVo;

import com.archimed.dicom.DicomObject;

public interface DicomObjectCallback {
    void onDicomObject(DicomObject dicomObject);
}
