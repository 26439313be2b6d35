/*
 * Converts ellipse measurement annotations between their stored graphic-annotation form and live
 * tool objects, in both directions. createFactory reads a position and two vectors from a stored
 * item and returns a factory that builds the tool once a series and image id are known.
 * writeAnnotation copies a tool's axes and anchor back into an item. createDescriptor pairs the
 * tool name with new handler instances for reading and writing.
 */
package MelvaVo;

import SolneRix.ImageId;

import com.archimed.dicom.DicomException;

public final class EllipseMeasurementHandler
  implements MeasurementReader, ToolPersistence
{
  private static final String TOOL_NAME = "EllipseMeasurementTool";

  /**
   * All values are read from the item up front, so the returned factory holds only these captured
   * values. It throws when any of position, vector1 or vector2 is null; minimum length, markup
   * text and text offset are passed on unchecked.
   */
  public final GraphicLayerFactory createFactory(GraphicAnnotation item)
    throws DicomException
  {
    Coordinate4D position = item.getMarkupPosition();
    Coordinate4D vector1 = item.getVector1();
    Coordinate4D vector2 = item.getVector2();
    if ((position != null) && (vector1 != null) && (vector2 != null))
    {
      double minLength = item.getMinimumLength();
      String[] markupText = item.getMarkupText();
      Coordinate4D textOffset = item.getTextOffset();

      return new GraphicLayerFactory()
      {
        private EllipseMeasurementHandler handler;

        public final Annotation createAnnotation(DatasetSeries series, ImageId id)
        {
          // A new tool is built on each call, so every createAnnotation call yields a separate
          // annotation built from the same captured coordinates.
          EllipseMeasurementTool tool =
            new EllipseMeasurementTool(series, id, position, vector1, vector2, minLength);
          MeasurementAnnotation annotation = tool;
          tool.setTags(markupText);
          annotation.textOffset = textOffset;
          return annotation;
        }
      };
    }

    throw new DicomException("DICOM missing position, vector 1, or vector 2 for item " + item.index);
  }

  public final void writeAnnotation(GraphicAnnotation item, Annotation graphic)
    throws DicomException
  {
    // The cast requires an EllipseMeasurementTool; any other annotation type throws
    // ClassCastException here.
    EllipseMeasurementTool tool = (EllipseMeasurementTool)graphic;
    item.setMarkup("EllipseMeasurementTool", graphic);
    // Vector1 receives the X axis and vector2 the Y axis; createFactory passes vector1 and vector2
    // back to the tool constructor in that same order.
    item.setVector1(tool.getAxisX());
    item.setVector2(tool.getAxisY());
    item.setHalfVector(tool.anchor);
  }

  public static ToolDescriptor createDescriptor()
  {
    return new ToolDescriptor()
    {
      public final String getName()
      {
        return "EllipseMeasurementTool";
      }

      public final MeasurementReader getReader()
      {
        return new EllipseMeasurementHandler();
      }

      public final ToolPersistence getWriter()
      {
        return new EllipseMeasurementHandler();
      }
    };
  }
}
