/*
 * Turns one graphic annotation into a factory that later builds annotations.
 */
package MelvaVo;

import com.archimed.dicom.DicomException;

public interface MeasurementReader {
    GraphicLayerFactory createFactory(GraphicAnnotation dcmAnnotation) throws DicomException;
}
