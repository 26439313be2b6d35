/*
 * Builds an ImageSlice that also carries values from the series header for its image. create
 * builds the slice, then reads the image id from the geometry and asks ImageDates for that image's
 * component count and rescale transform. getSliceCount returns the stored component count.
 * getRealTransform hands back the stored transform.
 */
package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

public final class MappedImageSlice extends ImageSlice
{
    private int mappingIndex;
    private ImageData realMapping;

    private MappedImageSlice( final ImageGeometry imageGeometry, final double n )
    {
        super( imageGeometry, n );
    }

    public final int getSliceCount()
    {
        return this.mappingIndex;
    }

    public final ImageData getRealTransform() throws ImageLoadException
    {
        // A null transform from ImageDates is stored as is and only fails here, when a caller asks
        // for it, not when the slice is created.
        if ( this.realMapping == null )
        {
            throw new ImageLoadException( "invalid pixel-to-real mapping: rescale slope is zero" );
        }
        return this.realMapping;
    }

    private static MappedImageSlice createFromImage( final SeriesHeader seriesHeader, final ImageId imageId, final double n )
    {
        // Derives the geometry from the header and image id, then goes through the same create
        // path as callers that already have a geometry.
        return create( seriesHeader, ImageIdFactory.createSeriesGeometry( seriesHeader, imageId ), n );
    }

    public static MappedImageSlice create( final SeriesHeader seriesHeader, final ImageGeometry imageGeometry, final double n )
    {
        final MappedImageSlice mappedImageSlice = new MappedImageSlice( imageGeometry, n );
        final ImageId imageId = imageGeometry.imageId;
        mappedImageSlice.mappingIndex = ImageDates.getComponentCount( seriesHeader, imageId );
        mappedImageSlice.realMapping = ImageDates.getRescaleTransform( seriesHeader, imageId );
        return mappedImageSlice;
    }
}
