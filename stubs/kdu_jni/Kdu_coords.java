/*
 * Stand-in for kdu_jni.Kdu_coords (the JPEG 2000 codec's Java binding), which no package registry serves:
 * a small working replacement written from its callers in this tree (not from the vendor's
 * code). A point or size: x and y.
 */
package kdu_jni;

public class Kdu_coords {
    private int x;
    private int y;

    public Kdu_coords() {
    }

    Kdu_coords(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int Get_x() throws KduException {
        return x;
    }

    public int Get_y() throws KduException {
        return y;
    }

    public void Set_x(int x) throws KduException {
        this.x = x;
    }

    public void Set_y(int y) throws KduException {
        this.y = y;
    }
}
