/*
 * An ImageSlice over a VTK source dataset whose slice count is read afresh on each call from the
 * dataset's state for its current image, while the real transform comes from the owning session's
 * VTK source geometry.
 */
package MelvaVo;

import SolneRix.ImageId;

public final class SeriesAccessor extends ImageSlice {
    private final MprViewerSession owner;
    private final VtkSourceDataset series;

    public SeriesAccessor(ImageGeometry geometry, double zemPerVoxel, MprViewerSession owner, VtkSourceDataset series) {
        super(geometry, zemPerVoxel);
        this.owner = owner;
        this.series = series;
    }

    private VtkSourceDataset getSeries() {
        return this.series;
    }

    public final int getSliceCount() {
        VtkSourceDataset series = this.series;
        ImageId imageId = this.series.getCurrentImageId();
		ImageSlice imageState = series.getImageState(imageId);
        return imageState.getSliceCount();
    }

    public final ImageData getRealTransform() throws ImageLoadException {
        return owner.vtkSource.geometry;
    }
}
