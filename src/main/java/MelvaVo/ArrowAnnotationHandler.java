/*
 * Reads and writes arrow annotations in DICOM graphic annotations, and serves as both the
 * MeasurementReader and the ToolPersistence handed out by the descriptor from
 * createAnnotationType. Reading checks the markup position and half-vector once, then returns a
 * factory that builds a new ArrowAnnotation from those two values on each call, ignoring the
 * dataset and image id. Writing stores the annotation under the type name, with the arrow's offset
 * as the half-vector.
 */
package MelvaVo;

import SolneRix.ImageId;

import com.archimed.dicom.DicomException;

public final class ArrowAnnotationHandler implements MeasurementReader, ToolPersistence {
    /**
     * The same string is used as the markup name in writeAnnotation and returned by the
     * descriptor's getName.
     */
    private static final String typeName = "ArrowAnnotation";

    public final GraphicLayerFactory createFactory(GraphicAnnotation annotation) throws DicomException {
        final Coordinate4D position = annotation.getMarkupPosition();
        final Coordinate4D halfVector = annotation.getHalfVector();
        if (position == null || halfVector == null) {
            throw new DicomException("DICOM missing position or half-vector for item " + annotation.index);
        }
        return new GraphicLayerFactory() {
            public final Annotation createAnnotation(DatasetSeries dataset, ImageId imageId) {
                return new ArrowAnnotation(position, halfVector);
            }
        };
    }

    public final void writeAnnotation(GraphicAnnotation target, Annotation source) throws DicomException {
        // Accepts only an ArrowAnnotation; any other annotation throws ClassCastException.
        final ArrowAnnotation tool = (ArrowAnnotation) source;
        target.setMarkup(typeName, source);
        target.setHalfVector(tool.getOffset());
    }

    public static ToolDescriptor createAnnotationType() {
        return new ToolDescriptor() {
            public final String getName() {
                return typeName;
            }

            public final MeasurementReader getReader() {
                return new ArrowAnnotationHandler();
            }

            public final ToolPersistence getWriter() {
                return new ArrowAnnotationHandler();
            }
        };
    }
}
