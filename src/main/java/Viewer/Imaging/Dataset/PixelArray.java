package Viewer.Imaging.Dataset;

import MelvaVo.PixelBuffer;

/**
 * PixelBuffer implementation whose pixels are held in natively allocated memory.
 */
public class PixelArray extends PixelBuffer
{
	/**
	 * Guards initialize() so the native library is loaded and nativeInitClass() runs at most once
	 * per class loader, even if callers invoke initialize() again.
	 */
	private static boolean mAlreadyInitialized = false;
	/**
	 * Volatile so readers on other threads see updates, but the += in finalize() is not atomic, so
	 * concurrent finalizers can lose increments.
	 */
	private static volatile int mFinalizeWithoutReleaseCount = 0;

	/* Pointer to the native PixelArray object.
	 *   Must be updated inside of a synchronized block that also locks on ((PixelArray)this) */
	private long mNativePointer = 0;

	/**
	 * Loading the library here means no native method can be reached before its implementation is
	 * bound.
	 */
	static
	{
		initialize();
	}

	////////////////////////////////////////////////////////////////////////////////
	//////////                        STATICS                         //////////
	public static synchronized void initialize()
	{
		if (mAlreadyInitialized)
			return;

		// Must precede nativeInitClass(), which is itself native and cannot resolve until the
		// library is loaded.
		System.loadLibrary("MelvaVoJNI");
		nativeInitClass();
		// Set only after both steps succeed, so a failed load leaves the class retryable by a
		// later initialize() call.
		mAlreadyInitialized = true;
	}

	/**
	 * Counts buffers whose native memory was reclaimed by the finalizer rather than by an explicit
	 * release().
	 */
	public static int getFinalizeWithoutReleaseCount()
	{
		return mFinalizeWithoutReleaseCount;
	}

	private static native void nativeInitClass();

	public static native long getTotalAllocatedBytes();

	public static native int getTotalAllocatedBuffers();

	////////////////////////////////////////////////////////////////////////////////
	//////////                      CONSTRUCTORS                      //////////

	/* Does not allocate -- call allocate() afterwards */
	public PixelArray(int size)
	{
		// Leaves mNativePointer at 0; every native accessor needs allocate() first.
		super(size);
	}

	/* Allocates and copies the given value array */
	public PixelArray(short[] values)
	{
		this(values.length);

		allocate();

		setPixelValues(values, 0, 0, values.length);
	}

	/* Allocates and copies the given pixel array */
	public PixelArray(PixelArray pixelArray)
	{
		this(pixelArray.size());

		allocate();

		// Copies the whole buffer as a single row with both X offsets of 1, through copyPixels()
		// so both objects are locked in hash order.
		pixelArray.copyPixels(0, 1, this, 0, 1, pixelArray.size(), 1);
	}

	/**
	 * Final so no subclass can change the value copyPixels() sorts its locks by; two distinct
	 * arrays must never report equal hashes.
	 */
	public final int hashCode()
	{
		// copyPixels() orders its locks by this hash code
		return super.hashCode();
	}

	/* Separate from the constructor; does nothing if already allocated */
	public synchronized void allocate()
	{
		// Idempotent: a second call keeps the existing block instead of leaking it.
		if (mNativePointer != 0)
			return;   // Already allocated
		mNativePointer = nativeAllocate(mImageSize);
	}

	public synchronized void release()
	{
		// The pointer is cleared before the native free so no other synchronized method can see a
		// freed address; a second release() passes 0 to nativeRelease.
		long nativePtr = mNativePointer;
		mNativePointer = 0;
		nativeRelease(nativePtr);
	}

	private native long nativeAllocate(int imageSize);

	private native void nativeRelease(long nativePtr);

	public void finalize() throws Throwable
	{
		// Only buffers still holding native memory are released and counted; an explicit release()
		// earlier makes this a no-op.
		if (isAllocated())
		{
			release();
			mFinalizeWithoutReleaseCount += 1;
		}
		super.finalize();
	}

	////////////////////////////////////////////////////////////////////////////////
	//////////                         METHODS                        //////////
	public synchronized boolean isAllocated()
	{
		if (mNativePointer != 0)
			return true;
		return false;
	}

	public synchronized native void setPixelValues(short[] pixelValues, int srcOffset, int dstOffset, int numPixels);

	/**
	 * Returns the values in newPixels, which must be a pre-sized array.
	 */
	public synchronized short[] getPixelValues(int offset, short[] newPixels, int start, int length)
	{
		// Fills the caller's array in place and returns that same array, so no new array is
		// allocated.
		nativeGetPixelValues(offset, newPixels, start, length);
		return newPixels;
	}

	private native void nativeGetPixelValues(int offset, short[] newPixels, int start, int length);

	public synchronized native void copyPixelsToShortArray(long pixelAddress);

	public synchronized native void copyPixelsFromShortArray(long pixelAddress);

	public synchronized native int getPixel(int offset);

	public synchronized native void setPixel(int offset, short value);

	public synchronized native void fill(short pixelValue);

	public synchronized native void setReplicatedPixelValues(short[] pixelValues, int srcOffset, int dstOffset,
															 int numPixels, int numRows);

	public synchronized native void reverseColumns(int width, int numRows, int numCols);

	public synchronized native void reverseRows(int width, int numRows, int numCols);

	public void copyPixels(int srcOffset,
						   int srcXOffset,
						   PixelBuffer destBuffer,
						   int destOffset,
						   int destXOffset,
						   int numPixels,
						   int numRows)
	{
		// Rejects a null destination before any lock is taken.
		if (destBuffer == null)
			throw new NullPointerException("Destination cannot be null");
		// The native copy reads the destination's native pointer, so only another PixelArray can
		// be the target.
		if (!(destBuffer instanceof PixelArray))
			throw new UnsupportedOperationException("Can only copy into a PixelArray");

		PixelArray aDest = (PixelArray) destBuffer;

		/*
			* Sync (source and dest) for thread-safe java method usage:
			* Sync (with lower hashcode object synced first, so we don't cause deadlock)
			*/
		int srcHash = hashCode();
		// Locks are always taken in ascending hash order, so two threads copying A to B and B to A
		// cannot deadlock.
		int destHash = destBuffer.hashCode();
		PixelBuffer p1, p2;
		if (srcHash < destHash)
		{
			p1 = this;
			p2 = destBuffer;
		}
		else
		{
			// Equal hashes for different objects would give no consistent lock order, so this is
			// treated as fatal; copying into itself is allowed and just re-enters the same
			// monitor.
			if (srcHash == destHash && this != destBuffer)
				throw new IllegalStateException("Two distinct PixelArrays should not have the same hashCode.");
			p1 = destBuffer;
			p2 = this;
		}
		synchronized (p1)
		{
			synchronized (p2)
			{
				// Both monitors are held here, so neither buffer can be released or reallocated
				// mid-copy.
				nativeCopyPixels(srcOffset, srcXOffset, aDest, destOffset, destXOffset, numPixels, numRows);
			}
		}
	}

	private native void nativeCopyPixels(int srcOffset,
										 int srcXOffset,
										 PixelArray destPixelArray,
										 int destOffset,
										 int destXOffset,
										 int numPixels,
										 int numRows);

	/* Copies the pixels into a Java int array */
	public synchronized native void copyPixelsToInt(int srcOffset,
													int srcXOffset,
													int[] destintArray,
													int destOffset,
													int destXOffset,
													int numPixels,
													int numRows);

	/* Copies the pixels into a short array by way of a temporary int array */
	public void copyPixelsToShort(int srcOffset,
								  int srcXOffset,
								  short destShortArray[],
								  int destOffset,
								  int destXOffset,
								  int numPixels,
								  int numRows)
	{
		// Allocates a numPixels*numRows temp array on every call, for example 512*2 = 1024 ints;
		// use the overload below to reuse one.
		copyPixelsToShort(srcOffset, srcXOffset, destShortArray, destOffset, destXOffset, numPixels, numRows,
				new int[numPixels * numRows]);
	}

	/* Same function but pass in a temp array to avoid re-allocation overhead */
	public void copyPixelsToShort(int srcOffset,
								  int srcXOffset,
								  short destShortArray[],
								  int destOffset,
								  int destXOffset,
								  int numPixels,
								  int numRows,
								  int[] tempIntArray)
	{
		// tempIntArray is used when it can hold all of destShortArray; otherwise a larger one is
		// allocated.
		int[] temp = tempIntArray;
		if (temp.length < destShortArray.length)
			temp = new int[destShortArray.length];
		for (int i = 0; i < destShortArray.length; i++)
			temp[i] = destShortArray[i];
		copyPixelsToInt(srcOffset, srcXOffset, temp, destOffset, destXOffset, numPixels, numRows);
		// The temp array mirrors the destination layout, so destOffset and destXOffset place the
		// shorts exactly where the int copy put them.
		int count = destShortArray.length;
		for (int i = 0; i < count; i++)
			destShortArray[i] = (short) temp[i];
	}
}
