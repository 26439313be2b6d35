/*
 * Builds an annotation for a given dataset series and image.
 */
package MelvaVo;

import SolneRix.ImageId;

public interface GraphicLayerFactory {
    Annotation createAnnotation(DatasetSeries dataset, ImageId imageId);
}
