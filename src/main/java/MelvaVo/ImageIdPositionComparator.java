/*
 * Orders image ids by image position: each id is mapped through the series to its image state's
 * transform, and two such transforms are compared by an ImagePositionComparator whose sort key
 * comes from the series header and the series' image ids.
 */
package MelvaVo;

import SolneRix.ImageId;

import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.comparators.TransformingComparator;

public final class ImageIdPositionComparator extends TransformingComparator
{
    public ImageIdPositionComparator(final DatasetSeries datasetSeries) {
        super(createTransformer(datasetSeries), new ImagePositionComparator(ImagePositionComparator.sortKeyFor(datasetSeries.getSeriesHeader(), datasetSeries.getImageIds())));
    }
    
    private static Transformer createTransformer(final DatasetSeries datasetSeries) {
        return new Transformer() {
            public final Object transform(final Object imageId) {
                return datasetSeries.getImageState((ImageId)imageId).getTransform();
            }
        };
    }
}
