/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec, which left the JDK: a small working
 * replacement written from its callers in this tree (not from the vendor's code). The encoders
 * and decoders it makes read and write real JPEG files through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;

public class JPEGCodec {
    private JPEGCodec() {
    }

    public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
        return new JPEGImageEncoder(dest);
    }

    public static JPEGImageDecoder createJPEGDecoder(InputStream src) {
        return new JPEGImageDecoder(src);
    }

    /**
     * The default parameters for encoding the given image: quality 0.75, as ImageIO's JPEG
     * writer uses by default.
     */
    public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
        // The image is ignored here; the JDK class derived the colour encoding from it.
        return new JPEGEncodeParam();
    }
}
