/*
 * Overlay that marks, on its own view, the point matching the image state of another view. It
 * follows the last selected image view: an ImageViewSelectedEvent makes the source's display state
 * current and repaints. The anonymous PointMarkerLayer computes the point on each paint, and the
 * drawing and bounds methods forward to it.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.EventObject;

/**
 * This is a special overlay that tracks another ImageView, to detect current location.
 */  
public final class ViewerOverlay extends SelectionTracker implements EventListener
{
	private PointMarkerLayer overlayPainter;

	public ViewerOverlay(ImageView owner, ImageView view)
	{
		super(owner);
		if (view != null)
		{
			// A null view leaves the tracked state unset until a selection event arrives.
			this.setCurrent(view.getDisplayState());	
		}
		overlayPainter = new PointMarkerLayer()
		{
			public final Point2D getPoint()
			{
				ImageSlice matrix = ViewerOverlay.this.getViewedImage().getImageBounds();
				ViewState viewer = owner.presentation.parentPanel.getImageState();
				// No marker is drawn when the viewed image's bounds are not near the owner panel's
				// current slice; null signals that case.
				if (!matrix.isNearSlice(viewer))
				{
					return null;
				}
				return matrix.toPoint(viewer);
			}
		};
	}

	public final boolean accepts(ViewportModel viewport)
	{
		// Only non-null viewports from the same study and group are accepted.
		if (viewport == null || !isSameStudy(viewport) || !isSameGroup(viewport))
		{
			return false;
		}
		return true;
	}

	public final boolean isVisible()
	{
		return overlayPainter.isReady();
	}

	public final void paint(Graphics2D g2, ImageViewTransform v)
	{
		overlayPainter.paint(g2, v);
	}

	public final Rectangle getBounds(ImageViewTransform v)
	{
		return overlayPainter.getRegion(v);
	}

	public final Rectangle getDirtyBounds(ImageViewTransform v)
	{
		return overlayPainter.getRegionBounds(v);
	}

	public final void addListener(SessionFrame viewer)
	{
		// The event class is resolved once by name and cached in eventClass.
		viewer.addEventListener(eventClass == null ? (eventClass = loadClass("MelvaVo.ImageViewSelectedEvent")) : eventClass, this);
	}

	public final void removeListener(SessionFrame viewer)
	{
		viewer.removeEventListener(eventClass == null ? (eventClass = loadClass("MelvaVo.ImageViewSelectedEvent")) : eventClass, this);
	}

	public final void eventReceived(EventObject sourceObject)
	{
		// Selections are ignored while this view's presentation is not active.
		if (!this.view.presentation.isActive())
		{
			return;
		}
		ImageView source = (ImageView)sourceObject.getSource();
		setCurrent(source.getDisplayState());
		this.view.refreshIfShowing();
	}

	private static Class loadClass(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch (ClassNotFoundException e)
		{
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

	public static Class eventClass;
}
