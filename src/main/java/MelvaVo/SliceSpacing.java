package MelvaVo;

import java.util.List;

/**
 * The spacing of a run of image grids: the first grid and the step between neighbouring grids in
 * space, fitted from the first grid and a later one. Used to split a series into stacks.
 */
public final class SliceSpacing
{
    /** Tolerance, in mm, of positions and, as a sine, of directions. */
    private static final double TOLERANCE = 0.01;

    private final ImageGeometry first;
    private final int firstIndex;
    /** Step from one grid to the next; null while the run has one grid. */
    private final Coordinate4D step;

    /** A run of one grid at the index. */
    public SliceSpacing(ImageGeometry first, int firstIndex)
    {
        this.first = first;
        this.firstIndex = firstIndex;
        this.step = null;
    }

    /** A run from the first grid to the last, with the indices they have in the series. */
    public SliceSpacing(ImageGeometry first, ImageGeometry last, int firstIndex, int lastIndex)
    {
        this.first = first;
        this.firstIndex = firstIndex;
        // The indices must differ. Example: origins 10 mm apart at indices 2 and 7 give a step of
        // 2 mm per image.
        this.step = last.getOriginCopy().minus(first.getOriginCopy()).scale(1.0 / (lastIndex - firstIndex));
    }

    private static boolean sameOrientation(ImageGeometry a, ImageGeometry b)
    {
        return a.rowCount == b.rowCount && a.columnCount == b.columnCount
            && a.getXVectorCopy().normalize().isParallelWithin(b.getXVectorCopy().normalize(), TOLERANCE)
            && a.getYVectorCopy().normalize().isParallelWithin(b.getYVectorCopy().normalize(), TOLERANCE);
    }

    /**
     * Whether the grid, offset positions after the first, continues the run: same size and
     * orientation, and (once the step is known) at the first origin plus offset steps; a second
     * grid only has to lie off the first plane.
     */
    public final boolean matchesSlice(ImageGeometry geometry, int offset)
    {
        if (!sameOrientation(first, geometry)) {
            return false;
        }
        if (step == null) {
            // Without a step, the offset is ignored and any grid off the first plane is accepted.
            return !isCoplanar(geometry);
        }
        Coordinate4D expected = first.getOriginCopy().plus(step.scale(offset));
        // The tolerance grows with the step once it exceeds 1 mm: a 5 mm step allows 0.05 mm, a
        // 0.5 mm step still allows 0.01 mm.
        return expected.distance(geometry.getOriginCopy()) <= TOLERANCE * Math.max(1.0, step.length());
    }

    /** Whether the grid lies in the plane of the first grid. */
    public final boolean isCoplanar(ImageGeometry geometry)
    {
        // Only the origin is tested against the plane; the grid's orientation is left to
        // sameOrientation.
        return Math.abs(first.getBoundingBox().distanceTo(geometry.getOriginCopy())) <= TOLERANCE;
    }

    /** Classifies a list of grids in series order. */
    public final SliceSpacingResult classifySeries(List grids)
    {
        // Empty and single-grid lists are never stacks.
        if (grids.size() < 2) {
            return SliceSpacingResult.NOT_A_STACK;
        }
        ImageGeometry start = (ImageGeometry) grids.get(0);
        Coordinate4D firstStep = ((ImageGeometry) grids.get(1)).getOriginCopy().minus(start.getOriginCopy());
        // Two first origins within 0.01 mm of each other count as duplicate positions, not a
        // stack.
        if (firstStep.length() <= TOLERANCE) {
            return SliceSpacingResult.NOT_A_STACK;
        }
        boolean uniform = true;
        // Orientation is compared with the first grid, not the previous one, so slow drift is
        // still caught.
        for (int i = 1; i < grids.size(); i++) {
            ImageGeometry previous = (ImageGeometry) grids.get(i - 1);
            ImageGeometry grid = (ImageGeometry) grids.get(i);
            if (!sameOrientation(start, grid)) {
                // A mismatch in orientation wins over an irregular step found earlier in the loop.
                return SliceSpacingResult.NOT_A_STACK;
            }
            Coordinate4D delta = grid.getOriginCopy().minus(previous.getOriginCopy());
            // Each step is compared with the first step. Example: a 3 mm first step allows each
            // later step to differ by up to 0.03 mm.
            if (delta.minus(firstStep).length() > TOLERANCE * Math.max(1.0, firstStep.length())) {
                uniform = false;
            }
        }
        return uniform ? SliceSpacingResult.UNIFORM : SliceSpacingResult.IRREGULAR;
    }

    public final String toString()
    {
        // A one-grid run prints its step as null.
        return "SliceSpacing[" + firstIndex + ", " + step + "]";
    }
}
