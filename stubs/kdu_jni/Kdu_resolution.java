/*
 * Stand-in for kdu_jni.Kdu_resolution (the JPEG 2000 codec's Java binding), which no package registry serves:
 * a small working replacement written from its callers in this tree (not from the vendor's
 * code). A resolution level of a tile component: level 0 is the lowest, the component's number of wavelet levels the full size.
 */
package kdu_jni;

public class Kdu_resolution {
    private final Kdu_tile_comp component;
    private final int level;

    Kdu_resolution(Kdu_tile_comp component, int level) {
        this.component = component;
        this.level = level;
    }

    public int Which() throws KduException {
        return level;
    }

    /**
     * The size at this level: each wavelet level above it halves the full size, rounding up.
     */
    public void Get_dims(Kdu_dims dims) throws KduException {
        int shift = component.levels() - level;
        int x0 = ceilShift(component.x0(), shift);
        int y0 = ceilShift(component.y0(), shift);
        int x1 = ceilShift(component.x0() + component.width(), shift);
        int y1 = ceilShift(component.y0() + component.height(), shift);
        dims.set(x0, y0, x1 - x0, y1 - y0);
    }

    public Kdu_subband Access_subband(int band) throws KduException {
        if (band != 0 && level == 0) {
            throw Kdu_global.error("Resolution level 0 has only subband 0");
        }
        return new Kdu_subband(this);
    }

    Kdu_tile_comp component() {
        return component;
    }

    private static int ceilShift(int value, int shift) {
        return (int) ((value + (1L << shift) - 1) >> shift);
    }
}
