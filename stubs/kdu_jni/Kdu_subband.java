/*
 * Stand-in for kdu_jni.Kdu_subband (the JPEG 2000 codec's Java binding), which no package registry serves:
 * a small working replacement written from its callers in this tree (not from the vendor's
 * code). A subband of a resolution level.
 */
package kdu_jni;

public class Kdu_subband {
    private final Kdu_resolution resolution;

    Kdu_subband(Kdu_resolution resolution) {
        this.resolution = resolution;
    }

    Kdu_resolution resolution() {
        return resolution;
    }
}
