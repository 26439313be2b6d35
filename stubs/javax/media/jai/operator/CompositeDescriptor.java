/*
 * Stand-in for javax.media.jai.operator.CompositeDescriptor (Java Advanced Imaging), which no
 * package registry serves: a small working replacement on java.awt.image, written from its
 * callers in this tree (not from the vendor's code). It blends two images through the alpha of
 * the first: dest = alpha * source1 + (1 - alpha) * source2, with alpha scaled to 0..1.
 */
package javax.media.jai.operator;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.PlanarImage;

/**
 * JAI's class is an instantiable operation descriptor whose create returns a RenderedOp; here it
 * is final and create gives a plain PlanarImage.
 */
public final class CompositeDescriptor {
    /** The result has no alpha band of its own. */
    public static final String NO_DESTINATION_ALPHA = "NO_DESTINATION_ALPHA";

    private CompositeDescriptor() {
    }

    /**
     * The result covers the overlap of the two sources and has the second source's bands and
     * sample type; a one-band first source is used for every band. This replacement supports
     * only non-premultiplied alpha, no alpha for the second source and no destination alpha.
     */
    public static PlanarImage create(RenderedImage source1, RenderedImage source2, RenderedImage source1Alpha,
                                     RenderedImage source2Alpha, Boolean alphaPremultiplied, Object destAlpha,
                                     RenderingHints hints) {
        if (source2Alpha != null || Boolean.TRUE.equals(alphaPremultiplied) || destAlpha != NO_DESTINATION_ALPHA) {
            throw new IllegalArgumentException("Composite mode not supported by this replacement");
        }
        final PlanarImage first = PlanarImage.wrapRenderedImage(source1);
        final PlanarImage second = PlanarImage.wrapRenderedImage(source2);
        final PlanarImage alpha = PlanarImage.wrapRenderedImage(source1Alpha);
        Rectangle area = first.getBounds().intersection(second.getBounds());
        return new PlanarImage(second.getSampleModel(), second.getColorModel(), area.x, area.y,
                               Math.max(area.width, 1), Math.max(area.height, 1)) {
            protected void computeImage(WritableRaster dest) {
                Raster a = alpha.getData();
                Raster s1 = first.getData();
                Raster s2 = second.getData();
                double alphaMax = maxValue(a);
                int bands1 = s1.getNumBands();
                int type = dest.getDataBuffer().getDataType();
                boolean integral = type != DataBuffer.TYPE_FLOAT && type != DataBuffer.TYPE_DOUBLE;
                for (int y = dest.getMinY(); y < dest.getMinY() + dest.getHeight(); y++) {
                    for (int x = dest.getMinX(); x < dest.getMinX() + dest.getWidth(); x++) {
                        double weight = a.getSampleDouble(x, y, 0) / alphaMax;
                        for (int band = 0; band < dest.getNumBands(); band++) {
                            double value = weight * s1.getSampleDouble(x, y, Math.min(band, bands1 - 1))
                                + (1.0 - weight) * s2.getSampleDouble(x, y, band);
                            dest.setSample(x, y, band, integral ? (double) Math.round(value) : value);
                        }
                    }
                }
            }
        };
    }

    /** Full opacity: the largest value of an integer alpha sample, or 1 for floating point. */
    private static double maxValue(Raster alpha) {
        int type = alpha.getDataBuffer().getDataType();
        if (type == DataBuffer.TYPE_FLOAT || type == DataBuffer.TYPE_DOUBLE) {
            return 1.0;
        }
        return (1L << alpha.getSampleModel().getSampleSize(0)) - 1;
    }
}
