/*
 * Converts polygon measurements to and from stored graphic annotations, and exposes both
 * directions through a tool descriptor. The writer stores the tool under a fixed markup name
 * together with a copy of its contours. The reader pulls the position, polygons, text and text
 * offset out of the stored data, then returns a factory that rebuilds tools from them.
 */
package MelvaVo;

import SolneRix.ImageId;

import com.archimed.dicom.DicomException;

import java.util.List;

public final class PolygonalMeasurementToolProvider implements MeasurementReader, ToolPersistence {

	/////////////////////////////////////////
	// Data Members
	/////////////////////////////////////////

	private static final String toolName;

	/////////////////////////////////////////
	// Static Code
	/////////////////////////////////////////

	static {
		toolName = "PolygonalMeasurementTool";
	}

	/////////////////////////////////////////
	// Methods
	/////////////////////////////////////////

	public final void writeAnnotation(final GraphicAnnotation persistor,
			final Annotation measurement) throws DicomException {

		// Any other measurement type fails here with a ClassCastException before anything is
		// written.
		PolygonMeasurementTool tool = (PolygonMeasurementTool)measurement;
		persistor.setMarkup(toolName, tool);
		persistor.setPolygons(tool.copyContours());
	}

	public final GraphicLayerFactory createFactory(final GraphicAnnotation data) throws DicomException {
		final Coordinate4D capturedPosition;
		final List polygons;
		final String[] markupText;
		final Coordinate4D textOffset;

		// These values are read once, here, so every annotation the factory creates gets the same
		// polygon list and text captured at this point.
		capturedPosition = data.getMarkupPosition();
		polygons = data.getPolygons();
		markupText = data.getMarkupText();
		textOffset = data.getTextOffset();

		return new GraphicLayerFactory() {
			public final Annotation createAnnotation(final DatasetSeries ds, final ImageId imageId) {
				MeasurementAnnotation result;
				PolygonMeasurementTool tool;
				result = tool = new PolygonMeasurementTool(ds, imageId, capturedPosition, polygons);
				tool.setTags(markupText);
				result.textOffset = textOffset;

				return result;
			}
		};
	}

	public static ToolDescriptor createDescriptor() {
		return new ToolDescriptor() {
			public final String getName() {
				return toolName;
			}

			public final MeasurementReader getReader() {
				// A fresh provider is made on each call; instances carry no state of their own,
				// only the shared static name.
				return new PolygonalMeasurementToolProvider();
			}

			public final ToolPersistence getWriter() {
				return new PolygonalMeasurementToolProvider();
			}
		};
	}

}
