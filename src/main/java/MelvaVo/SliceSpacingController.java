package MelvaVo;

/**
 * Controls the slices of a reconstruction (orthogonal MPR or oblique reslice): their orientation,
 * the spacing between slices, the range of slices through the volume and the current slice, all
 * kept in the reconstruction's reslice header.
 */
public final class SliceSpacingController implements ViewportControl
{
    private final MprViewerSession reconstruction;

    public SliceSpacingController(MprViewerSession reconstruction)
    {
        this.reconstruction = reconstruction;
    }

    private ResliceSeriesHeader header()
    {
        return reconstruction.getResliceHeader();
    }

    /** Turns the slices to the orientation (axial, sagittal, coronal or oblique). */
    public final void setListener(QE orientation)
    {
        header().applyOrientation(orientation);
    }

    /**
     * Slices every spacing mm from start to end: the first slice is at start and the count covers
     * the distance between the two points.
     */
    public final void setRange(double spacing, Coordinate4D start, Coordinate4D end)
    {
        ResliceSeriesHeader header = header();
        double[] voxel = header.getSpacing();
        header.setSpacing(new double[] { voxel[0], voxel[1], spacing });
        int[] size = header.getDimensions();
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
        return header().getSpacing()[2];
    }

    public final void setScale(double spacing)
    {
        double[] voxel = header().getSpacing();
        header().setSpacing(new double[] { voxel[0], voxel[1], spacing });
    }

    /** The location of the current slice. */
    public final double getOffset()
    {
        return header().getSliceLocation();
    }
}
