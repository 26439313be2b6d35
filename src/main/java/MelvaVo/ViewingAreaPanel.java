/*
 * A layout for the main viewer that builds one "Main" viewing area with a one-pixel gray border,
 * creates viewports with their strategy stopped, and supplies drag and drop handlers for image
 * views. Sync state and the cursor come from the frame's main controller; the cursor comes from
 * its active tool.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.BorderFactory;

public class ViewingAreaPanel extends AbstractViewerLayout {
	public ViewingAreaPanel(ViewerWindow window) {
		super(window);
	}

	public final boolean usesDefaultZoom() {
		return true;
	}

	public final ViewingArea getImageSet() {
		ViewingArea area;
		area = new ViewingArea("Main", viewer, this);
		area.setBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY, 1));
		return area;
	}

	public ViewLayout getLayout() {
		// The cast requires the viewer to be a ViewerWindow, or it throws ClassCastException.
		return ((ViewerWindow) viewer).layoutManager.getLayoutView();
	}

	public final SeriesView createViewport(ViewingArea area, int row, DatasetSeries series) {
		SeriesView result;
		result = super.createViewport(area, row, series);
		// Every viewport the superclass creates has its strategy stopped before it is returned.
		result.stopStrategy();
		return result;
	}

	public final ImageDragSourceBase createAnnotationLayer(ImageView source) {
		return new MainViewDragGestureHandler(source);
	}

	public AbstractDropListener createPresentation(ImageView source) {
		return new ImageViewDropListener(source);
	}

	/**
	 * Sync state lives in the frame's controller, so it is shared with anything else reading it.
	 */
	public final boolean isSynced() {
		return viewer.mainController.synced;
	}

	public final void setSynced(boolean synced) {
		viewer.mainController.synced = synced;
	}

	public final Cursor getCursor() {
		return viewer.mainController.activeTool.getCursor();
	}

	public boolean isMultiImage() {
		return true;
	}
}
