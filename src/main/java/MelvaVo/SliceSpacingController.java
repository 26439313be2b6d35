package MelvaVo;

import SolneRix.ImageId;

import java.util.Iterator;

/**
 * Controls the slices of a reconstruction (orthogonal MPR or oblique reslice): their orientation,
 * the spacing between slices, the range of slices through the volume and the current slice, all
 * kept in the reconstruction's reslice header.
 */
public final class SliceSpacingController implements ViewportControl
{
    /**
     * Reslice header is always read through this session, so every call works on the header it
     * holds at that moment.
     */
    private final MprViewerSession reconstruction;

    public SliceSpacingController(MprViewerSession reconstruction)
    {
        this.reconstruction = reconstruction;
    }

    private ResliceSeriesHeader header()
    {
        return reconstruction.getResliceHeader();
    }

    /**
     * Turns the slices to the orientation (axial, sagittal, coronal or oblique); they then cover
     * the source volume, from its corner least along the row, column and normal directions.
     */
    public final void setListener(ViewOrientation orientation)
    {
        ResliceSeriesHeader header = header();
        header.applyOrientation(orientation);
        Coordinate4D[] axes = { header.getRowDirection(), header.getColumnDirection(), header.getNormal() };
        // Start at the extremes so the first corner replaces both; -MAX_VALUE is used because
        // Double.MIN_VALUE is positive.
        double[] min = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
        double[] max = { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
        for (Iterator i = reconstruction.vtkSource.getImageIds().iterator(); i.hasNext(); ) {
            ImageSlice slice = reconstruction.vtkSource.getImageState((ImageId) i.next());
            // corner % 2 picks column 0 or width-1 and corner / 2 picks row 0 or height-1; for a
            // 512 x 256 image, corner 3 is (511, 255).
            for (int corner = 0; corner < 4; corner++) {
                Coordinate4D point = slice.grid.computePosition(corner % 2 * (slice.getWidth() - 1), corner / 2 * (slice.getHeight() - 1));
                for (int a = 0; a < 3; a++) {
                    // The projection of the corner on each slice axis widens that axis's range.
                    min[a] = Math.min(min[a], point.dot(axes[a]));
                    max[a] = Math.max(max[a], point.dot(axes[a]));
                }
            }
        }
        double[] spacing = header.getSpacing();
        int[] size = new int[3];
        Coordinate4D origin = Coordinate4D.ZERO;
        for (int a = 0; a < 3; a++) {
            // The 1e-6 keeps an exact multiple from gaining a slice through rounding; an extent of
            // 10 mm at 2.5 mm gives ceil(4 - 1e-6) + 1 = 5 slices.
            size[a] = (int) Math.ceil((max[a] - min[a]) / spacing[a] - 1e-6) + 1;
            // The corner is built as each axis scaled by its smallest projection, summed.
            origin = origin.plus(axes[a].scale(min[a]));
        }
        header.setDimensions(size);
        // The corner goes to setIntensityMapping, as setRange and setPosition do with their
        // points.
        header.setIntensityMapping(origin);
    }

    /**
     * Slices every spacing mm from start to end: the first slice is at start and the count covers
     * the distance between the two points.
     */
    public final void setRange(double spacing, Coordinate4D start, Coordinate4D end)
    {
        ResliceSeriesHeader header = header();
        double[] voxel = header.getSpacing();
        // Only the slice spacing (index 2) changes; the in-plane spacing is kept.
        header.setSpacing(new double[] { voxel[0], voxel[1], spacing });
        int[] size = header.getDimensions();
        // For 10 mm at 3 mm, floor(3.33) + 1 = 4 slices at 0, 3, 6 and 9, so end is reached only
        // on an exact multiple. A spacing of zero or less gives one slice and no division.
        int count = spacing > 0 ? (int) Math.floor(end.minus(start).length() / spacing) + 1 : 1;
        header.setDimensions(new int[] { size[0], size[1], count });
        header.setIntensityMapping(start);
    }

    /** Moves the slices so that the slice at the location lies at the position. */
    public final void setPosition(double location, Coordinate4D position)
    {
        header().setSliceLocation(location);
        header().setIntensityMapping(position);
    }

    /** The spacing between slices. */
    public final double getScale()
    {
        // Index 2 is the step between slices; 0 and 1 are in-plane.
        return header().getSpacing()[2];
    }

    public final void setScale(double spacing)
    {
        double[] voxel = header().getSpacing();
        // A new array is set so the in-plane spacing stays and the header's array is not changed
        // in place.
        header().setSpacing(new double[] { voxel[0], voxel[1], spacing });
    }

    /** The location of the current slice. */
    public final double getOffset()
    {
        return header().getSliceLocation();
    }
}
