/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageDecoder, which left the JDK: a small working
 * replacement written from its callers in this tree (not from the vendor's code). It reads a
 * real JPEG through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class JPEGImageDecoder {
    private final InputStream src;

    JPEGImageDecoder(InputStream src) {
        this.src = src;
    }

    public BufferedImage decodeAsBufferedImage() throws IOException {
        // Any format ImageIO can read is accepted here, not only JPEG as in the JDK class.
        BufferedImage image = ImageIO.read(src);
        if (image == null) {
            throw new IOException("Not a JPEG image");
        }
        return image;
    }
}
