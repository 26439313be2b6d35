/*
 * Stand-in for javax.media.jai.SourcelessOpImage (Java Advanced Imaging), which no package
 * registry serves: a small working replacement on java.awt.image, written from its callers in
 * this tree (not from the vendor's code). A subclass computes its pixels in computeRect.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Map;

public abstract class SourcelessOpImage extends PlanarImage {
    private static final PlanarImage[] NO_SOURCES = new PlanarImage[0];

    /**
     * The colour model comes from the layout; the configuration hints are not used by this
     * replacement.
     */
    public SourcelessOpImage(ImageLayout layout, Map config, SampleModel sampleModel, int minX, int minY, int width, int height) {
        // The layout's tile size is ignored here; JAI tiles by it.
        super(sampleModel, layout == null ? null : layout.getColorModel(), minX, minY, width, height);
    }

    protected abstract void computeRect(PlanarImage[] sources, WritableRaster dest, Rectangle destRect);

    protected void computeImage(WritableRaster dest) {
        computeRect(NO_SOURCES, dest, getBounds());
    }
}
