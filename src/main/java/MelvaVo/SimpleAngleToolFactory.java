/*
 * Reads and writes simple angle measurements in DICOM graphic annotations. createFactory(item)
 * checks the position and both vectors, then returns a factory that builds the angle tool with the
 * item's text and text offset. writeAnnotation stores the markup and both arms back into an item.
 * The static createFactory describes the tool under its name with a reader and a writer.
 */
package MelvaVo;

import SolneRix.ImageId;

import com.archimed.dicom.DicomException;

public final class SimpleAngleToolFactory implements MeasurementReader, ToolPersistence {
    private static final String TOOL_NAME = "SimpleAngleMeasuremenTool";

    public final GraphicLayerFactory createFactory(GraphicAnnotation item) throws DicomException {
        Coordinate4D position = item.getMarkupPosition();
        Coordinate4D vector1 = item.getVector1();
        Coordinate4D vector2 = item.getVector2();
        String[] text = item.getMarkupText();
        Coordinate4D textOffset = item.getTextOffset();

        // Only position and the two vectors are checked; text and text offset pass through as
        // read.
        if(position == null || vector1 == null || vector2 == null) {
            throw new DicomException(new StringBuffer().append("DICOM missing position, vector 1 or vector 2 for item ").append(item.index).toString());
        }

        return new GraphicLayerFactory() {
            private SimpleAngleToolFactory factory;

            public final Annotation createAnnotation(DatasetSeries dataset, ImageId imageId) {
                MeasurementAnnotation measurement;
                (measurement = new SimpleAngleMeasurementTool(dataset, imageId, position, vector1, vector2)).setTags(text);
                measurement.textOffset = textOffset;
                return measurement;
            }
        };
    }

    public final void writeAnnotation(GraphicAnnotation item, Annotation annotation) throws DicomException {
        SimpleAngleMeasurementTool measurement;
        // The annotation must be a SimpleAngleMeasurementTool, or the cast throws
        // ClassCastException.
        measurement = (SimpleAngleMeasurementTool) annotation;
        // The markup name matches the string the descriptor returns from getName.
        item.setMarkup("SimpleAngleMeasuremenTool", annotation);
        item.setVector1(measurement.getArm1());
        item.setVector2(measurement.getArm2());
    }

    public static ToolDescriptor createFactory() {
        return new ToolDescriptor() {
            public final String getName() {
                return "SimpleAngleMeasuremenTool";
            }

            public final MeasurementReader getReader() {
                // Reader and writer are separate new instances; the class holds no instance
                // fields.
                return new SimpleAngleToolFactory();
            }

            public final ToolPersistence getWriter() {
                return new SimpleAngleToolFactory();
            }
        };
    }
}
