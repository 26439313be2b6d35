/*
 * Stand-in for javax.media.jai.LookupTableJAI (Java Advanced Imaging), which no package registry
 * serves: a small working replacement written from its callers in this tree (not from the
 * vendor's code). A table of bytes indexed by sample value; the array is used as given, so
 * later changes to it show in later look-ups.
 */
package javax.media.jai;

import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * This stub is final, unlike JAI's LookupTableJAI, which ColorCube extends.
 */
public final class LookupTableJAI {
    private final byte[] data;

    public LookupTableJAI(byte[] data) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("Lookup table data must not be empty");
        }
        this.data = data;
    }

    /**
     * Each band of source passes through the table into the same band of dest; sample values
     * beyond the table's ends take its first or last entry.
     */
    void lookup(Raster source, WritableRaster dest) {
        int width = dest.getWidth();
        int x = dest.getMinX();
        int[] samples = new int[width];
        for (int y = dest.getMinY(); y < dest.getMinY() + dest.getHeight(); y++) {
            for (int band = 0; band < dest.getNumBands(); band++) {
                source.getSamples(x, y, width, 1, band, samples);
                for (int i = 0; i < width; i++) {
                    int index = samples[i] < 0 ? 0 : (samples[i] >= data.length ? data.length - 1 : samples[i]);
                    samples[i] = data[index] & 0xff;
                }
                dest.setSamples(x, y, width, 1, band, samples);
            }
        }
    }
}
