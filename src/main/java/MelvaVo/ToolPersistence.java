/*
 * Writes one annotation's data into a DICOM graphic annotation.
 */
package MelvaVo;

import com.archimed.dicom.DicomException;

public interface ToolPersistence {
    void writeAnnotation(GraphicAnnotation target, Annotation source) throws DicomException;
}
