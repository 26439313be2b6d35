/*
 * A text annotation that shows, at its anchor, the values a ViewerContext lists for the viewport.
 * Each createGraphic recomputes the anchor from a view point, using the locked point when one is
 * set. It shows values only for axial planes. A non-axial plane or an empty value list marks it
 * inactive, so isNear and hitTest ignore it. Moving the point clears the lock. Copies keep a fixed
 * snapshot of the text and have no lister.
 */
package MelvaVo;

import StringUtilities.ToString;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

/**
 * Annotation that displays the values listed for the viewport at its
 * anchor point.
 */
public final class PointAnnotationTool extends MultiLineTextTool
{
	private final ViewerContext lister;

	private final String fixedText;

	/**
	 * active gates hit testing. positionLocked and lockedPosition hold the view point that
	 * rendering reuses until the annotation is moved.
	 */
	private boolean active = false;
	private boolean positionLocked = false;
	private Point2D lockedPosition = null;

	public PointAnnotationTool(final Coordinate4D position, final ViewerContext lister)
	{
		// "-" is a placeholder until the first render replaces the text with the listed values.
		super(position, new String[] {"-"});
		this.lister = lister;
		this.fixedText = null;
		this.active = true;
	}

	private PointAnnotationTool(final PointAnnotationTool that)
	{
		// A copy has no lister and shows only the first text line. Its active and lock flags keep
		// their defaults, so it ignores hit tests until a render shows values.
		super(that.anchor, that.copyTexts());
		this.lister = null;
		this.fixedText = that.copyTexts()[0];
	}

	public final Annotation copy()
	{
		return new PointAnnotationTool(this);
	}

	public final RenderableLayer createGraphic(final ImageViewTransform transform)
	{
		final ViewportModel viewport = transform.viewer;

		// the stored position is used until the annotation is moved again
		final Point2D toImageSpace = this.getAnchorPoint(transform);
		// The view point is mapped back and stored as the anchor, so the anchor follows the locked
		// point.
		final Coordinate4D fromImageSpace = transform.toImageSpace(toImageSpace);
		this.setAnchor(fromImageSpace);

		final RenderableLayer layer = new RenderableLayer(this.anchor);

		// values are only shown for axial views
		if(isLosslessCompression(viewport.getImageBounds().getNormal()))
		{
			final List values = this.listValues(viewport);
			if(!values.isEmpty())
			{
				// The values are joined with "/" into a single line, which is stored as the text
				// and drawn.
				final String set = ToString.list(values, "/", false);;
				this.setTexts(new String[] { set });
				final LineFactory shape = new LineFactory(toImageSpace, true, set);
				layer.addShape(shape);
				layer.setStyle(this.style);
				// The position is locked only after values were actually shown.
				this.lockPosition(toImageSpace);
			}
			else
			{
				this.active = false;
			}
		}
		else
		{
			this.active = false;
		}
		return layer;
	}

	private void lockPosition(final Point2D position)
	{
		// Only the first lock records a position; later renders keep it until moveActivePoint
		// clears the flag.
		if(!this.positionLocked)
		{
			this.lockedPosition = position;
		}

		this.positionLocked = true;
		this.active = true;
	}

	private Point2D getAnchorPoint(final ImageViewTransform transform)
	{
		if(this.positionLocked && this.lockedPosition != null)
		{
			return this.lockedPosition;
		}

		return transform.toImageViewPoint(this.anchor);
	}

	private List listValues(final ViewportModel viewport)
	{
		if(this.fixedText == null)
		{
			// A null fixedText marks an instance built with the public constructor, which is the
			// one that sets the lister.
			return this.lister.listValues(viewport);
		}
		else
		{
			return Collections.singletonList(this.fixedText);
		}
	}

	public final boolean allowsMultiple()
	{
		return true;
	}

	public final boolean isDeletable()
	{
		return false;
	}

	public final boolean isNear(final Coordinate4D pixelSpace, final double slice)
	{
		if(!this.active)
		{
			return false;
		}

		return super.isNear(pixelSpace, slice);
	}

	public final HandleType hitTest(final Coordinate4D pixelSpace, final double slice)
	{
		if(!this.active)
		{
			return NO_HANDLE;
		}

		return super.hitTest(pixelSpace, slice);
	}

	public final void moveActivePoint(final Coordinate4D position)
	{
		super.moveActivePoint(position);
		// Clearing the lock makes the next render take the view point from the anchor's new
		// position.
		this.positionLocked = false;
	}

	public final void attach(final ImageView view, final boolean extendable)
	{
	}

	public final void detach()
	{
	}

	//	 Static Utility methods ------------------------------------------------------

	private static boolean isLosslessCompression(final Coordinate4D bounds)
	{
		// Despite its name, this tests whether the plane normal gives an axial orientation.
		final ViewOrientation orientation = ViewOrientation.fromSpatialIndex(bounds);
		return(orientation == ViewOrientation.AXIAL);
	}
}
