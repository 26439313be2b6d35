/*
 * Warps an image with a JAI "affine" operation, using the source's screen transform scaled by the
 * source's integer scale, and picks nearest-neighbour interpolation when fastInterpolation is set
 * and bicubic otherwise.
 */
package MelvaVo;

import java.awt.geom.AffineTransform;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

/**
 * Applies the source's affine transform, scaled by the source's scale, to an image
 */
public final class AffineTransformOperation extends ImageLayer {
    private final ImageSource source;

    public AffineTransformOperation(ImageSource source) {
        this.source = source;
    }

    public final PlanarImage processImage(PlanarImage image) {
        AffineTransform transform = source.getScreenTransform();
        int scale_ = source.getScale();
        if (scale_ != 1) {
            // Scaling a copy leaves the transform object from the source unchanged. With scale 2,
            // a pixel at (10,5) maps to (20,10) before the screen transform applies.
            transform = new AffineTransform(transform);
            transform.scale(scale_, scale_);
        }
        Interpolation interpolation_ = Interpolation.getInstance(fastInterpolation ? Interpolation.INTERP_NEAREST : Interpolation.INTERP_BICUBIC);
        ParameterBlock args_ = new ParameterBlock();
        args_.addSource(image);
        args_.add(transform);
        args_.add(interpolation_);
        return JAI.create("affine", args_);
    }

    public final boolean needsRecompute() {
        return false;
    }

    public final void invalidateState() {
    }

    public final void clearImage() {
        super.clearImage();
    }
}
