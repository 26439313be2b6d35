/*
 * Geometry of an image slice, and conversions between view points and frame positions, built on an
 * ImageGeometry grid and a positive slice thickness. Subclasses supply the slice count and the
 * pixel-to-real mapping. Sizes, spacings, directions and the center are read from the grid.
 * ViewState values are accepted only when their controller is this slice's frame, the grid's
 * image.
 */
package MelvaVo;

import LandeNor.DebugManager;

import java.awt.geom.Point2D;

/**
 * Describes a stack of slices on an image grid with a given slice thickness.
 */
public abstract class ImageSlice
{
    public final ImageGeometry grid;
    public final double sliceThickness;

    public ImageSlice(ImageGeometry grid, double sliceThickness)
    {
        // Both checks run before any field is set, so a slice never holds no grid or a thickness
        // of zero or below.
        if (grid == null)
        {
            throw new IllegalArgumentException("ViewingArea must not be null");
        }
        if (sliceThickness <= 0)
        {
            throw new IllegalArgumentException("Slice thickness must be positive; is: " + sliceThickness);
        }
        this.grid = grid;
        this.sliceThickness = sliceThickness;
    }

    /**
     * Gets the image grid of this {@link ImageSlice} object.
     */
    public final ImageGeometry getGrid()
    {
        return grid;
    }

    public final double getSliceThickness()
    {
        return this.sliceThickness;
    }

    //-- ImageSlice delegate methods ------------------------------------
    public final int getWidth()
    {
        return grid.columnCount;
    }

    public final int getHeight()
    {
        return grid.rowCount;
    }

    public abstract int getSliceCount();

    public final FrameOfReference getFrame()
    {
        return grid.image;
    }

    public final boolean isInFrame(ViewState viewState)
    {
        return viewState != null && viewState.controller == getFrame();
    }

    public final Coordinate4D getCenter()
    {
        // Half the column and row counts in grid coordinates; for example, a 512 by 511 grid gives
        // 256.0 and 255.5.
        return grid.computePosition(getWidth() / 2.0, getHeight() / 2.0);
    }

    public final Coordinate4D getRealWidth()
    {
        return grid.getXVectorCopy().normalize();
    }

    public final Coordinate4D getRealHeight()
    {
        return grid.getYVectorCopy().normalize();
    }

    public final Coordinate4D getRealExtent()
    {
        // Cross product of the two unit in-plane directions, pointing out of the image plane.
        return getRealWidth().cross(getRealHeight());
    }

    public final BoundedPlane getPixelSpacing()
    {
        // Null when either grid vector has zero length, since no spacing box can be given then.
        if (grid.getHeightVector().lengthSquared() == 0 || grid.getWidthVector().lengthSquared() == 0)
        {
            return null;
        }
        else
        {
            return grid.getSizedBox();
        }
    }

    /** Unit normal of the image plane. */
    public final Coordinate4D getNormal()
    {
        return grid.getBoundingBox().getNormal();
    }

    public final ViewState toFrame(Point2D p)
    {
        return new ViewState(getFrame(), grid.pointToPosition(p));
    }

    public final Point2D toPoint(ViewState viewState)
    {
        // A position in another frame is rejected with an exception rather than converted.
        if (viewState.controller != getFrame())
        {
            throw new IllegalArgumentException("expected frame [" + getFrame() + "] but was [" +
                    viewState.controller + "]");
        }
        return grid.vectorToPoint(viewState.getPosition());
    }

    public final boolean isNearSlice(ViewState vector)
    {
        // Unlike toPoint, a missing state or another frame gives false rather than an exception.
        if (vector == null || !this.getFrame().equals(vector.controller))
        {
            return false;
        }
        else
        {
            BoundedPlane bb = grid.getBoundingBox();
            // required distance is half slice extent
            double threshold = sliceThickness / 2;
            // With a thickness of 3.0, a position up to 1.5 from the plane counts as near, on
            // either side.
            return bb.distanceTo(vector.getPosition()) <= threshold;
        }
    }

    public final double getAspectRatio()
    {
        double yspacing = getYSpacing();
        // A zero row spacing would divide by zero, so the ratio falls back to 1; otherwise an x
        // spacing of 0.5 and a y spacing of 0.25 give 2.0.
        if (yspacing == 0)
        {
            return 1;
        }
        else
        {
            double xspacing = getXSpacing();
            return xspacing / yspacing;
        }
    }

    public final double getXSpacing()
    {
        return grid.getXVectorCopy().length();
    }

    public final double getYSpacing()
    {
        return grid.getYVectorCopy().length();
    }

    public final Coordinate4D getTransform()
    {
        return grid.getOriginCopy();
    }

    public abstract ImageData getRealTransform() throws ImageLoadException;

    public final double toRealValue(double arg)
    {
        try
        {
            return getRealTransform().transform(arg);
        }
        catch (ImageLoadException e)
        {
            DebugManager.getDefault().printException("Image does not have pixel to real transformation.", e);
            // On failure the exception is logged and the raw value is returned unchanged, so
            // callers still get a number.
            return arg;
        }
    }
}
