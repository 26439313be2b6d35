/*
 * Stand-in for kdu_jni.Kdu_decoder (the JPEG 2000 codec's Java binding), which no package registry serves:
 * a small working replacement written from its callers in this tree (not from the vendor's
 * code). It pulls the lines of a resolution that has only its lowest subband (no wavelet levels).
 */
package kdu_jni;

public class Kdu_decoder extends Kdu_pull_ifc {
    public Kdu_decoder(Kdu_subband subband, Kdu_sample_allocator allocator, boolean use_shorts) throws KduException {
        // Allocator and use_shorts go unused here, unlike the codec's decoder.
        super(subband.resolution());
    }
}
