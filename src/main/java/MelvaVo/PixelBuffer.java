/*
 * Abstract store of a fixed number of short pixel values. Subclasses supply allocation and
 * release, per-pixel and bulk reads and writes, fill, in-place row and column reversal, and copies
 * into int or short arrays, one of them through a lookup table.
 */
package MelvaVo;

public abstract class PixelBuffer
{
	/**
	 * Mask for reading a short as an unsigned value from 0 to 65535; for example, (short)-1 &
	 * 0xffff gives 65535.
	 */
	public static final int UNSIGNED_SHORT_MASK = 0xffff;
	
	public int mImageSize;

    public PixelBuffer(int size)
    {
	        mImageSize = size;
    }

    public abstract void allocate();

    public abstract void release();

    public abstract boolean isAllocated();

    /**
     * Returns the size given at construction, which is held in the public mImageSize field.
     */
    public synchronized int size()
    {
	        return mImageSize;
    }

    public abstract void setPixelValues(short pixelValues[], int offset, int count, int index);

    public abstract short[] getPixelValues(int offset, short values[], int bufferOffset, int count);

    public abstract int getPixel(int i);

    public abstract void setPixel(int i, short value);

    public abstract void fill(short value);

    public abstract void setReplicatedPixelValues(short pixelValues[], int index, int i, int stride, int c);

    public abstract void reverseColumns(int x, int y, int images);

    public abstract void reverseRows(int x, int y, int images);

    public abstract void copyPixels(int offset, int count, PixelBuffer newSeries, int newOffset, int newIndex, int bitCount, int bitDepth);

	public abstract void copyPixelsToInt(int offset, int count, int pixels[], int index, int width, int stride, int height);

	public abstract void copyPixelsToShort(int offset, int count, short pixels[], int index, int width, int stride, int height);

	public abstract void copyPixelsToShort(int offset, int count, short pixels[], int index, int width, int stride, int height, int lut[]);

	public abstract void copyPixelsToShortArray(long offset);
	public abstract void copyPixelsFromShortArray(long arrayId);
}
