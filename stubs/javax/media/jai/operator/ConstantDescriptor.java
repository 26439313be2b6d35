/*
 * Stand-in for javax.media.jai.operator.ConstantDescriptor (Java Advanced Imaging), which no
 * package registry serves: a small working replacement on java.awt.image, written from its
 * callers in this tree (not from the vendor's code). It makes an image whose every pixel holds
 * the given band values.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.WritableRaster;

import javax.media.jai.PlanarImage;

/**
 * JAI's class is an instantiable operation descriptor whose create returns a RenderedOp; here it
 * is final and create gives a plain PlanarImage.
 */
public final class ConstantDescriptor {
    private ConstantDescriptor() {
    }

    /**
     * The sample type follows the class of the band values: Byte, Short, Integer, Float or
     * Double. The hints are not used by this replacement.
     */
    public static PlanarImage create(Float width, Float height, final Number[] bandValues, RenderingHints hints) {
        int w = Math.round(width.floatValue());
        int h = Math.round(height.floatValue());
        if (w < 1 || h < 1 || bandValues == null || bandValues.length == 0) {
            throw new IllegalArgumentException("A constant image needs a positive size and at least one band value");
        }
        int bands = bandValues.length;
        int[] offsets = new int[bands];
        for (int i = 0; i < bands; i++) {
            offsets[i] = i;
        }
        PixelInterleavedSampleModel model = new PixelInterleavedSampleModel(dataType(bandValues[0]), w, h, bands, w * bands, offsets);
        return new PlanarImage(model, null, 0, 0, w, h) {
            protected void computeImage(WritableRaster dest) {
                double[] pixel = new double[bandValues.length];
                for (int i = 0; i < pixel.length; i++) {
                    // Bytes are unsigned samples, so (byte) -1 stands for 255.
                    pixel[i] = bandValues[i] instanceof Byte ? (bandValues[i].byteValue() & 0xff) : bandValues[i].doubleValue();
                }
                for (int y = dest.getMinY(); y < dest.getMinY() + dest.getHeight(); y++) {
                    for (int x = dest.getMinX(); x < dest.getMinX() + dest.getWidth(); x++) {
                        dest.setPixel(x, y, pixel);
                    }
                }
            }
        };
    }

    private static int dataType(Number value) {
        if (value instanceof Byte) {
            return DataBuffer.TYPE_BYTE;
        }
        if (value instanceof Short) {
            return DataBuffer.TYPE_SHORT;
        }
        if (value instanceof Integer) {
            return DataBuffer.TYPE_INT;
        }
        if (value instanceof Float) {
            return DataBuffer.TYPE_FLOAT;
        }
        return DataBuffer.TYPE_DOUBLE;
    }
}
