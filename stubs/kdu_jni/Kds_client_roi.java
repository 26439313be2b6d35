/*
 * Stand-in for kdu_jni.Kds_client_roi (the JPEG 2000 codec's Java binding), which no package
 * registry serves: a small working replacement written from its callers in this tree (not from
 * the vendor's code). A region of interest that a client asks the image streaming server for:
 * a range of image components, a number of discarded resolution levels and a rectangle in
 * full-resolution image coordinates.
 *
 * Serialized form: seven 32-bit big-endian ints, 28 bytes: first component, number of
 * components, discarded levels, x, y, width, height.
 */
package kdu_jni;

public class Kds_client_roi {
    static final int SERIALIZED_LENGTH = 28;

    private int minComponent = 0;
    private int numComponents = 0;
    private int discardLevels = 0;
    private final Kdu_dims region = new Kdu_dims();

    public Kds_client_roi() {
    }

    public Kds_client_roi(int min_component, int num_components, int discard_levels, Kdu_dims region) throws KduException {
        minComponent = min_component;
        numComponents = num_components;
        discardLevels = discard_levels;
        this.region.set(region.Access_pos().Get_x(), region.Access_pos().Get_y(),
                        region.Access_size().Get_x(), region.Access_size().Get_y());
    }

    public int Get_min_component() throws KduException {
        return minComponent;
    }

    public int Get_num_components() throws KduException {
        return numComponents;
    }

    public int Get_discard_levels() throws KduException {
        return discardLevels;
    }

    public void Get_region(Kdu_dims dims) throws KduException {
        dims.set(region.Access_pos().Get_x(), region.Access_pos().Get_y(),
                 region.Access_size().Get_x(), region.Access_size().Get_y());
    }

    /**
     * True when this region holds all of the other: its components, at least its resolution
     * (no more discarded levels) and its rectangle.
     */
    public boolean Contains(Kds_client_roi other) throws KduException {
        return minComponent <= other.minComponent
            && minComponent + numComponents >= other.minComponent + other.numComponents
            && discardLevels <= other.discardLevels
            && region.contains(other.region);
    }

    /**
     * Writes the region at the start of buffer, whose usable length is given; returns the
     * number of bytes written, or 0 if they do not fit.
     */
    public int Serialize(byte[] buffer, int length) throws KduException {
        if (length < SERIALIZED_LENGTH || buffer.length < SERIALIZED_LENGTH) {
            return 0;
        }
        int[] values = { minComponent, numComponents, discardLevels, region.Access_pos().Get_x(), region.Access_pos().Get_y(),
                         region.Access_size().Get_x(), region.Access_size().Get_y() };
        for (int i = 0; i < values.length; i++) {
            buffer[4 * i] = (byte) (values[i] >>> 24);
            buffer[4 * i + 1] = (byte) (values[i] >>> 16);
            buffer[4 * i + 2] = (byte) (values[i] >>> 8);
            buffer[4 * i + 3] = (byte) values[i];
        }
        return SERIALIZED_LENGTH;
    }

    /**
     * Reads the region from the start of buffer; returns the number of bytes read.
     */
    public int Deserialize(byte[] buffer, int length) throws KduException {
        if (length < SERIALIZED_LENGTH) {
            throw Kdu_global.error("Region of interest data is cut short: " + length + " bytes");
        }
        minComponent = CodestreamHeader.s32(buffer, 0);
        numComponents = CodestreamHeader.s32(buffer, 4);
        discardLevels = CodestreamHeader.s32(buffer, 8);
        region.set(CodestreamHeader.s32(buffer, 12), CodestreamHeader.s32(buffer, 16),
                   CodestreamHeader.s32(buffer, 20), CodestreamHeader.s32(buffer, 24));
        return SERIALIZED_LENGTH;
    }
}
