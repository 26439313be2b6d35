package MelvaVo;

import XmlSchema.ViewerLayoutProtocol.DragInterpolation;
import XmlSchema.ViewerLayoutProtocol.InitialCursorLocation;

import com.syrobex.lib.dicomtools.Modality;

import java.util.Iterator;
import java.util.List;

/**
 * A {@link MelvaVo.AbstractItemBinder} for binding {@link MelvaVo.SeriesViewDescription} to
 * {@link MelvaVo.DicomSeries}. This implementation binds a single drag tool to each image in
 * a series.
 * 
 */
public final class SeriesCursorController extends AbstractItemBinder {

	private StudyKey seriesKey;

	/**
	 * Create a new drag tool binder.
	 * 
	 * @param model
	 *            the {@link MelvaVo.SeriesLayoutManager} used to store the drag tools
	 * @param frame
	 *            the frame which the drag tools should be assigned to
	 * @param seriesKey
	 *            the {@link MelvaVo.StudyKey} key to filter on or
	 *            {@link MelvaVo.StudyKey#NONE}
	 */
	public SeriesCursorController(SeriesLayoutManager model, ViewingArea frame, StudyKey seriesKey) {
		super(model, null, frame);
		this.seriesKey = seriesKey;
		// Row count is set before tools are added so every image has a row.
		rowModel.applyLayout(rowLayout(new RowCount(countImages())), false);
		if (this.seriesKey != StudyKey.NONE) {
			addTools(initializeRows());
		}
	}

	/** One image a row, in one column. */
	private static ViewLayout rowLayout(RowCount rowCount) {
		return new GridLayoutSpec(rowCount.count, 1);
	}

	private List initializeRows() {
		BaseViewerFrame frame = this.rowModel.context;
		List rows = seriesKey.filterSorted(frame.session.stateTracker.getAllSeries(),
				frame.mainController.filter.getPredicate());
		return rows;
	}

	private int countImages() {
		// With no series key a single row is kept and no tools are added.
		if (seriesKey == StudyKey.NONE) {
			return 1;
		} else {
			return DicomSeries.totalImageCount(initializeRows());
		}
	}

	private SeriesViewDescription createDragTool(Modality modality) {
		// Each tool is a copy of the modality layout's first view description, then set to one cell with
		// overlays, orientation, reference lines and 3D cursor off.
		SeriesViewDescription dragTool = new SeriesViewDescription(model.getFirstSlot(modality));
		dragTool.setDragInterpolation(DragInterpolation.FAST);
		dragTool.setGridSize(1, 1);
		dragTool.setShowOverlay(false);
		dragTool.setShowOrientation(false);
		dragTool.setReferenceLinesEnabled(false);
		dragTool.setShow3DCursor(false);
		return dragTool;
	}

	private void addTools(List seriesList) {
		int row = 0;
		for (Iterator it = seriesList.iterator(); it.hasNext();) {
			DicomSeries series = (DicomSeries) it.next();
			String seriesInstanceUid = series.seriesInstanceUid;
			// Rows are numbered across all series in order, one per image; existing tools are
			// kept.
			for (int image = 0; image < series.getImageCount(); image++) {
				if (!rowModel.isSeriesLoaded(row, seriesInstanceUid, image)) {
					SeriesViewDescription dragTool = createDragTool(series.getModality());
					dragTool.setInitialCursorLocation(InitialCursorLocation.MIDDLE);
					rowModel.addSeries(row, seriesInstanceUid, image, dragTool);
				}
				row++;
			}
		}
	}

	private void updateToolCount() {
		int imageCount = countImages();
		// Rows are reset only when the image count has changed.
		if (this.rowModel.getCellCount() == imageCount) {
			return; // nothing to do
		}
		RowCount rowCount = new RowCount(imageCount);
		this.rowModel.applyLayout(rowLayout(rowCount), false);
	}

	public final void bindItem(DicomSeries series) {
		// Series whose key differs from this binder's key are ignored.
		if (!seriesKey.equals(new StudyKey(series.header))) {
			return;
		}
		updateToolCount();
		addTools(initializeRows());
	}

	public final int getItemRow(DicomSeries series) {
		return 0;
	}

	public final void removeItem(DicomSeries item) {
		rowModel.removeSeries(item);
	}
}
