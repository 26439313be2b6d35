package MelvaVo;

import SolneRix.ImageId;

import com.archimed.dicom.DicomException;

/**
 * Reads and writes arrow text annotations in DICOM graphic annotations.
 */
public final class ArrowTextAnnotationFactory implements MeasurementReader, ToolPersistence {
    private static final String ARROW_TEXT_ANNOTATION = "ArrowTextAnnotation";

    /**
     * Creates a graphic annotation factory for this text annotation.
     * @param annotation a graphic annotation reference from which the data for the text annotation
     *                   is read.
     * @return a non-null GraphicLayerFactory
     * @throws DicomException thrown if the position, half-vector, text or text offset is missing
     *                        from the dicom graphic annotation
     */
    public final GraphicLayerFactory createFactory(final GraphicAnnotation annotation) throws DicomException {
        // All four values must be present; any null rejects the annotation with the item index in
        // the message.
        final Coordinate4D arrow_ = annotation.getMarkupPosition();
        final Coordinate4D direction_ = annotation.getHalfVector();
        final String[] text_ = annotation.getMarkupText();
        final Coordinate4D textPosition_ = annotation.getTextOffset();
        if (arrow_ == null || direction_ == null || text_ == null || textPosition_ == null) {
            throw new DicomException("DICOM missing position, half-vector, text or text offset for item " + annotation.index);
        }
        // The factory ignores its group and key, so every layer it creates shares the same
        // position, direction, text and offset objects.
        return new GraphicLayerFactory() {
            public final Annotation createAnnotation(final DatasetSeries group, final ImageId key) {
                return new OutlineAnnotation(arrow_, direction_, text_, textPosition_, null);
            }
        };
    }

    /**
     * Writes the text annotation data into the dicom object referenced.
     * @param annotation a non-null dicom graphic annotation reference
     * @param graphic    the arrow text annotation to write
     * @throws DicomException thrown if an error occurs writing the annotation data
     */
    public final void writeAnnotation(final GraphicAnnotation annotation,
                          final Annotation graphic) throws DicomException {
        // The graphic must be an OutlineAnnotation, otherwise the cast throws ClassCastException.
        final OutlineAnnotation textAnnotation_ = (OutlineAnnotation) graphic;
        // The name written here is the same one the descriptor returns, which ties stored
        // annotations to this tool.
        annotation.setMarkup(ARROW_TEXT_ANNOTATION, graphic);
        annotation.setHalfVector(textAnnotation_.getOffset());
        annotation.setMarkupText(textAnnotation_.getOutlineLabels());
        annotation.setTextOffset(textAnnotation_.getOrigin());
    }

    /**
     * Creates a tool descriptor for an arrow-text annotation.
     * @return a non-null ToolDescriptor
     */
    public static ToolDescriptor createDescriptor() {
        // Reader and persistence are each a new instance of this stateless factory.
        return new ToolDescriptor() {
            public final String getName() {
                return ARROW_TEXT_ANNOTATION;
            }

            public final MeasurementReader getReader() {
                return new ArrowTextAnnotationFactory();
            }

            public final ToolPersistence getWriter() {
                return new ArrowTextAnnotationFactory();
            }
        };
    }
}
