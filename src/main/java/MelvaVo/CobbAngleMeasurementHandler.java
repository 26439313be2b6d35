/*
 * Converts Cobb angle markups between stored graphic annotations and live CobbAngleTool
 * annotations. createFactory checks a stored markup and returns a factory that builds tools from
 * it, writeAnnotation stores a tool back, and createToolFactory publishes both roles under one
 * tool name.
 */
package MelvaVo;

import SolneRix.ImageId;

import com.archimed.dicom.DicomException;

public final class CobbAngleMeasurementHandler implements MeasurementReader, ToolPersistence {
    private static final String TOOL_NAME = "CobbAngleMeasurementTool";

    /**
     * Position, half-vector, tags and text offset are read once here and captured, so every
     * annotation the returned factory creates shares them; a null position or half-vector fails
     * early with the markup index in the message.
     */
    public GraphicLayerFactory createFactory(final GraphicAnnotation markup) throws DicomException {
        final Coordinate4D position = markup.getMarkupPosition();
        final Coordinate4D halfVector = markup.getHalfVector();
        if (position == null || halfVector == null) {
            throw new DicomException("DICOM missing position or half-vector for item "+markup.index);
        }
        final String[] tags = markup.getMarkupText();
        final Coordinate4D textOffset = markup.getTextOffset();
        return new GraphicLayerFactory() {
            /** @noinspection UnusedDeclaration*/
            private CobbAngleMeasurementHandler tool;

            public Annotation createAnnotation(DatasetSeries series, ImageId image) {
                CobbAngleTool result = new CobbAngleTool(series, image, position, halfVector);
                result.setTags(tags);
                result.textOffset = textOffset;
                return result;
            }
        };
    }

    public void writeAnnotation(GraphicAnnotation markup, Annotation annotation) throws DicomException {
        // The cast throws ClassCastException for any annotation that is not a CobbAngleTool.
        CobbAngleTool tool = (CobbAngleTool) annotation;
        markup.setMarkup(TOOL_NAME, annotation);
        markup.setHalfVector(tool.getLine());
    }

    public static ToolDescriptor createToolFactory() {
        // Reader and writer are each a fresh handler with no instance state, and the name returned
        // here is the same one writeAnnotation stores.
        return new ToolDescriptor() {
            public String getName() {
                return TOOL_NAME ;
            }

            public MeasurementReader getReader() {
                return new CobbAngleMeasurementHandler();
            }

            public ToolPersistence getWriter() {
                return new CobbAngleMeasurementHandler();
            }
        };
    }
}
