/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGEncodeParam, which left the JDK: a small working
 * replacement written from its callers in this tree (not from the vendor's code). It holds the
 * quality that JPEGImageEncoder hands to javax.imageio.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
    private float quality = 0.75f;

    JPEGEncodeParam() {
    }

    /**
     * Quality runs from 0.0 (smallest file) to 1.0 (best image). The tables that javax.imageio
     * scales for a quality are always limited to baseline (8-bit) entries, so forceBaseline
     * changes nothing here.
     */
    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = Math.max(0.0f, Math.min(1.0f, quality));
    }

    float getQuality() {
        return quality;
    }
}
