/*
 * Stand-in for kdu_jni.Kdu_synthesis (the JPEG 2000 codec's Java binding), which no package registry serves:
 * a small working replacement written from its callers in this tree (not from the vendor's
 * code). It pulls the lines of a resolution made through wavelet synthesis.
 */
package kdu_jni;

public class Kdu_synthesis extends Kdu_pull_ifc {
    public Kdu_synthesis(Kdu_resolution resolution, Kdu_sample_allocator allocator, boolean use_shorts) throws KduException {
        // Allocator and use_shorts go unused here, unlike the codec's synthesis.
        super(resolution);
    }
}
