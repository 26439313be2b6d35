/*
 * Reads and writes series text annotations stored as graphic annotations under the name
 * "SeriesTextAnnotation". The read side needs both a markup position and markup text and turns
 * them into a ClonableImageSeries. The write side stores the annotation as markup and copies its
 * texts back. The descriptor returns a new handler for each reader or writer request.
 */
package MelvaVo;

import SolneRix.ImageId;

import com.archimed.dicom.DicomException;

/**
 * @see ClonableImageSeries
 *
 */
public final class SeriesTextAnnotationHandler implements MeasurementReader, ToolPersistence {
  private static final String SERIES_TEXT_ANNOTATION = "SeriesTextAnnotation";

  public GraphicLayerFactory createFactory(GraphicAnnotation annotation) throws DicomException {
    Coordinate4D pos = annotation.getMarkupPosition();
    final String[] text = annotation.getMarkupText();
    // A missing position or missing text throws a DicomException naming the item's index.
    if (pos != null && text != null) {
      return new GraphicLayerFactory() {
        private SeriesTextAnnotationHandler handler;

        public Annotation createAnnotation(DatasetSeries dataset, ImageId imageId) {
          return new ClonableImageSeries(pos, text);
        }

      };
    }
    throw new DicomException(new StringBuffer().append("DICOM missing position or text for item ")
        .append(annotation.index).toString());
  }

  public void writeAnnotation(GraphicAnnotation annotation, Annotation annotation2) throws DicomException {
    // The cast requires a ClonableImageSeries; any other Annotation type throws a
    // ClassCastException.
    ClonableImageSeries clonableAnnotation = (ClonableImageSeries)annotation2;
    annotation.setMarkup(SERIES_TEXT_ANNOTATION, annotation2);
    annotation.setMarkupText(clonableAnnotation.getTexts());
  }
  
  public static ToolDescriptor createDescriptor() {
    return new ToolDescriptor() {
      public String getName() {
        return SERIES_TEXT_ANNOTATION;
      }

      public MeasurementReader getReader() {
        return new SeriesTextAnnotationHandler();
      }

      public ToolPersistence getWriter() {
        return new SeriesTextAnnotationHandler();
      }
    };
  }
}
