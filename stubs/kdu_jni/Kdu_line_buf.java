/*
 * Stand-in for kdu_jni.Kdu_line_buf (the JPEG 2000 codec's Java binding), which no package registry serves:
 * a small working replacement written from its callers in this tree (not from the vendor's
 * code). One line of decoded samples of one image component.
 */
package kdu_jni;

public class Kdu_line_buf {
    private Kdu_sample_allocator allocator = null;
    private int width = 0;
    private boolean reversible = false;
    private int[] samples = null;

    public Kdu_line_buf() {
    }

    /**
     * Reserves room for width samples; use_shorts asks for 16-bit samples, which this
     * replacement does not need, since it always holds ints.
     */
    public void Pre_create(Kdu_sample_allocator allocator, int width, boolean reversible, boolean use_shorts) throws KduException {
        allocator.preCreate(width);
        this.allocator = allocator;
        this.width = width;
        this.reversible = reversible;
    }

    public void Create() throws KduException {
        if (allocator == null) {
            throw Kdu_global.error("Line buffer created without Pre_create");
        }
        allocator.checkFinalized();
        // Each line takes its samples from the heap, not from the allocator as in the codec.
        samples = new int[width];
    }

    public int Get_width() throws KduException {
        return width;
    }

    /**
     * Copies num_samples samples, from first_sample_idx on, to the start of buffer.
     */
    public void Get_ints(int[] buffer, int first_sample_idx, int num_samples) throws KduException {
        if (samples == null) {
            throw Kdu_global.error("Line buffer read before it was created");
        }
        System.arraycopy(samples, first_sample_idx, buffer, 0, num_samples);
    }

    boolean isReversible() {
        return reversible;
    }

    int[] samples() throws KduException {
        if (samples == null) {
            throw Kdu_global.error("Line buffer used before it was created");
        }
        return samples;
    }
}
