/*
 * Stand-in for kdu_jni.Kdu_tile_comp (the JPEG 2000 codec's Java binding), which no package
 * registry serves: a small working replacement written from its callers in this tree (not from
 * the vendor's code). One image component of an open tile.
 */
package kdu_jni;

public class Kdu_tile_comp {
    private final Kdu_tile tile;
    private final CodestreamHeader header;
    private final int index;

    Kdu_tile_comp(Kdu_tile tile, CodestreamHeader header, int index) {
        this.tile = tile;
        this.header = header;
        this.index = index;
    }

    /** Whether the component was coded with the reversible (5/3) wavelet. */
    public boolean Get_reversible() throws KduException {
        // Same for every tile here; Kakadu gives each tile's own value, which tile headers can
        // override.
        return header.reversible[index];
    }

    /** The full-size resolution level. */
    public Kdu_resolution Access_resolution() throws KduException {
        return new Kdu_resolution(this, levels());
    }

    int levels() {
        return header.levels[index];
    }

    int x0() {
        return (header.x0 + header.subsamplingX[index] - 1) / header.subsamplingX[index];
    }

    int y0() {
        return (header.y0 + header.subsamplingY[index] - 1) / header.subsamplingY[index];
    }

    int width() {
        return (header.x1 + header.subsamplingX[index] - 1) / header.subsamplingX[index] - x0();
    }

    int height() {
        return (header.y1 + header.subsamplingY[index] - 1) / header.subsamplingY[index] - y0();
    }

    void readRow(int y, int[] samples, int width) throws KduException {
        tile.readRow(index, y, samples, width);
    }
}
