/*
 * Builds a JAI image with no source images that shows an ImageSlice at reduced resolution, reading
 * each output pixel from full-resolution coordinates that are multiples of the undersampling
 * factor. The create method sets up a 16-bit unsigned, pixel-interleaved layout with one band per
 * slice. JAI then calls computeRect for each requested rectangle. That method reads each row
 * through the FrameBuffer while holding its lock and writes it straight into the raster's short
 * array. Any area outside the reduced source bounds is filled with zeros.
 */
package MelvaVo;

import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferUShort;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.SourcelessOpImage;

/**
 * An image read with undersampling
 */
public final class SubsampledImage extends SourcelessOpImage
{
    public static SubsampledImage create(ImageSlice source, FrameBuffer reader, boolean autoMap, int undersampleFactor)
    {
        // Zero or a negative factor is rejected before any division below can use it.
        if (undersampleFactor < 1) throw new IllegalArgumentException("Undersampling factor should be >= 1, but was " + undersampleFactor);
        // note: dimensions of target images is smaller than the source
        int width = Math.max(source.getWidth() / undersampleFactor, 1);
        // Integer division drops leftover pixels, and the size never goes below 1: a 1000x7 slice
        // with factor 3 gives 333x2, and with factor 10 gives 100x1.
        int height = Math.max(source.getHeight() / undersampleFactor, 1);

        // set up the sample model
        int slots = source.getSliceCount();
        // Every pixel stores all slices next to each other, so one row holds width * slots
        // samples.
        int scanlineStride = width * slots;
        final int[] bitsPerSample = new int[slots];
        final int[] bandOffsets = new int[slots];
        for (int band = 0; band < slots; band++) {
            bitsPerSample[band] = 16;
            bandOffsets[band] = band;
        }
        int dataType = DataBuffer.TYPE_USHORT;
        // A single slice is shown as gray, and any other slice count uses the linear RGB color
        // space.
        int colorSpaceID = slots == 1 ? ColorSpace.CS_GRAY : ColorSpace.CS_LINEAR_RGB;
        ColorSpace colorSpace = ColorSpace.getInstance(colorSpaceID);
        ComponentColorModel colorModel = new ComponentColorModel(colorSpace, bitsPerSample, false, false, Transparency.OPAQUE, dataType);
        PixelInterleavedSampleModel sampleModel = new PixelInterleavedSampleModel(dataType, width, height, slots, scanlineStride, bandOffsets);
        ImageLayout layout = new ImageLayout();
        layout.setColorModel(colorModel);
        return new SubsampledImage(layout, JAI.getDefaultInstance().getRenderingHints(), sampleModel, source, reader, autoMap, undersampleFactor);
    }

    private final ImageSlice source;
    private final FrameBuffer reader;
    /**
     * Only passed to reader.readPixels when the factor is 1.
     */
    private final boolean channelIndex;
    private final int undersampleFactor;

    private SubsampledImage(
        final ImageLayout layout,
        final Map config,
        final SampleModel sampleModel,
        ImageSlice source,
        FrameBuffer reader,
        boolean channelIndex,
        int undersampleFactor)
    {
        // The image starts at 0,0 and has the reduced size stored in the sample model.
        super(layout, config, sampleModel, 0, 0, sampleModel.getWidth(), sampleModel.getHeight());
        this.source = source;
        this.reader = reader;
        this.channelIndex = channelIndex;
        this.undersampleFactor = undersampleFactor;
    }

    public final void computeRect(PlanarImage[] sources, WritableRaster dest, Rectangle destRect)
    {
        // bounds of the requested destination rectangle
        int destX1 = (int)Math.round(destRect.getMinX());
        int destX2 = (int)Math.round(destRect.getMaxX() - 1);
        int destY1 = (int)Math.round(destRect.getMinY());
        int destY2 = (int)Math.round(destRect.getMaxY() - 1);
        // An empty rectangle writes nothing.
        if (destX2 < destX1 || destY2 < destY1) return;

        int sliceCount = source.getSliceCount();

        // These match the width and height computed in create, so the clamps below keep reads
        // inside the reduced image.
        int sourceWidth = source.getWidth() / undersampleFactor;
        int sourceHeight = source.getHeight() / undersampleFactor;

        int sourceX1 = clamp(destX1, 0, sourceWidth);
        // Example: with a reduced width of 333 and a rectangle spanning columns 330 to 339,
        // sourceX2 becomes 332, readWidth is 3, and the 7 columns from 333 to 339 are padded with
        // zeros.
        int sourceX2 = clamp(destX2, -1, sourceWidth - 1);
        int sourceY1 = clamp(destY1, 0, sourceHeight);
        int sourceY2 = clamp(destY2, -1, sourceHeight - 1);

        // how many pixels do we actually have to read (if any)
        int readWidth = sourceX2 - sourceX1 + 1;
        int filledPixelCount = (destX2 - destX1 + 1);
        // read buffer: pixel values for one row only
        short[] sourcePixels = new short[filledPixelCount * sliceCount];
        // Holds one row of zero samples used for padding, and it is the same length as the read
        // buffer.
        short[] filledPixels = new short[sourcePixels.length];
        // fill with zeros to save effort later...
        zeroFill(filledPixels);

        // full (not undersampled) width of the source, used to locate rows
        int fullWidth = source.getWidth();

        // This scratch array is only allocated when subsampling, because the factor-1 path reads
        // rows directly.
        int[] indices = undersampleFactor == 1 ? null : new int[sourcePixels.length];

        Object imageLock = null;
        try {
            // The lock is held for the whole rectangle and is released in the finally block, even
            // if a read throws.
            imageLock = reader.acquireLock();

            // iterate over the target rectangle and copy it into the destination one
            for (int destY = destY1; destY <= destY2; destY++) {
                // Rows outside the reduced height, or rectangles with no readable columns, get a
                // full row of zeros instead.
                if (destY >= sourceY1 && destY <= sourceY2 && readWidth > 0) {
                    // get the image slice
                    int sourceOffsetX1 = (undersampleFactor * destX1) + (undersampleFactor * (sourceX1 - destX1));
                    // This is a pixel index into the full-resolution slice: row destY*factor,
                    // column sourceX1*factor. With factor 2, width 1000, destY 5 and sourceX1 10,
                    // it gives 10020, which is row 10, column 20.
                    int sourceStartPixel = (destY * fullWidth * undersampleFactor) + sourceOffsetX1;

                    // read one row
                    if (undersampleFactor == 1) {
                        // Offset and length are given in samples, so both are scaled by the slice
                        // count.
                        reader.readPixels(channelIndex, sourcePixels, sourceStartPixel * sliceCount, readWidth * sliceCount);
                    } else {
                        reader.copyPixelsToShortWithBuffer(sourceStartPixel, undersampleFactor, sourcePixels, 0, 1, readWidth, sliceCount, indices);
                    }

                    // write output
                    writeRow(dest, sourceX1, destY, readWidth, sourcePixels);

                    // are we left with anything else on the left or right sides?
                    if (sourceX1 > destX1) {
                        writeRow(dest, destX1, destY, sourceX1 - destX1, filledPixels);
                    }
                    if (sourceX2 < destX2) {
                        writeRow(dest, sourceX2 + 1, destY, destX2 - sourceX2, filledPixels);
                    }
                } else {
                    // just write destWidth of nothing
                    writeRow(dest, destX1, destY, filledPixelCount, filledPixels);
                }
            }
        } finally {
            reader.releaseLock(imageLock);
        }
    }

    // writes an output strip
    private static void writeRow(WritableRaster dest, int destX, int destY, int destWidth, short[] source)
    {
        final PixelInterleavedSampleModel sampleModel = (PixelInterleavedSampleModel)dest.getSampleModel();
        // Raster coordinates are shifted by the sample-model translation, then turned into a
        // sample offset in the shared data array.
        int destOffset = ((destX - dest.getSampleModelTranslateX()) * sampleModel.getPixelStride()) + (destY - dest.getSampleModelTranslateY()) * sampleModel.getScanlineStride();
        // Copies destWidth * pixelStride samples from the start of the source array, so the array
        // must be at least that long.
        System.arraycopy(source, 0, ((DataBufferUShort)dest.getDataBuffer()).getData(), destOffset, destWidth * sampleModel.getPixelStride());
    }

    private static int clamp(int value, int min, int max)
    {
        // Assumes min <= max, and min wins if they cross.
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    private static void zeroFill(short[] array)
    {
        for (int i = 0; i < array.length; i++) array[i] = 0;
    }
}
