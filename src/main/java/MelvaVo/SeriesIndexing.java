package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import StringUtilities.StringPad;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Navigation of a series from the geometry of its images: keeps the image grids sorted by
 * position (the stack order) and, when the images form a calibrated box of parallel, evenly
 * spaced slices, the transform between image and patient coordinates.
 */
public final class SeriesIndexing extends ImageNavigator
{
    /**
     * Tolerance for the parallel test between the first slice step and the first slice normal.
     */
    private static final double TOLERANCE = 0.01;

    private final ImageGridSorter sorter;
    /**
     * Keyed by image id, so a second geometry for the same image replaces the first here.
     */
    private final Map grids = new HashMap();
    /**
     * Cached transform; null when not built yet or not buildable. applyState and reset clear it.
     */
    private NavigationStrategy strategy = null;

    public SeriesIndexing(ImageGridSorter sorter)
    {
        super(new ImageStack());
        this.sorter = sorter;
    }

    /** A navigator over the given images of the series, with the grids read from the header. */
    public static ImageNavigator create(SeriesHeader header, List imageIds)
    {
        SeriesIndexing navigator = new SeriesIndexing(new ImageGridSorter(header));
        for (Iterator i = imageIds.iterator(); i.hasNext(); ) {
            navigator.applyState(ImageIdFactory.createSeriesGeometry(header, (ImageId) i.next()));
        }
        return navigator;
    }

    /** Adds the grid of an image; the stack order is rebuilt from the sorted grids. */
    public final synchronized void applyState(ImageGeometry geometry)
    {
        // The sorter gets the grid before the stack is refreshed, so setImages sees it in sorted
        // order.
        sorter.registerListener(geometry);
        grids.put(geometry.imageId, geometry);
        owner.setImages(sorter.getItems());
        // A new grid can change spacing or regularity, so the cached transform is dropped.
        strategy = null;
    }

    public final void dump(PrintStream out, int indent)
    {
        out.println(StringPad.getIndentSpaces(indent) + this + ": " + grids.size() + " grids, " + getStrategy());
    }

    /**
     * The image-to-patient transform of the stack, or null when the images are not a calibrated
     * box of evenly spaced slices.
     */
    public final synchronized NavigationStrategy getStrategy()
    {
        // Built only when both checks pass. A failed build also leaves null, so every call checks
        // again.
        if (strategy == null && isReady() && isBusy()) {
            List frames = sorter.getSelectedItems();
            try {
                // The first selected frame's image is passed as the reference image.
                strategy = ImageSeriesTransform.createFromFrames(frames, ((ImageGeometry) frames.get(0)).image);
            }
            catch (ImageLoadException e) {
                strategy = null;
            }
        }
        return strategy;
    }

    public final synchronized ImageGeometry stateFor(ImageId id)
    {
        return (ImageGeometry) grids.get(id);
    }

    /**
     * The slice spacing at the image, or 1 when the series has no stack transform: an image slice
     * needs a positive thickness.
     */
    public final double distanceTo(ImageId id)
    {
        NavigationStrategy transform = getStrategy();
        // The fallback of 1 keeps slices at a positive thickness when the stack has no transform.
        return transform == null ? 1.0 : transform.getScale(id);
    }

    /**
     * Whether the images form a rectangular box: two or more evenly spaced parallel slices, each
     * offset from its neighbour along the slice normal only.
     */
    public final synchronized boolean isBusy()
    {
        List frames = sorter.getSelectedItems();
        // One image has no spacing, so it never forms a box.
        if (frames.size() < 2) {
            return false;
        }
        ImageGeometry first = (ImageGeometry) frames.get(0);
        SliceSpacing spacing = new SliceSpacing(first, 0);
        if (spacing.classifySeries(frames) != SliceSpacingResult.UNIFORM) {
            return false;
        }
        // Only the offset from the first to the second origin is tested against the first frame's
        // normal.
        Coordinate4D step = ((ImageGeometry) frames.get(1)).getOriginCopy().minus(first.getOriginCopy());
        return step.isParallelWithin(first.getBoundingBox().getNormal(), TOLERANCE);
    }

    /** Whether every image has a known position, orientation and pixel size. */
    public final synchronized boolean isReady()
    {
        // With no grids the series is never ready.
        if (grids.isEmpty()) {
            return false;
        }
        for (Iterator i = grids.values().iterator(); i.hasNext(); ) {
            ImageGeometry grid = (ImageGeometry) i.next();
            // All three flags must be set on every grid; one clear flag makes the whole series not
            // ready.
            if (!grid.mirrored || !grid.inverted || !grid.locked) {
                return false;
            }
        }
        return true;
    }

    public final boolean canNavigate()
    {
        return getStrategy() != null;
    }

    public final synchronized void reset()
    {
        // Drops the cache and pushes the sorted order again without adding a grid.
        strategy = null;
        owner.setImages(sorter.getItems());
    }
}
