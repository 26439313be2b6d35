/*
 * Stand-in for kdu_jni.Kdu_dims (the JPEG 2000 codec's Java binding), which no package registry serves:
 * a small working replacement written from its callers in this tree (not from the vendor's
 * code). A rectangle: its position and size, each a Kdu_coords that the caller may change in place.
 */
package kdu_jni;

public class Kdu_dims {
    private final Kdu_coords pos = new Kdu_coords();
    private final Kdu_coords size = new Kdu_coords();

    public Kdu_dims() {
    }

    public Kdu_coords Access_pos() throws KduException {
        return pos;
    }

    public Kdu_coords Access_size() throws KduException {
        return size;
    }

    public boolean Equals(Kdu_dims other) throws KduException {
        return other != null && pos.Get_x() == other.pos.Get_x() && pos.Get_y() == other.pos.Get_y()
            && size.Get_x() == other.size.Get_x() && size.Get_y() == other.size.Get_y();
    }

    void set(int x, int y, int width, int height) throws KduException {
        pos.Set_x(x);
        pos.Set_y(y);
        size.Set_x(width);
        size.Set_y(height);
    }

    /** Whether other lies wholly inside this rectangle. */
    boolean contains(Kdu_dims other) throws KduException {
        return other.pos.Get_x() >= pos.Get_x() && other.pos.Get_y() >= pos.Get_y()
            && other.pos.Get_x() + other.size.Get_x() <= pos.Get_x() + size.Get_x()
            && other.pos.Get_y() + other.size.Get_y() <= pos.Get_y() + size.Get_y();
    }
}
