package MelvaVo;

import SolneRix.ImageId;

import com.archimed.dicom.DicomException;

/**
 * Create annotation from stored position, add it to image view and write it out as an item of DICOM grayscale softcopy presentation
 * state data.
 */
public final class TextAnnotationHandler implements MeasurementReader, ToolPersistence {

   /**
    * Name of non-standard item of grayscale softcopy presentation state data containing text annotation.
    */
   private static final String TEXT_ANNOTATION = "TextAnnotation";

   /**
    * Whether text annotations are turned on for this handler; set through {@link TextAnnotationEnabler}.
    */
   private boolean enabled;

   static void setEnabled(final TextAnnotationHandler handler, final boolean enabled) {
      handler.enabled = enabled;
   }

   /**
    * Create an item from grey scale presentation state data. The item's stored position and text are used to create a text
    * annotation.
    * 
    * @param graphicItem item of grey scale presentation state
    * @return resolver for this annotation
    * @throws DicomException the item has no position or no text
    */
   public GraphicLayerFactory createFactory(final GraphicAnnotation graphicItem)
         throws DicomException {
      final Coordinate4D position = graphicItem.getMarkupPosition();
      final String[] text = graphicItem.getMarkupText();
      // Both the position and the text are needed, so an item missing either is rejected when read
      // rather than when drawn.
      if (position == null || text == null)
         throw new DicomException("DICOM missing position or text for item " + graphicItem.index);
      return new GraphicLayerFactory() {
         public Annotation createAnnotation(final DatasetSeries series, final ImageId image) {
            // Every create call builds a new tool, but all of them share the same position and
            // text array.
            return new MultiLineTextTool(position, text);
         }
      };
   }

   /**
    * Write out annotated item. Store text and position of annotation in a non-standard field tagged as a text annotation.
    * 
    * @param graphicItem file writer for the annotation
    * @param annotation annotated item to save to a file
    * @throws DicomException cannot write annotation out to a file
    */
   public void writeAnnotation(final GraphicAnnotation graphicItem, final Annotation annotation)
         throws DicomException {
      // Only MultiLineTextTool annotations can be written; any other annotation type throws
      // ClassCastException.
      MultiLineTextTool textTool = (MultiLineTextTool)annotation;
      graphicItem.setMarkup(TEXT_ANNOTATION, annotation);
      // A copy of the texts is stored, so later edits to the tool do not change the written item.
      graphicItem.setMarkupText(textTool.copyTexts());
   }

   /**
    * Get the descriptor for text annotations contained in grayscale softcopy presentation state DICOM files.
    * 
    * @return descriptor creating readers and writers for text annotation items
    */
   public static ToolDescriptor create() {
      return new ToolDescriptor() {
         public String getName() {
            return TEXT_ANNOTATION;
         }

         public MeasurementReader getReader() {
            // Each call gives a fresh handler; the same class serves as both reader and writer.
            return new TextAnnotationHandler();
         }

         public ToolPersistence getWriter() {
            return new TextAnnotationHandler();
         }
      };
   }
}
