/*
 * Encodes a synthetic RGB gradient through the com.sun JPEG codec API at a high and a low quality
 * setting. It checks that the low quality gives fewer bytes and that ImageIO reads the
 * high-quality bytes back at the right size with near-original colours. It also checks that the
 * codec's own decoder reads the low-quality bytes.
 */
package com.sun.image.codec.jpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * A JPEG written the way MelvaVo.PrintHelper.writeJpeg writes it.
 */
public class JPEGCodecTest {
    /**
     * Starts from the image's default encode parameters and overrides only the quality, so the two
     * calls differ in nothing else; the whole stream is collected in memory.
     */
    private static byte[] write(BufferedImage image, float quality) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
        JPEGEncodeParam param = JPEGCodec.getDefaultJPEGEncodeParam(image);
        param.setQuality(quality, true);
        encoder.encode(image, param);
        return out.toByteArray();
    }

    @Test
    public void aJpegWrittenThroughTheOldCodecIsReadBackByImageIO() throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                // Red is 4·x, green 5·y and blue fixed, so at (40, 30) red is 160 and green 150,
                // the values asserted below with a tolerance of 4 for lossy coding; the largest
                // values, 252 and 235, stay below 256 and never spill into the next channel.
                image.setRGB(x, y, ((x * 4) << 16) | ((y * 5) << 8) | 0x40);
            }
        }
        byte[] best = write(image, 1.0f);
        byte[] worst = write(image, 0.05f);
        // The message reports both sizes, so a failure shows how far apart they were.
        assertTrue("quality 1 gives " + best.length + " bytes, quality 0.05 " + worst.length, best.length > worst.length);

        BufferedImage read = ImageIO.read(new ByteArrayInputStream(best));
        assertEquals(64, read.getWidth());
        assertEquals(48, read.getHeight());
        int pixel = read.getRGB(40, 30);
        assertEquals(160, (pixel >> 16) & 0xff, 4);
        assertEquals(150, (pixel >> 8) & 0xff, 4);

        BufferedImage decoded = JPEGCodec.createJPEGDecoder(new ByteArrayInputStream(worst)).decodeAsBufferedImage();
        assertEquals(64, decoded.getWidth());
    }
}
