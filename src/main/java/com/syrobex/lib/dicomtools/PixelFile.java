package com.syrobex.lib.dicomtools;

import DataStructures.Arrays;

import LandeNor.DebugManager;

import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;
import com.syrobex.lib.imaging.ArraySampleBuffer;
import com.syrobex.lib.imaging.SampleSink;
import com.syrobex.lib.imaging.SampleSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Representation of a pixel file for a Dicom image.
 *
 *
 */
public class PixelFile {
    @SuppressWarnings("unused")
    static String mId = "$Id: PixelFile.java,v 1.9.12.4 2007/09/26 20:43:24 devuser Exp $";

    private static final int BYTE_MASK = 0xff;
    private static final int SHORT_MASK = 0xffff;
    private static final int BYTE_SHIFT = 8;
    private static final int IO_WRITE_BUFFER_SIZE = 256 * 1024; // 256K
    private static final int IO_READ_BUFFER_SIZE = 8 * 1024; // 8K

    private final File mFilename;
    private long mPixelDataOffset = -1;
    private final int mSamplesPerPixel;
    private final long mNumberOfPixels;
    private final int mBytesPerSample;
    private final int mBitsStored;
    private final boolean mSigned;
    private final boolean mColourByPixel;
    private final long mImageSize; // bytes per image
    private final int mNumberOfFrames;

    private boolean mSwapPixels = false;
    private final boolean mLittleEndian;

    private int mWriteBufferSize = IO_WRITE_BUFFER_SIZE; // bytes
    private int mReadBufferSize = IO_READ_BUFFER_SIZE; // bytes
    private boolean mMustExtendFile = false;
    private boolean mPixelMaskingEnabled = false;

    /**
     * Create and initialize a new PixelFile object.
     *
     * @param samplesPerPixel number of samples per pixel (such as 3 for RGB
     * format)
     * @param numberOfPixels number of pixels in the image
     * @param bytesPerSample bytes per sample (1 or 2)
     * @param bitsStored number of significant bits in each sample
     * @param signed true if the pixel values are signed
     * @param filename absolute name pointing to the pixel data file
     * @param colourByPixel samples in conventional DICOM pixel order
     * @param numberOfFrames number of frames in the file
     * @param littleEndian true if the file's pixel data is little-endian
     * @throws IllegalArgumentException if an attempt is made to create a pixel
     * file where the number of bytes per sample is not 1 or 2.
     */
    public PixelFile(File filename,
                     int samplesPerPixel,
                     long numberOfPixels,
                     int bytesPerSample,
                     int bitsStored,
                     boolean signed,
                     boolean colourByPixel,
                     int numberOfFrames,
                     boolean littleEndian) {
        mFilename = filename;
        mSamplesPerPixel = samplesPerPixel;
        mNumberOfPixels = numberOfPixels;
        mBytesPerSample = bytesPerSample;
        mBitsStored = bitsStored;
        mSigned = signed;
        mColourByPixel = colourByPixel;
        // The product is computed in long because numberOfPixels is long, so for example 3 x 512 x
        // 512 x 2 gives 1572864 bytes per frame without int overflow.
        mImageSize = samplesPerPixel * numberOfPixels * bytesPerSample;
        mNumberOfFrames = numberOfFrames;
        mLittleEndian = littleEndian;

        // The check runs after every field is assigned, so an invalid sample size still fails
        // before any read or write can use the object.
        if (mBytesPerSample != 1 && mBytesPerSample != 2) {
            throw new IllegalArgumentException("Bytes-per-sample must be 1 or 2, not: " + mBytesPerSample);
        }

    }

    /**
     * Get a human-readable description of this PixelFile
     *
     * @return a human-readable description of this PixelFile
     */
    @Override
    public String toString() {
        return mFilename + " " + (mSigned ? "signed" : "unsigned") + " " + mBitsStored + "-bit" + ", "
                + mBytesPerSample + " bytes/sample" + ", " + mImageSize + " bytes/frame" + ", " + mNumberOfFrames
                + " frames";
    }

    /**
     * Set the size of this pixel file's read buffer. The default size is<BR>
     * <CODE>{@value PixelFile#IO_READ_BUFFER_SIZE}</CODE><BR>
     *
     * @param readBufferSize buffer size in bytes
     */
    public void setReadBufferSize(int readBufferSize) {
        mReadBufferSize = readBufferSize;
    }

    /**
     * Set the size of this pixel file's write buffer. The default size is<BR>
     * <CODE>{@value PixelFile#IO_WRITE_BUFFER_SIZE}</CODE><BR>
     *
     * @param writeBufferSize buffer size in bytes
     */
    public void setWriteBufferSize(int writeBufferSize) {
        mWriteBufferSize = writeBufferSize;
    }

    /**
     * Specify the offset to pixel data within the file. This must be a value >=
     * 0. This value must be set before reading or writing pixel data.
     *
     * @param pixelDataOffset pixel data offset, in bytes from the beginning of
     * the file
     * @throws IllegalArgumentException if pixelDataOffset is < 0
     */
    public void setPixelDataOffset(long pixelDataOffset) {
        if (pixelDataOffset >= 0) {
            mPixelDataOffset = pixelDataOffset;
        } else {
            throw new IllegalArgumentException("pixel data offset must be >= 0");
        }
    }

    /**
     * Get the pixel data offset. This is -1 if has not yet been set.
     *
     * @return the pixel data offset in bytes
     */
    long getPixelDataOffset() {
        return mPixelDataOffset;
    }

    /**
     * Get the image size. Image size is the number of samples x bytes/sample.
     *
     * @return the image size in bytes
     */
    public long getImageSize() {
        return mImageSize;
    }

    /**
     * Gets the number of samples per pixel (usually either 1 = greyscale or 3 =
     * RGB).
     *
     * @return Number of samples per pixel
     */
    public int getSamplesPerPixel() {
        return mSamplesPerPixel;
    }

    /**
     * Gets the number of samples in this pixel file (the same as the <CODE>{
     * @link com.syrobex.lib.imaging.SampleSource#numSamples()}</CODE> for a
     * whole frame.)
     *
     * @return The number of samples
     */
    public long getNumberOfSamples() {
        return mNumberOfPixels * mSamplesPerPixel;
    }

    /**
     * Get the byte offset of a frame within the file. The offset of frame 0 is
     * equal to the pixel data offset. Subsequent frames are that far beyond
     * frame 0.
     *
     * @param frameIndex frame index, in the range {0, numberOfFrames - 1}
     * @return the frame's byte offset
     */
    private long getFrameOffset(int frameIndex) {
        // Frames are packed back to back with no gap, so frame 2 of a file with offset 1000 and
        // 500-byte frames starts at 1000 + 500 * 2 = 2000.
        return mPixelDataOffset + mImageSize * frameIndex;
    }

    /**
     * Get the number of bytes required to store this file's pixel data
     *
     * @return the amount of pixel data in bytes (size of the entire file - the
     * pixel data offset)
     */
    long getPixelDataLength() {
        // The total is padded to an even length, so 3 frames of 5 bytes occupy 16 bytes rather
        // than 15.
        long size = mImageSize * mNumberOfFrames;
        if (size % 2 == 1) {
            size++; // add a padding byte
        }
        return size;
    }

    /**
     * Check if the pixel data in this media file is represented in
     * little-endian format.
     *
     * @return true if the pixel data in this media file is little-endian
     */
    public boolean isLittleEndian() {
        return mLittleEndian;
    }

    /**
     * Gets the number of frames in this pixel file.
     *
     * @return Number of frames
     */
    public int getNumberOfFrames() {
        return mNumberOfFrames;
    }

    /**
     * Check if this pixel file contains signed pixel values.
     *
     * @return true if the pixel data is signed, false if the pixel data is not
     * signed
     */
    public boolean isSigned() {
        return mSigned;
    }

    /**
     * Set this PixelFile's swap pixels option.
     *
     * @param swapPixels if true, then subsequent reads from the file swap each
     * pair of adjacent samples, and writes to the file are refused.
     */
    public void setSwapPixels(boolean swapPixels) {
        mSwapPixels = swapPixels;
    }

    /**
     * Get the number of bytes per sample. This value is either 1 or 2.
     *
     * @return the number of bytes per sample
     */
    public int getBytesPerSample() {
        return mBytesPerSample;
    }

    /**
     * Specify if the associated pixel data file should be extended to a size
     * needed to contain the pixel data. When this property is set to true the
     * file is grown on close to accommodate all pixel data.
     *
     * @param mustExtendFile true if pixel data file should be extended
     */
    public void setExtendOnClose(boolean mustExtendFile) {
        mMustExtendFile = mustExtendFile;
    }

    /**
     * Close this pixel file. If extend-on-close is set, this extends the file
     * so it can contain all its pixel data.
     *
     * @throws IOException if fails to close/extend the pixel file
     */
    public void close() throws IOException {
        // The flag is cleared only after extendFile succeeds, so a failed extension is attempted
        // again on the next close.
        if (mMustExtendFile) {
            extendFile(); // throws IOException; do not catch should propagate to outer-exception handler
            mMustExtendFile = false;
        }
    }

    /**
     * Ensure this file has a length that matches the size of its pixel data.
     * The pixel data offset must be set before calling this method. This
     * doesn't write out the pixel data; it simply ensures that the file is big
     * enough to contain the pixel data that might later be written to it. If
     * the file needs to be extended, then we write a zero-byte here.
     *
     * @return true if this method grew the file's size
     * @throws IOException if the file could not be extended
     */
    boolean extendFile() throws IOException {
        final long pixelDataLength = getPixelDataLength();
        final long requiredLength = getPixelDataOffset() + pixelDataLength;

        // A file that is already long enough is left untouched, so extending never truncates or
        // overwrites existing pixel data.
        if (mFilename.length() >= requiredLength) {
            return false; // file is already big enough
        }

        // Extend the file with a zero byte at the end of the file
        final RandomAccessFile raf = new RandomAccessFile(mFilename, "rw");
        try {
            // Writing one byte at the last required position makes the file grow to exactly
            // requiredLength; the gap is not written byte by byte.
            raf.seek(requiredLength - 1);
            raf.write(0);
        } finally {
            raf.close();
        }

        return true;
    }

    /**
     * Write an entire image. This converts an image from a SampleSource into
     * Little Endian, Big Endian, or Raw format for storage in the PixelFile.
     * The order of samples in the source is assumed to be the
     * same as the order in DICOM pixel data.
     *
     * @param frameIndex frame index, in the range {0, mNumberOfFrames - 1}
     * @param source source for the image data to write
     * @param grayscaleOffset Offset to apply to pixel value prior to writing on
     * to stream.
     * @throws IOException if the data could not be written to disk
     * @throws IllegalArgumentException if frame index is out of range
     * @throws IllegalStateException if the pixel data offset has not been set,
     * the number of samples in the source does not match this object's image
     * size, the pixel file is in colour-by-plane mode or pixel swapping is set
     */
    public void writeImage(int frameIndex, SampleSource source, int grayscaleOffset) throws IOException {
        writeImage(frameIndex, source, grayscaleOffset, PixelFileMetrics.NULL_METRICS);
    }

    /**
     * Write an entire image. This converts an image from a SampleSource into
     * Little Endian, Big Endian, or Raw format for storage in the PixelFile.
     * The order of samples in the source is assumed to be the
     * same as the order in DICOM pixel data. If writing fails, the file is deleted.
     *
     * @param frameIndex frame index, in the range {0, mNumberOfFrames - 1}
     * @param source source for the image data to write
     * @param metrics Metrics accumulator for writing the image to a file. Must
     * not be {@code null}.
     * @param grayscaleOffset Offset to apply to pixel value prior to writing on
     * to stream.
     * @throws IOException if the data could not be written to disk
     * @throws IllegalArgumentException if frame index is out of range
     * @throws IllegalStateException if the pixel data offset has not been set,
     * the number of samples in the source does not match this object's image
     * size, the pixel file is in colour-by-plane mode or pixel swapping is set
     */
    public void writeImage(int frameIndex, SampleSource source, int grayscaleOffset, PixelFileMetrics metrics)
            throws IOException {
        RandomAccessFile file = null;
        // This stays true until the whole frame and any padding byte have been written, so any
        // exception, including a failed argument check, deletes the file in the finally block.
        boolean clobberFileOnError = true;
        try {

            metrics.writeImageStarted();
            checkPixelDataOffset();
            checkImageSize(source.numSamples());
            checkFrameIndex(frameIndex);

            // Only colour-by-pixel output without pixel swapping is supported; both other cases
            // are rejected before the file is opened.
            if (mColourByPixel) {
                if (mSwapPixels) {
                    throw new IllegalStateException(
                            "sorry, I don't swap pixels on " + "output (big-endian, 8-bit, OW pixel data)");
                }
            } else {
                throw new IllegalStateException(
                        "Writing in colour-by-plane format not implemented yet");
            }

            file = new RandomAccessFile(mFilename, "rw");
            file.seek(getFrameOffset(frameIndex));
            // The short buffer holds half as many samples as the byte buffer has bytes, so even
            // with 2 bytes per sample a converted block always fits in baos.
            final short[] sArray = new short[mWriteBufferSize / 2];
            final byte[] baos = new byte[mWriteBufferSize];

            // Sequentially read a block of samples from the sample source, convert them into
            // the file's byte format, and write them out to disk.
            int nSamplesInBuffer;
            for (int samplePos = 0; samplePos < source.numSamples(); samplePos += nSamplesInBuffer) {
                // The last block may be shorter than the buffer, for example 1000 samples with a
                // 600-sample buffer gives blocks of 600 and 400.
                nSamplesInBuffer = Math.min(source.numSamples() - samplePos, sArray.length);
                source.getSamples(sArray, samplePos, nSamplesInBuffer);

                // Convert all the samples (pixels) into byte format
                final int byteCount = serializePixels(sArray, baos, nSamplesInBuffer, grayscaleOffset);

                writeBufferToFile(file, baos, 0, byteCount, metrics);
            }

            // If this is the last frame in the file, then check if I need to write a padding byte.
            // The file then has its full length and need not be extended on close.
            if (frameIndex == mNumberOfFrames - 1) {
                // The padding byte is written only when the last frame is written, so the file
                // reaches the even length from getPixelDataLength.
                if (mImageSize * mNumberOfFrames % 2 == 1) {
                    writeBufferToFile(file,  new byte[] {0}, 0, 1, PixelFileMetrics.NULL_METRICS);
                }
                // Writing the last frame already gives the file its full length, so
                // extend-on-close is no longer needed.
                mMustExtendFile = false;
            }
            clobberFileOnError = false;

        } finally {

            // The metrics call and file close run before the delete, so the file handle is
            // released before deletion is attempted.
            metrics.writeImageFinished();

            if (file != null) {
                file.close();
            }
            if (clobberFileOnError) {
                DebugManager.getDefault().printWarning(
                        "Caught exception while writing file " + mFilename + ". Deleting file.");
                mFilename.delete();
            }
        }
    }

    void writeBufferToFile(RandomAccessFile file, byte[] baos, int offset, int byteCount, PixelFileMetrics metrics) throws IOException {
        try {
            metrics.writeIOStarted();
            file.write(baos, offset, byteCount);
            metrics.addDataWritten(byteCount);
        } finally {
            metrics.writeIOFinished();
        }
    }

    /**
     * Read an entire image. This converts an image from Little Endian, Big
     * Endian, or Raw format, and stores the image's samples in a SampleSink.
     * When the samplesPerPixel is greater than 1, and colourByPixel is
     * false, the samples are read into an internal buffer and rearranged
     * before they are passed to the SampleSink.
     *
     * @param frameIndex frame index, in the range [0, mNumberOfFrames - 1]
     * @param sink sample destination for the image data
     * @param grayscaleOffset Offset to add to each pixel value after reading.
     * @throws IOException if the data could not be read, or if a frame has not
     * yet been written
     * @throws IllegalArgumentException if frame index is out of range
     * @throws IllegalStateException if the pixel data offset has not been set
     * or the number of samples in the sink does not equal this object's image size
     */
    public void readImage(int frameIndex, SampleSink sink, int grayscaleOffset) throws IOException {
        readImage(frameIndex, sink, grayscaleOffset, PixelFileMetrics.NULL_METRICS);
    }

    /**
     * Read an entire image. This converts an image from Little Endian, Big Endian, or Raw format, and stores the
     * image's samples in a SampleSink. When the samplesPerPixel is greater than 1, and colourByPixel is false, the
     * samples are read into an internal buffer and rearranged before they are passed to the SampleSink.
     *
     * @param frameIndex frame index, in the range [0, mNumberOfFrames - 1]
     * @param sink sample destination for the image data
     * @param metrics Metrics accumulator for reading the image from a file. Must not be {@code null}.
     * @param grayscaleOffset Offset to add to each pixel value after reading.
     * @throws IOException if the data could not be read, or if a frame has not yet been
     *             written
     * @throws IllegalArgumentException if frame index is out of range
     * @throws IllegalStateException if the pixel data offset has not been set or the number of samples in the
     *             sink does not equal this object's image size
     */
    public void readImage(int frameIndex, SampleSink sink, int grayscaleOffset, PixelFileMetrics metrics) throws IOException {
        try {
            metrics.readImageStarted();
            checkPixelDataOffset();
            checkImageSize(sink.numSamples());
            checkFrameIndex(frameIndex);

            final long frameOffset = getFrameOffset(frameIndex);
            // A frame that lies beyond the current file length is reported as not yet written
            // instead of letting readFully fail partway through.
            if (frameOffset + mImageSize > mFilename.length()) {
                throw new IOException(mFilename + ": Cannot read frame " + frameIndex
                        + ": it has not been written yet");
            }

            // Planar multi-sample data is read whole into a temporary buffer first, because
            // interleaving needs every plane present.
            final boolean mustRearrangePlanes = mSamplesPerPixel > 1 && !mColourByPixel;

            // If necessary, redirect images samples to a temporary buffer.
            final SampleSink dest = mustRearrangePlanes ? new ArraySampleBuffer(new short[sink.numSamples()]) : sink;

            RandomAccessFile file = null;
            try {
                file = new RandomAccessFile(mFilename, "r");
                file.seek(frameOffset);

                final short[] sArray = new short[mReadBufferSize / 2];
                final byte[] baos = new byte[mReadBufferSize];
                int nSamplesInBuffer;

                // Read and deserialize the pixel file, passing the samples to the sink
                for (int samplePos = 0; samplePos < dest.numSamples(); samplePos += nSamplesInBuffer) {
                    nSamplesInBuffer = Math.min(dest.numSamples() - samplePos, sArray.length);
                    // Each block reads exactly the bytes for its samples, so the file position
                    // advances in step with samplePos.
                    readBufferFromFile(file, baos, nSamplesInBuffer * mBytesPerSample, metrics);
                    deserializePixels(baos, sArray, nSamplesInBuffer, grayscaleOffset);
                    dest.putSamples(sArray, samplePos, nSamplesInBuffer);
                }

            } finally {
                if (file != null) {
                    file.close();
                }
            }
            if (mustRearrangePlanes) {
                rearrangePlanes(((ArraySampleBuffer) dest).getSampleBuffer(), sink);
            }
        } finally {
            metrics.readImageFinished();
        }
    }

    private void readBufferFromFile(RandomAccessFile file, byte[] baos, int bytesToRead, PixelFileMetrics metrics)
            throws IOException {
        try {
            metrics.readIOStarted();
            file.readFully(baos, 0, bytesToRead);
            metrics.addDataRead(bytesToRead);
        } finally {
            metrics.readIOFinished();
        }
    }

    /**
     * Reorder the samples of an image that is stored plane by plane, so that
     * the samples of each pixel lie next to each other, and pass the result to
     * a sample sink.
     *
     * @param planeBuffer the samples as read from the file
     * @param sampleSink the destination of the reordered samples
     */
    private void rearrangePlanes(short[] planeBuffer, SampleSink sampleSink) {
        // The buffer must hold exactly one full frame of samples; a partial buffer cannot be split
        // into planes.
        if (planeBuffer.length != mNumberOfPixels * mSamplesPerPixel) {
            throw new IllegalArgumentException("Expected source array of length "
                    + (mNumberOfPixels * mSamplesPerPixel) + ", but source length is " + planeBuffer.length);
        }
        // Plane offsets are computed in int, so the pixel count must fit below Integer.MAX_VALUE.
        if (mNumberOfPixels >= Integer.MAX_VALUE) {
            throw new IllegalStateException("Image has " + mNumberOfPixels + " pixels, but I can handle only "
                    + Integer.MAX_VALUE);
        }
        final int pixelsPerPlan = (int) mNumberOfPixels;
        final short[] newArray = new short[planeBuffer.length];
        // Plane p holds sample p of every pixel; it is copied to positions p, p + samplesPerPixel,
        // and so on. For RGB, R0 R1 G0 G1 B0 B1 becomes R0 G0 B0 R1 G1 B1.
        for (int plane = 0; plane < mSamplesPerPixel; plane++) {
            Arrays.copyTuples(planeBuffer, plane * pixelsPerPlan, // source information
                    1, newArray, plane, // destination information
                    mSamplesPerPixel, pixelsPerPlan, 1); // I want to copy this many tuples of size 1
        }
        sampleSink.putSamples(newArray, 0, newArray.length);
    }

    /**
     * Check that the pixel data offset has been set.
     * @throws IllegalStateException if the offset has not been set
     */
    void checkPixelDataOffset() {
        if (getPixelDataOffset() < 0) {
            throw new IllegalStateException("Pixel data offset has not been set");
        }
    }

    /**
     * Validate that a user-provided sample source is exactly big-enough to fill
     * an image.
     * @param samples the number of samples, which must <I>exactly</I> match the
     * number of samples needed to fill one image
     */
    private void checkImageSize(int samples) {
        // The size is compared in bytes, so a source with 262144 samples matches a
        // 2-byte-per-sample image only if mImageSize is 524288.
        if (samples * mBytesPerSample != mImageSize) {
            throw new IllegalStateException("Image size in file " + mFilename + " (" + mImageSize
                    + " bytes) does not match size of SampleSource" + " (" + samples + " samples x "
                    + mBytesPerSample + " bytes)");
        }
    }

    /**
     * Check if a frame index is within range, and throw an
     * IllegalArgumentException if it is not.
     *
     * @param frameIndex The frame index
     */
    private void checkFrameIndex(int frameIndex) {
        if (frameIndex < 0 || frameIndex >= mNumberOfFrames) {
            throw new IllegalArgumentException(mFilename + ": Bad frame index: " + frameIndex + " (maximum: "
                    + (mNumberOfFrames - 1) + ")");
        }
    }

    /**
     * Convert samples into bytes in this file's byte order, after subtracting
     * the grayscale offset and clamping each value to the sample range.
     *
     * @param srcArray - pixel samples to convert
     * @param baos - correctly formatted byte stream (based on isLittleEndian, bytesPerSample)
     * @param nSamples - number of samples to convert
     * @param grayscaleOffset Offset to apply to pixel value prior to write on toStream.
     *
     * @return the number of bytes written to baos
     */
    private int serializePixels(short[] srcArray, byte[] baos, int nSamples, int grayscaleOffset) {

        int imageMin;
        int imageMax;

        int baosIndex = 0;

        // The clamping range depends only on sample width and signedness, not on bitsStored.
        if (mBytesPerSample > 1) {
            if (mSigned) {
                imageMin = Short.MIN_VALUE;
                imageMax = Short.MAX_VALUE;
            } else {
                imageMin = 0;
                imageMax = 65535;
            }
        } else {
            if (mSigned) {
                imageMin = Byte.MIN_VALUE;
                imageMax = Byte.MAX_VALUE;
            } else {
                imageMin = 0;
                imageMax = 255;
            }
        }

        for (int s = 0; s < nSamples; s++) {
            // For unsigned data the sample is read as an unsigned 16-bit value, so a stored -1
            // becomes 65535 before the offset is subtracted; signed data keeps its sign.
            int curPixel = mSigned ? srcArray[s] : (srcArray[s] & SHORT_MASK);
            curPixel -= grayscaleOffset;
            // Values are clamped instead of wrapping, so 70000 is written as 65535 for unsigned
            // 16-bit data.
            curPixel = (curPixel > imageMax) ? imageMax : ((curPixel < imageMin) ? imageMin : curPixel);
            // The byte order follows the file's endianness; 1-byte samples write only the low byte
            // in both cases.
            if (mLittleEndian) {
                baos[baosIndex++] = (byte) (BYTE_MASK & (curPixel));
                if (mBytesPerSample > 1) {
                    baos[baosIndex++] = (byte) (BYTE_MASK & (curPixel >> BYTE_SHIFT));
                }
            } else {
                if (mBytesPerSample > 1) {
                    baos[baosIndex++] = (byte) (BYTE_MASK & (curPixel >> BYTE_SHIFT));
                }
                baos[baosIndex++] = (byte) (BYTE_MASK & (curPixel));
            }
        }
        return baosIndex;

    }

    /**
     * Convert raw bytes to samples. If the image is 8
     * bit, then just pass the bytes along as samples. If it is 16 bit, put two
     * bytes together in this file's byte order to create shorts.
     *
     * @param raw - pixel bytes
     * @param baos - array of samples pixels (same format as srcArray on write)
     * @param nSamples - number of samples to convert
     * @param grayscaleOffset - offset to add to pixel values
     * @throws ArrayIndexOutOfBoundsException if the baos array does not have at least
     * nSamples elements in it
     */
    void deserializePixels(byte[] raw, short[] baos, int nSamples, int grayscaleOffset) {

        // get a mask of the low n bits (where n = mBitsStored)
        int rawArrayIndex = 0;
        // This is the number of unused high bits, for example 16 - 12 = 4 for 12-bit data stored
        // in 2 bytes.
        final int discardBits = (mBytesPerSample * BYTE_SHIFT) - mBitsStored;
        // For 12 bits stored the mask is 0x0FFF.
        final int mask = (1 << mBitsStored) - 1;
        for (int s = 0; s < nSamples; s++) {
            if (mBytesPerSample == 1) {
                if (mSigned) {
                    // Signed 8-bit samples keep the sign of the byte, while unsigned ones are
                    // widened through BYTE_MASK to 0..255.
                    baos[s] = raw[rawArrayIndex++];
                } else {
                    baos[s] = (short) (BYTE_MASK & raw[rawArrayIndex++]);
                }

            } else {
                int highByte = 0;
                int lowByte = 0;
                if (mLittleEndian) {
                    lowByte = BYTE_MASK & raw[rawArrayIndex++];
                    // The high byte is not masked, so its sign carries into the int before
                    // narrowing to short.
                    highByte = raw[rawArrayIndex++];
                } else {
                    highByte = raw[rawArrayIndex++];
                    lowByte = BYTE_MASK & raw[rawArrayIndex++];
                }
                baos[s] = (short) ((highByte << BYTE_SHIFT) | (lowByte));
            }

            /*
             * Keep only the stored bits of each sample
             */
            if (isPixelMaskingEnabled()) {
                if (mSigned) { // use sign extension
                    // Shifting left then arithmetically right copies the top stored bit into the
                    // discarded bits, so 12-bit 0x0800 becomes -2048.
                    baos[s] <<= discardBits;
                    baos[s] >>= discardBits;
                } else {
                    baos[s] &= mask;
                }
            }

            // The offset is added after masking, and the result wraps at 16 bits when narrowed
            // back to short.
            baos[s] += grayscaleOffset;

        }
        if (mSwapPixels) {
            // swap each pair of adjacent samples
            assert (nSamples % 2 == 0) : "number of samples to copy must be an even number";
            // Swapping works on pairs within one block, so nSamples must be even or the last
            // access runs past the block.
            for (int s = 0; s < nSamples; s += 2) {
                short tmp = baos[s];
                baos[s] = baos[s + 1];
                baos[s + 1] = tmp;
            }
        }

    }


    /**
     * @return whether applying pixel masking
     */
    public boolean isPixelMaskingEnabled() {
        return mPixelMaskingEnabled;
    }

    /**
     * Enable or disable pixel masking
     * @param pixelMaskingEnabled to enable pixel masking
     */
    public void enablePixelMasking(final boolean pixelMaskingEnabled) {
        this.mPixelMaskingEnabled = pixelMaskingEnabled;
    }
}
