/*
 * Encodes a small 12-bit grey image losslessly as a bare JPEG 2000 codestream. The test then feeds
 * the codestream to a DataCacheContainer as the header pieces and increments a streaming client
 * would receive, and checks the decoded pixels. The pixels field, filled by encodeTwelveBitImage,
 * is the reference that copyImage results are compared with, so encoding must come first. The
 * tests cover a header split in two with tile data arriving out of order, partial data giving an
 * approximate image, and a header too short to finish the header phase.
 */
package CaltaLor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

import com.github.jaiimageio.jpeg2000.J2KImageWriteParam;
import com.github.jaiimageio.jpeg2000.impl.J2KImageWriter;
import com.github.jaiimageio.jpeg2000.impl.J2KImageWriterSpi;

/**
 * A JPEG 2000 codestream goes through the cache as the streaming client receives it: the main
 * header in pieces, then the tile data as increments (tile index, offset, length, last flag).
 */
public class DataCacheContainerTest {
    private static final int WIDTH = 40;
    private static final int HEIGHT = 24;

    private final short[] pixels = new short[WIDTH * HEIGHT];

    private byte[] encodeTwelveBitImage() throws Exception {
        ComponentColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), new int[] { 12 },
                                                            false, false, Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
        WritableRaster raster = model.createCompatibleWritableRaster(WIDTH, HEIGHT);
        for (int i = 0; i < pixels.length; i++) {
            // Each value stays within 0..4095, the 12-bit range of the model. For example, i = 45
            // lies in row 1 and gives (4365 + 31) % 4096 = 300.
            pixels[i] = (short) ((i * 97 + (i / WIDTH) * 31) % 4096);
            raster.setSample(i % WIDTH, i / WIDTH, 0, pixels[i]);
        }
        J2KImageWriter writer = new J2KImageWriter(new J2KImageWriterSpi());
        J2KImageWriteParam param = (J2KImageWriteParam) writer.getDefaultWriteParam();
        // Only the codestream is written, without a file-format wrapper, so the bytes start with
        // the main header that transferHeaders takes.
        param.setWriteCodeStreamOnly(true);
        // Lossless coding is what lets the first test expect the exact pixels back.
        param.setLossless(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
        writer.setOutput(out);
        writer.write(null, new IIOImage(new BufferedImage(model, raster, false, null), null, null), param);
        out.close();
        return bytes.toByteArray();
    }

    private static int firstTilePart(byte[] codestream) {
        int pos = 0;
        // In JPEG 2000, 0xFF 0x90 is the marker that starts a tile-part, so every byte before its
        // first occurrence belongs to the main header.
        while ((codestream[pos] & 0xff) != 0xff || (codestream[pos + 1] & 0xff) != 0x90) {
            pos++;
        }
        return pos;
    }

    /** 7-bit groups, the last byte of the number marked by its high bit. */
    private static void writeNumber(ByteArrayOutputStream out, int value) {
        int groups = 1;
        // groups counts how many 7-bit groups the value needs; a value of 0 still takes one group.
        while ((value >>> (7 * groups)) != 0) {
            groups++;
        }
        for (int i = groups - 1; i >= 0; i--) {
            // The most significant group comes first. For example, 300 needs two groups and is
            // written as 0x02, then 44 | 0x80 = 0xAC. A value of 0 becomes the single byte 0x80.
            out.write(((value >>> (7 * i)) & 0x7f) | (i == 0 ? 0x80 : 0));
        }
    }

    private static byte[] increment(byte[] codestream, int headerLength, int from, int to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fields are tile index 0, the piece's offset counted from the end of the main header,
        // and its length. A flag byte of 1 marks only a piece that reaches the end of the
        // codestream. For example, a header of 100 bytes and a piece from 200 to 300 of a 300-byte
        // stream give offset 100, length 100 and flag 1.
        writeNumber(out, 0);
        writeNumber(out, from - headerLength);
        writeNumber(out, to - from);
        out.write(to == codestream.length ? 1 : 0);
        out.write(codestream, from, to - from);
        return out.toByteArray();
    }

    private static short[] copyImage(DataCacheContainer cache) throws DataCacheException {
        final short[] image = new short[WIDTH * HEIGHT];
        cache.copyImage(new WritableImageBuffer() {
            public int size() {
                return image.length;
            }

            public void setImagePixels(short[] data, int offset, int length, int sliceIndex) {
                System.arraycopy(data, 0, image, offset, length);
            }
        }, 1, 1.0, 0.0);
        return image;
    }

    @Test
    public void headerAndIncrementPiecesDecodeToTheImagePixels() throws Exception {
        byte[] codestream = encodeTwelveBitImage();
        int header = firstTilePart(codestream);
        DataCacheContainer cache = new DataCacheContainer(null, 0, 1);
        // The header arrives in two pieces, the first 20 bytes and the rest, so the test passes
        // only if the cache joins the pieces before finishHeaderPhase.
        cache.transferHeaders(Arrays.copyOfRange(codestream, 0, 20), 20);
        cache.transferHeaders(Arrays.copyOfRange(codestream, 20, header), header - 20);
        cache.finishHeaderPhase();
        assertEquals(WIDTH, cache.getWidth());
        assertEquals(HEIGHT, cache.getHeight());
        assertEquals(1, cache.getNumberOfImageComponents());

        // The second half comes first; only data without a gap from the start is decoded.
        int middle = (header + codestream.length) / 2;
        // For example, a header of 100 bytes and a codestream of 300 bytes give middle = 200, so
        // this increment covers bytes 200..300 with offset 100.
        byte[] second = increment(codestream, header, middle, codestream.length);
        cache.transferIncrements(second, second.length);
        short[] blank = copyImage(cache);
        short[] mid = new short[pixels.length];
        // 2048 is the middle of the 12-bit range 0..4095. Every pixel is expected to hold it while
        // no decodable data is present.
        Arrays.fill(mid, (short) 2048);
        assertArrayEquals(mid, blank);

        byte[] first = increment(codestream, header, header, middle);
        cache.transferIncrements(first, first.length);
        // Once the first half fills the gap, both pieces decode together and the lossless image
        // comes back exactly.
        assertArrayEquals(pixels, copyImage(cache));
        cache.close();
    }

    @Test
    public void partOfTheDataGivesAnApproximateImage() throws Exception {
        byte[] codestream = encodeTwelveBitImage();
        int header = firstTilePart(codestream);
        DataCacheContainer cache = new DataCacheContainer(null, 0, 1);
        cache.transferHeaders(Arrays.copyOf(codestream, header), header);
        cache.finishHeaderPhase();
        // This piece holds three quarters of the tile data, starting at the header end. For
        // example, a header of 100 bytes and a codestream of 300 bytes give bytes 100..250 with
        // flag 0.
        byte[] part = increment(codestream, header, header, header + (codestream.length - header) * 3 / 4);
        cache.transferIncrements(part, part.length);
        short[] image = copyImage(cache);
        long error = 0;
        long blankError = 0;
        for (int i = 0; i < pixels.length; i++) {
            error += Math.abs(image[i] - pixels[i]);
            blankError += Math.abs(2048 - pixels[i]);
        }
        // The partial image must differ from the original, yet its total error must be under half
        // that of an image filled with 2048.
        assertTrue("error " + error + " of a partial image, " + blankError + " of a blank one", error > 0 && error < blankError / 2);
        cache.close();
    }

    @Test(expected = DataCacheException.class)
    public void anIncompleteHeaderCannotFinishTheHeaderPhase() throws Exception {
        byte[] codestream = encodeTwelveBitImage();
        DataCacheContainer cache = new DataCacheContainer(null, 0, 1);
        // Only the first 30 bytes of the codestream are given as header, and finishHeaderPhase is
        // expected to throw DataCacheException on them.
        cache.transferHeaders(Arrays.copyOf(codestream, 30), 30);
        cache.finishHeaderPhase();
    }
}
