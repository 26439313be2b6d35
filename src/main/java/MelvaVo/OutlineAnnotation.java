/*
 * Keeps a text outline tied to an arrow annotation. The superclass handles the arrow's own
 * handles, and the outline gets one extra handle type; drawing, bounds, nearness and selection
 * combine both parts. Moving an arrow handle places the outline again at start point plus origin.
 * Moving the outline recomputes origin from where it landed, so both paths keep the two in step.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Iterator;

/**
 * Arrow annotation with an attached multi-line text outline. origin is the outline position
 * relative to the start point, so the outline moves with the measurement.
 */
public class OutlineAnnotation extends ArrowAnnotation {

	/**
	 * Handle that hitTest returns for the outline; it is compared by identity, so only this
	 * instance matches.
	 */
	private static final HandleType OUTLINE_TYPE = new HandleType("simple-annotation-outline",
																  HandleType.DEFAULT_GROUP);
	private MultiLineTextTool outline;
	/**
	 * Starts at zero, which puts a new outline on the start point.
	 */
	private Coordinate4D origin = Coordinate4D.ZERO;
	private final BaseViewerFrame viewer;
	
	public OutlineAnnotation(Coordinate4D startPoint, BaseViewerFrame viewer) {

		super(startPoint);
		
		this.viewer = viewer;
		this.outline = new MultiLineTextTool(startPoint);
		recalculateOutline();
	}

	public OutlineAnnotation(Coordinate4D startPoint,
							 Coordinate4D endPoint,
							 String[] outline,
							 Coordinate4D origin,
							 BaseViewerFrame viewer) {

		super(startPoint, endPoint);

		this.viewer = viewer;
		this.outline = new MultiLineTextTool(startPoint, outline);
		this.origin = origin;
		
		recalculateOutline();
	}
	
	/**
	 * Copies the outline and takes origin as it is, without recalculating, so the copy keeps the
	 * outline where the source had it.
	 */
	public OutlineAnnotation(OutlineAnnotation other) {

		super(other);

		this.outline = new MultiLineTextTool(other.outline);
		this.viewer = other.viewer;
		this.origin = other.origin;
	}
	
	public final String[] getOutlineLabels() {
		
		return this.outline.copyTexts();
	}
	
	public final Coordinate4D getOrigin() {
		
		// Returns a copy so callers can't change the stored offset.
		return new Coordinate4D(this.origin);
	}
	
	/**
	 * Makes a copy of this object.
	 *
	 * @return a new instance of OutlineAnnotation.
	 */
	public final Annotation copy() {
		
		return new OutlineAnnotation(this);
	}
	
	public final void draw(Graphics2D g2d, ImageViewTransform transform) {
		
		super.draw(g2d, transform);
		
		outline.paint(g2d, transform);
	}

	public final RenderableLayer createGraphic(ImageViewTransform transform) {

		final RenderableLayer graphic = super.createGraphic(transform);
		
		final RenderableLayer outlineGraphic = outline.createGraphic(transform);
		
		// Add each shape in the outline layer to the returned graphic layer.
		for (Iterator i = outlineGraphic.shapes.iterator(); i.hasNext();) {
			graphic.addShape((GraphicShape) i.next());
		}
		
		return graphic;
	}

	public final void setSelected(boolean state, boolean temporaryDirty) {
		
		super.setSelected(state, temporaryDirty);
		
		outline.setSelected(state);
	}
	
	public final boolean isClosedOutline() {
		
		return outline.isClosed();
	}
	
	public final void showOn(ImageView imageView, boolean includeText) {
		
		// Only a complete annotation attaches its outline to the view.
		if (isComplete()) {
			outline.attach(imageView, false);
		}
	}
	
	public final void reset() {
		
		outline.detach();
	}
	
	public final void addPoint(Coordinate4D point) {
		
		super.addPoint(point);
		
		// Once the added point makes the arrow complete, the outline is shown on the active image
		// of the selected series, if a viewer was given.
		if (isComplete() && (viewer != null)) {
			showOn(viewer.imageArea.getSelectedSeriesView().getActiveImageView(), false);
		}
	}

	public final Rectangle getBounds(Graphics2D g2d, ImageViewTransform transform) {
		
		final Rectangle bounds = super.getBounds(g2d, transform);
		
		return bounds.union(outline.getBounds(g2d, transform));
	}
	
	public final boolean isNear(Coordinate4D point, double tolerance) {
		
		return (super.isNear(point, tolerance) || outline.isNear(point, tolerance));
	}

	public final Coordinate4D getPoint(HandleType handle) {
		
		if (OUTLINE_TYPE == handle) {
			
			return outline.getPoint(MOVE_HANDLE);
		}
		
		return super.getPoint(handle);
	}
	
	public final HandleType hitTest(Coordinate4D point, double tolerance) {
		
		// The outline is tested first, so it wins when a point is near both the outline and an
		// arrow handle.
		if (outline.isNear(point, tolerance)) {
			
			return OUTLINE_TYPE;
		}
		
		return super.hitTest(point, tolerance);
	}
	
	public final void dragHandle(HandleType handle, Coordinate4D imageCoords) {
		
		if (OUTLINE_TYPE == handle) {
			
			outline.dragHandle(MOVE_HANDLE, imageCoords);
			
		}
		
		super.dragHandle(handle, imageCoords);
	}
	
	public final void moveActivePoint(Coordinate4D location) {
		
		final HandleType activeHandle = this.activeHandle;
		
		// Nothing moves when no handle is active.
		if (NO_HANDLE == activeHandle) {
			
			return;
		}
		
		if (OUTLINE_TYPE == activeHandle) {
			
			updateOutline(location);
			
		} else {
			
			// After an arrow handle moves, the outline is placed again at the new start point plus
			// origin, so it keeps its offset.
			super.moveActivePoint(location);
			
			recalculateOutline();
		}
	}
	
	private final void updateOutline(Coordinate4D location) {
		
		outline.moveActivePoint(location);
		
		// Origin becomes the outline's move point minus the start point: an outline at (15,7) with
		// start (10,10) gives origin (5,-3).
		this.origin = new Coordinate4D(outline.getPoint(MOVE_HANDLE));
		this.origin.subtractInPlace(getStartPoint());
	}
	
	private final void recalculateOutline() {
		
		// The target is start point plus origin: start (10,10) and origin (5,-3) give (15,7).
		final Coordinate4D offsetOutline = new Coordinate4D(getStartPoint());
		offsetOutline.addInPlace(this.origin);
		
		// Drags the move handle to the outline's anchor before the active point is moved to the
		// target.
		outline.dragHandle(MOVE_HANDLE, outline.anchor);
		
		updateOutline(offsetOutline);
	}
}
