/*
 * Converts linear measurement annotations to and from GraphicAnnotation items. createFactory
 * checks an item and captures its position, half vector, text and text offset in a factory that
 * builds a LinearMeasurementTool for a given series and image. writeAnnotation stores a tool back
 * as markup under TOOL_ID, with its line as the half vector.
 */
package MelvaVo;

import SolneRix.ImageId;

import com.archimed.dicom.DicomException;

public final class LinearMeasurementFactory
        implements MeasurementReader, ToolPersistence
{
    private static final String TOOL_ID = "LinearMeasurementTool";

	public final GraphicLayerFactory createFactory(GraphicAnnotation item) throws DicomException {
		Coordinate4D mpos = item.getMarkupPosition();
		Coordinate4D halfVector = item.getHalfVector();
		String[] markupText = item.getMarkupText();
	    Coordinate4D tpos = item.getTextOffset();
		
		// Both are needed to build the tool; the text and text offset are not checked here.
		if(mpos == null || halfVector == null) {
			throw new DicomException("DICOM missing position or half-vector for item " + item.index);
		}
		
		GraphicLayerFactory factory = new GraphicLayerFactory() {
			public Annotation createAnnotation(DatasetSeries series, ImageId id) {
				LinearMeasurementTool tool = new LinearMeasurementTool(series, id, mpos, halfVector);

			    MeasurementAnnotation value = tool;
				tool.setTags(markupText);
				value.textOffset = tpos;
				
				return value;
			}
		};
		
		return factory;
	}
    
    public final void writeAnnotation(GraphicAnnotation item, Annotation value) throws DicomException {
		// Any other annotation type fails this cast with ClassCastException.
		LinearMeasurementTool line = (LinearMeasurementTool) value;
		item.setMarkup(TOOL_ID, value);
		item.setHalfVector(line.getLine());
    }
    
    public static ToolDescriptor createDescriptor() {
    	ToolDescriptor descriptor = new ToolDescriptor() {
			public String getName() {
				return TOOL_ID;
			}
			
			public MeasurementReader getReader() {
				return new LinearMeasurementFactory();
			}
			
			public ToolPersistence getWriter() {
				return new LinearMeasurementFactory();
			}			
    	};
    	
    	return descriptor;
    }
}
