/*
 * Stand-in for kdu_jni.Kdu_tile (the JPEG 2000 codec's Java binding), which no package registry
 * serves: a small working replacement written from its callers in this tree (not from the
 * vendor's code). It holds a decoded tile. The decoder behind it (jai-imageio) already undoes
 * any colour transform, so the lines it gives are the image's own components, never YCC.
 */
package kdu_jni;

import java.awt.image.Raster;

public class Kdu_tile {
    private Kdu_codestream codestream;
    private final CodestreamHeader header;
    private final Raster pixels;

    Kdu_tile(Kdu_codestream codestream, CodestreamHeader header, Raster pixels) {
        this.codestream = codestream;
        this.header = header;
        this.pixels = pixels;
    }

    /**
     * Whether the lines need turning from YCC into RGB: never, see above.
     */
    public boolean Get_ycc() throws KduException {
        check();
        // The codec reports here whether the codestream uses a colour transform.
        return false;
    }

    public Kdu_tile_comp Access_component(int index) throws KduException {
        check();
        if (index < 0 || index >= header.numComponents) {
            throw Kdu_global.error("No image component " + index);
        }
        return new Kdu_tile_comp(this, header, index);
    }

    public void Close() throws KduException {
        codestream = null;
    }

    /**
     * Row y of the component, starting at its top, as level-shifted samples: unsigned samples
     * less half their range (e.g. 12-bit 0..4095 as -2048..2047), signed ones as they are. With
     * no tile data received all samples are zero.
     */
    void readRow(int component, int y, int[] samples, int width) throws KduException {
        check();
        if (pixels == null) {
            java.util.Arrays.fill(samples, 0, width, 0);
            return;
        }
        if (y >= pixels.getHeight()) {
            throw Kdu_global.error("Pulled past the last line of the tile");
        }
        pixels.getSamples(pixels.getMinX(), pixels.getMinY() + y, width, 1, component, samples);
        if (!header.signed[component]) {
            int shift = 1 << (header.bitDepth[component] - 1);
            for (int x = 0; x < width; x++) {
                samples[x] -= shift;
            }
        }
    }

    private void check() throws KduException {
        if (codestream == null) {
            throw Kdu_global.error("Tile is closed");
        }
    }
}
