/*
 * Turns an image placement into an OrthogonalMeasurementTool. It looks up the placement's image
 * state in its frame, then passes the state's real extent and a pixel spacing computed with 0.01
 * to the tool, always at priority 1.
 */
package MelvaVo;

import SolneRix.ImageId;

/**
 * Creates an orthogonal measurement tool for an image placement.
 */
public final class ImageRendererFactory implements ItemResolver
{
    public int getPriority(ImagePlacement placement)
    {
        return 1;
    }

    public Annotation createItem(ImagePlacement placement)
    {
        final DatasetSeries dataset = placement.getFrame();
        final ImageId imageId = placement.getImageId();
        final ImageSlice imageState = dataset.getImageState(imageId);

        final Coordinate4D point = imageState.getRealExtent();
        final double pixelSize = MeasurementAnnotation.computePixelSpacing(imageState, 0.01);

        return new OrthogonalMeasurementTool(dataset, imageId, placement.getPosition(), point, pixelSize);
    }
}
