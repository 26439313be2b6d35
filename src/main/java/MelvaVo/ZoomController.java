package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

/**
 * Handles zooming images by dragging the mouse, keeping the point where the
 * drag started in place.
 *
 * Dragging the mouse up increases zoom by a factor exp(d/100) where d is the
 * vertical distance in pixels.
 */
public final class ZoomController extends MouseTool
{
	private Point2D anchorPoint = null;

	public void onMousePressed(ImageView imageView, Point2D screenPt)
	{
		anchorPoint = screenPt;
	}

	public void onDeactivated(ImageView imageView)
	{
		anchorPoint = null;
	}

	public void onMouseDragged(ImageView imageView, Point2D start, Point2D end)
	{
		ViewportModel displayParameters = imageView.getDisplayState();
		ImageViewTransform t = displayParameters.geometry;

		Point2D anchorImagePoint = (anchorPoint == null ? null : t.toViewPoint(anchorPoint));

		// The factor comes from the drag's vertical offset: 100 pixels up gives about 2.72 times
		// the current zoom, 100 down about 0.37.
		applyZoom(imageView, Math.exp(-end.getY() / 100));

		// Pans by how far the press point moved during the zoom so it stays under the cursor.
		if (anchorPoint != null)
		{
			Point2D anchorImagePoint2 = t.toViewPoint(anchorPoint);
			double panX = displayParameters.getWindowWidth() + anchorImagePoint2.getX() - anchorImagePoint.getX();
			double panY = displayParameters.getWindowCentre() + anchorImagePoint2.getY() - anchorImagePoint.getY();
			imageView.setPan(panX, panY);
		}
		imageView.refreshIfShowing();
	}

	public Cursor getCursor()
	{
		return MouseCursors.zoomCursor;
	}

	public ImageIcon getIcon()
	{
		return IconLoader.load("zoom.png", 18, 18);
	}

	public static void zoomBy(ImageView imageView, double scaleFactor)
	{
		applyZoom(imageView, scaleFactor);
		// Clears the cached render state so the new zoom is drawn on the next paint.
		imageView.presentation.clearRenderState();
	}

	private static void applyZoom(ImageView imageView, double scaleFactor)
	{
		ViewportModel displayParameters = imageView.getDisplayState();
		imageView.zoomIn(displayParameters.getZoom() * scaleFactor);
	}
}
