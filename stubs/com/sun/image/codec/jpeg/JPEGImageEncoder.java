/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder, which left the JDK: a small working
 * replacement written from its callers in this tree (not from the vendor's code). It writes a
 * real JPEG through javax.imageio with the quality set in the JPEGEncodeParam.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {
    private final OutputStream dest;

    JPEGImageEncoder(OutputStream dest) {
        this.dest = dest;
    }

    public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) {
            throw new IOException("No JPEG writer available");
        }
        ImageWriter writer = writers.next();
        JPEGImageWriteParam writeParam = (JPEGImageWriteParam) writer.getDefaultWriteParam();
        writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        writeParam.setCompressionQuality(param.getQuality());
        // Closing the image stream writes out what it holds but leaves the caller's OutputStream
        // open.
        ImageOutputStream out = ImageIO.createImageOutputStream(dest);
        try {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), writeParam);
        } finally {
            writer.dispose();
            out.close();
        }
        dest.flush();
    }
}
