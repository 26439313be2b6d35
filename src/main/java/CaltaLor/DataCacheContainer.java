package CaltaLor;

import SolneRix.SolneRixException;
import SolneRix.RegionOfInterest;

import java.util.ConcurrentModificationException;

import kdu_jni.KduException;
import kdu_jni.Kdu_cache;
import kdu_jni.Kdu_codestream;
import kdu_jni.Kdu_coords;
import kdu_jni.Kdu_decoder;
import kdu_jni.Kdu_dims;
import kdu_jni.Kdu_global;
import kdu_jni.Kdu_line_buf;
import kdu_jni.Kdu_pull_ifc;
import kdu_jni.Kdu_resolution;
import kdu_jni.Kdu_sample_allocator;
import kdu_jni.Kdu_synthesis;
import kdu_jni.Kdu_tile;
import kdu_jni.Kdu_tile_comp;

/**
 * The job of DataCacheContainer is to wrap whatever underlying library is used for doing
 * JPEG2000 decompression and hide it from the rest of J2K.
 */
public class DataCacheContainer {
    /**
     * Quality advances by this much each time the transferred increment bytes grow by
     * mUpdateFactor; e.g. with scaling 0.5 the factor is exp(0.25), about 1.28.
     */
    private static final double QUALITY_STEP = 0.125;
    private static final double INITIAL_QUALITY = 0.125;
    /**
     * getImageQuality never reports more than this until imageComplete has been called, so 1.0
     * only comes from a complete image or from reaching the file size.
     */
    private static final double MAXIMUM_QUALITY = 0.98;
    /**
     * If we reach this fraction of the original file size, simply set it to full.
     */
    private static final double UPDATE_FRACTION_THRESHOLD_CLOSE_TO_ONE = 0.75;

    /**
     * The uncompressed size estimate assumes every sample is held in a 16-bit short, matching
     * MAXIMUM_BIT_DEPTH.
     */
    private static final int SIZE_OF_SHORT = 2;

    private static final int MAXIMUM_BIT_DEPTH = 16;

    private static final double DEFAULT_SCALE = 1.0;

    private static final double DEFAULT_OFFSET = 0.0;

    private int mImageIndex;

    private WaveletClientManager mWaveletClientManager;

    private Kdu_cache mCache = null;

    private Kdu_codestream mCodestream = null;

    private int mWidth = 0;

    private int mHeight = 0;

    private int mNumberOfImageComponents = 0;

    private int mMaximumDiscardedResolutionLevels = 0;

    private RegionOfInterest mRoi = null;

    private RoiState mRoiState = RoiState.REQUESTED;

    private volatile boolean mImageComplete = false;

    private Object mLockForRoiRequests = new Object();

    private Object mLockForImageQuality = new Object();

    /**
     * Number of bytes transferred, including headers
     */
    private long mTotalBytesTransferred = 0;

    /**
     * Number of bytes transferred, not including headers or metadata
     */
    private long mIncrementBytesTransferred = 0;

    private long mThresholdForNextUpdate = 0;

    private boolean mFinishedHeaderPhase = false;

    private double mQualityScaling = 1.0;

    private double mUpdateFactor = 2.0;

    private long mFirstImageBytes = 0;

    /**
     * Starts at 1 rather than 0 so the quality and scaling divisions never divide by zero before
     * setJ2cFileSize supplies a real size.
     */
    private long mJ2cFileSize = 1;

    /**
     * Stays at Long.MAX_VALUE until the header phase ends, so getCompressionFraction is close to
     * zero until then instead of dividing by zero.
     */
    private long mUncompressedImageSize = Long.MAX_VALUE;

    /**
     * Bound to the first thread that calls checkThread; every Kdu call must then come from that
     * thread while it is alive.
     */
    private Thread mOwnerThread = null;

    /**
     * The constructor opens a Kdu_cache. Throws a DataCacheException if kdu throws a KduException.
     * @throws DataCacheException
     */

    protected DataCacheContainer(WaveletClientManager manager, int imageIndex, int numberOfTiles) throws DataCacheException {
        // copyImage always opens the tile at (0,0) and requires it to cover the whole codestream,
        // so only a single tile is supported.
        if (numberOfTiles != 1) {
            throw new DataCacheException("Only 1 tile currently supported: number of tiles = " + numberOfTiles);
        }

        mWaveletClientManager = manager;

        mImageIndex = imageIndex;

        mCache = new Kdu_cache();
        try {
            mCache.Open(numberOfTiles);
        } catch (KduException ke) {
            // Catch and throw a DataCacheException
            DataCacheException dataCacheException = new DataCacheException(ke.toString());
            dataCacheException.setStackTrace(ke.getStackTrace());
            throw dataCacheException;
        }

        // Records the constructing thread as the owner; later Kdu calls from any other live thread
        // are rejected.
        checkThread();
    }

    /**
     * Throws a ConcurrentModificationException if the current thread is not the owner thread of this DataCacheContainer.
     */
    private void checkThread() {
        // If the owner thread has died, any other thread may use the container, but ownership is
        // not moved to it.
        if (mOwnerThread == null) {
            mOwnerThread = Thread.currentThread();
        } else if ((Thread.currentThread() != mOwnerThread) && mOwnerThread.isAlive()) {
            throw new ConcurrentModificationException("Attempted to use DataCacheContainer from outside of constructing thread");
        }
    }

    /**
     * Get the Kdu_cache wrapped by this object.
     */
    public Kdu_cache getKduCache() {
        return mCache;
    }

    /**
     * Get the generated Kdu_codestream or null if the header phase is not done.
     */
    public Kdu_codestream getKduCodestream() {
        return mCodestream;
    }

    /**
     * Used for computing approximate image quality.
     */
    void setJ2cFileSize(long size) {
        // Sizes of zero or less are ignored, so mJ2cFileSize never drops below 1.
        if (size > 0) {
            synchronized (mLockForImageQuality) {
                mJ2cFileSize = size;
            }
        }
    }

    /**
     * Wrapper for Kdu_cache.Transfer_headers.
     * @param data The array containing the bytes to be transferred into the KduCache.
     * @param length Indicates how many bytes from the data array should be transferred.
     * @throws DataCacheException
     */
    protected void transferHeaders(byte[] data, int length) throws DataCacheException {
        checkThread();

        // Headers arriving after the header phase has finished are silently dropped rather than
        // passed to the cache.
        if (mFinishedHeaderPhase) {
            return;
        }

        try {
            boolean headersTransferred = mCache.Transfer_headers(data, length);
            if (!headersTransferred) {
                throw new DataCacheException("KDU cache transfer headers failed");
            }
            mTotalBytesTransferred += length;
        } catch (KduException kdu_ex) {
            // Catch and throw a DataCacheException
            DataCacheException dataCacheException = new DataCacheException(kdu_ex.toString());
            dataCacheException.setStackTrace(kdu_ex.getStackTrace());
            throw dataCacheException;
        }
    }

    /**
     * After all the headers are transferred using transferHeader, this method must be called to complete
     * the header phase.
     */
    protected void finishHeaderPhase() throws DataCacheException {
        checkThread();

        if (mFinishedHeaderPhase) {
            return;
        }
        // Set before the Kdu calls, so a failed finish still counts as finished and cannot be
        // retried on this container.
        mFinishedHeaderPhase = true;

        try {
            boolean succesfulFinish = mCache.Finish_header_phase();
            if (!succesfulFinish) {
                //This probably means that transferHeaders was not called with enough data.
                throw new DataCacheException("KDU cache finish_header_phase failed");
            }

            // Create the codestream in cache.

            mCodestream = new Kdu_codestream();
            mCodestream.Create(mCache);

            // Get the first DataCach wihtin this WaveletClientManager to get the shared state.
            DataCacheContainer firstDataCache = null;
            if (mWaveletClientManager != null) {
                firstDataCache = mWaveletClientManager.getFirstDataCache();
            }

            // The first open container owns the buffering that later codestreams share; if the
            // stored first container has closed, this one takes its place.
            if ((firstDataCache == null) || !firstDataCache.isOpen()) {
                if (mWaveletClientManager != null) {
                    mWaveletClientManager.setFirstDataCache(this);
                }
            } else {
                mCodestream.Share_buffering(firstDataCache.getKduCodestream());
            }

            mCodestream.Set_persistent();
            // All zeros with no component list clears any earlier restrictions, so the full
            // resolution and every component and layer are decoded.
            mCodestream.Apply_input_restrictions(0, 0, 0, 0, null);

            //Check the bit depth of each image component.
            int numComponents = mCodestream.Get_num_components();
            for (int i = 0; i < numComponents; i++) {
                int bitDepth = mCodestream.Get_bit_depth(i);
                if (bitDepth > MAXIMUM_BIT_DEPTH) {
                    throw new DataCacheException("Only support bit depths <= " + MAXIMUM_BIT_DEPTH);
                }
            }

            //Now we have the codestream in a valid state.
            saveDimensionInfo();

            // The smallest number of DWT levels over all components, which is the most resolution
            // levels that can be dropped for every component.
            mMaximumDiscardedResolutionLevels = mCodestream.Get_min_dwt_levels();

            // e.g. 512 x 512 x 3 components x 2 bytes = 1,572,864. The product is done in long so
            // very large images do not overflow; a result of zero or less is set to 1 so later
            // divisions stay defined.
            mUncompressedImageSize = (long) getWidth() * getHeight() * numComponents * SIZE_OF_SHORT;
            if (mUncompressedImageSize <= 0) {
                mUncompressedImageSize = 1;
            }

            // Add correct number of components to existing ROI if necessary
            synchronized (mLockForRoiRequests) {
                if (mRoi != null) {
                    // An ROI may be set before the component count is known, so it is filled in
                    // here now that the codestream exists.
                    mRoi.setNumberOfImageComponents(mCodestream.Get_num_components());
                    // An empty ROI area means the whole image
                    if (mRoi.getWidth() == 0 && mRoi.getHeight() == 0) {
                        mRoi.setWidth(getWidth());
                        mRoi.setHeight(getHeight());
                    }
                }
            }
        } catch (KduException kdu_ex) {
            // Catch and throw a DataCacheException
            DataCacheException dataCacheException = new DataCacheException(kdu_ex.toString());
            dataCacheException.setStackTrace(kdu_ex.getStackTrace());
            throw dataCacheException;
        }
    }

    /**
     * Wrapper for Kdu_cache.Transfer_increments.
     * @param data The array containing the bytes to be transferred into the KduCache.
     * @param length Indicates how many bytes from the data array should be transferred.
     * @throws DataCacheException
     */

    protected void transferIncrements(byte[] data, int length) throws DataCacheException {
        // Once the image is complete, further increments are dropped without the thread check or
        // any Kdu call.
        if (isImageComplete()) {
            return;
        }

        checkThread();

        if (!isOpen()) {
            throw new DataCacheException("DataCacheContainer is not in the correct state to transfer increments.");
        }

        try {
            boolean incrementsTransferred = mCache.Transfer_increments(data, length);
            if (!incrementsTransferred) {
                throw new DataCacheException("KDU cache transfer increments failed");
            }
            synchronized (mLockForImageQuality) {
                mTotalBytesTransferred += length;
                // Payload bytes exclude the prefix of each increment up to and including its third
                // byte with the high bit set, plus one more byte; the total byte count keeps them.
                mIncrementBytesTransferred += length - countPrefixBytes(data, length) - 1;
            }
        } catch (KduException kdu_ex) {
            // Catch and throw a DataCacheException
            DataCacheException dataCacheException = new DataCacheException(kdu_ex.toString());
            dataCacheException.setStackTrace(kdu_ex.getStackTrace());
            throw dataCacheException;
        }
    }

    /**
     * Counts the bytes at the start of the data up to and including the third byte
     * with its high bit set (or up to length if there are fewer).
     */
    private int countPrefixBytes(byte[] data, int length) {
        int state = 0;
        int current = 0;
        // A negative signed byte is one whose high bit is set, for example 0x80 and above.
        while (current < length && state < 3) {
            if (data[current] < 0) {
                state++;
            }
            current++;
        }
        return current;
    }

    /**
     * Returns true if both the underlying codestream and the cache are open. Returns false if either
     * of them throws an exception while being checked.
     */
    public boolean isOpen() {
        checkThread();

        boolean open = false;
        try {
            if (mCache != null && mCodestream != null) {
                // Exists() checks that the codestream interface holds a live object; a newly built
                // Kdu_codestream is empty until Create is called.
                open = (mCache.Is_open() && mCodestream.Exists());
            }
        } catch (KduException e) {
            // do nothing - this should not happen
        }

        return open;
    }

    /**
     * Copies the decompressed image destructively into the array backing up the image.
     * @param image The image buffer into which the data will be copied.
     * @throws DataCacheException Thrown if the DataCacheContainer is not open, the image is the wrong
     * size, or the image is not the right depth.
     */
    public void copyImage(WritableImageBuffer image, int numberOfChannels, double scale, double offset) throws DataCacheException {
        checkThread();
        if (!isOpen()) {
            throw new DataCacheException("Kdu codestream is not open");
        }

        // Check the image dimensions
        int imageWidth = getWidth();
        int imageHeight = getHeight();
        int imageComponents = getNumberOfImageComponents();
        // A single-component image may fill several channels, with the same gray value copied into
        // each one.
        int imageComponentsPerChannel = 1;
        if (imageComponents != numberOfChannels) {
            if (imageComponents == 1) {
                imageComponentsPerChannel = numberOfChannels;
            } else {
                throw new DataCacheException("Mismatch in number of components: Cache has " + imageComponents + ", image has " + numberOfChannels);
            }
        }
        if (image.size() != imageWidth * imageHeight * imageComponents * imageComponentsPerChannel) {
            throw new DataCacheException("Incorrect image buffer size = " +
                                         image.size() +
                                         ", expected " +
                                         imageWidth +
                                         " x " +
                                         imageHeight +
                                         " x " +
                                         numberOfChannels +
                                         " x " +
                                         imageComponentsPerChannel);
        }

        Kdu_tile kdu_tile = null;
        Kdu_pull_ifc[] pullObjects = new Kdu_pull_ifc[imageComponents];
        for (int i = 0; i < imageComponents; i++) {
            pullObjects[i] = null;
        }
        Kdu_sample_allocator allocator = null;

        try {
            int bitDepth = mCodestream.Get_bit_depth(0);
            if (bitDepth > MAXIMUM_BIT_DEPTH) {
                throw new DataCacheException("Cannot handle bit depths > " + MAXIMUM_BIT_DEPTH);
            }

            Kdu_coords offset_coords = new Kdu_coords();
            offset_coords.Set_x(0);
            offset_coords.Set_y(0);
            kdu_tile = mCodestream.Open_tile(offset_coords);

            // Colour conversion is used only when there are at least three components and the tile
            // has the YCC transform flagged.
            boolean isColor = imageComponents >= 3 && kdu_tile.Get_ycc();

            boolean precise = false;
            allocator = new Kdu_sample_allocator();
            Kdu_tile_comp[] components = new Kdu_tile_comp[imageComponents];
            Kdu_line_buf[] lines = new Kdu_line_buf[imageComponents];

            Kdu_dims dims = null;
            for (int i = 0; i < imageComponents; i++) {
                components[i] = kdu_tile.Access_component(i);
                boolean reversible = components[i].Get_reversible();
                Kdu_resolution kdu_resolution = components[i].Access_resolution();
                Kdu_dims current_dims = new Kdu_dims();
                kdu_resolution.Get_dims(current_dims);
                if (i == 0) {
                    // Check dimensions or set if first one
                    int tileWidth = current_dims.Access_size().Get_x();
                    int tileHeight = current_dims.Access_size().Get_y();
                    if ((tileWidth != imageWidth) || (tileHeight != imageHeight)) {
                        throw new DataCacheException("Tile dimensions must match the codestream dimensions: tile width = " +
                                                     tileWidth +
                                                     ", tile height = " +
                                                     tileHeight +
                                                     " codestream width = " +
                                                     imageWidth +
                                                     " codestream height = " +
                                                     imageHeight);
                    }
                    dims = current_dims;
                } else if (!current_dims.Equals(dims)) {
                    throw new DataCacheException("All image components must have the same dimensions");
                }

                lines[i] = new Kdu_line_buf();
                lines[i].Pre_create(allocator, imageWidth, reversible, precise);
                // Resolution index 0 is the lowest band, which has only an LL subband and is
                // decoded directly instead of through synthesis.
                if (kdu_resolution.Which() == 0) {
                    pullObjects[i] = new Kdu_decoder(kdu_resolution.Access_subband(0), allocator, precise);
                } else {
                    pullObjects[i] = new Kdu_synthesis(kdu_resolution, allocator, precise);
                }
            }
            // Every line buffer must be pre-created before Finalize and created only after it,
            // because the allocator hands out memory once in one block.
            allocator.Finalize();
            for (int i = 0; i < imageComponents; i++) {
                lines[i].Create();
            }

            // Use int because of negative numbers.
            int[] intData = new int[imageWidth];
            // Decoded samples are centred on zero; e.g. with 12-bit data the offset is 2048 and
            // the clamp range is 0..4095.
            int rawOffset = 1 << (bitDepth - 1);
            int high = ((1 << bitDepth) - 1);
            int low = 0;
            boolean scaleValues = !(scale == DEFAULT_SCALE && offset == DEFAULT_OFFSET);

            // Generate each line
            short[] line = new short[imageComponents * imageWidth];
            int value;
            for (int y = 0; y < imageHeight; y++) {
                for (int i = 0; i < imageComponents; i++) {
                    pullObjects[i].Pull(lines[i], true);
                }
                if (isColor) {
                    // Runs in place on the first three lines; the -1 leaves the sample type to be
                    // taken from the line buffers.
                    Kdu_global.Kdu_convert_ycc_to_rgb(lines[0], lines[1], lines[2], -1);
                }

                // Transfer each component
                for (int i = 0; i < imageComponents; i++) {
                    int width = lines[i].Get_width();
                    lines[i].Get_ints(intData, 0, width);

                    // Process this component
                    for (int x = 0; x < width; x++) {
                        value = intData[x] + rawOffset;

                        // Scale this value
                        if (scaleValues) {
                            value = (int) Math.round((value * scale) + offset);
                        }

                        if (value > high) {
                            value = high;
                        }
                        if (value < low) {
                            value = low;
                        }
                        // Components are interleaved per pixel: pixel x, component i is stored at
                        // x * components + i.
                        line[(x * imageComponents) + i] = (short) value;
                    }
                }

                // Copy the single array back to the image array
                int sourceLength = imageWidth * imageComponents * imageComponentsPerChannel;
                image.setImagePixels(line, (y * (sourceLength)), sourceLength, imageComponentsPerChannel);
            }
        } catch (KduException kdu_ex) {
            // Catch and throw a DataCacheException
            DataCacheException dataCacheException = new DataCacheException(kdu_ex.toString());
            dataCacheException.setStackTrace(kdu_ex.getStackTrace());
            throw dataCacheException;
        } finally {
            // Clean-up goes on after each failure; only the last Kdu error is kept and reported,
            // and it replaces any exception already on its way out of the try block.
            Exception firstPendingException = null;
            for (int i = 0; i < imageComponents; i++) {
                try {
                    if (pullObjects[i] != null) {
                        pullObjects[i].Destroy();
                    }
                } catch (KduException kdu_ex) {
                    firstPendingException = kdu_ex;
                }
            }

            try {
                if (kdu_tile != null) {
                    kdu_tile.Close();
                }
            } catch (KduException kdu_ex) {
                firstPendingException = kdu_ex;
            }

            if (allocator != null) {
                allocator.finalize();
            }

            if (firstPendingException != null) {
                throw new DataCacheException(firstPendingException.toString());
            }
        }
    }

    /**
     * Closes the underlying codestream and cache.
     * @throws DataCacheException
     */
    public void close() throws DataCacheException {
        checkThread();

        Exception firstPendingException = null;
        // Detached first so getBytesRequested no longer reads the manager's default fraction after
        // close.
        mWaveletClientManager = null;
        try {
            // The codestream is destroyed before the cache it was created from is closed.
            if (mCodestream != null && mCodestream.Exists()) {
                // Free up resources - this does not sometimes happen automatically
                mCodestream.Destroy();
                mCodestream = null;
            }
        } catch (KduException kdu_ex) {
            firstPendingException = kdu_ex;
        }

        try {
            if (mCache != null) {
                mCache.Close();
                mCache = null;
            }
        } catch (KduException kdu_ex) {
            firstPendingException = kdu_ex;
        }

        if (firstPendingException != null) {
            throw new DataCacheException(firstPendingException.toString());
        }
    }

    public int getImageIndex() {
        return mImageIndex;
    }

    private void saveDimensionInfo() throws DataCacheException {
        checkThread();

        try {
            Kdu_dims KduTileDimension = new Kdu_dims();
            // Dimensions of component 0 stand for the whole image; copyImage later requires every
            // component to have the same dimensions.
            mCodestream.Get_dims(0, KduTileDimension);
            mWidth = KduTileDimension.Access_size().Get_x();
            mHeight = KduTileDimension.Access_size().Get_y();
            mNumberOfImageComponents = mCodestream.Get_num_components();
        } catch (KduException kdu_ex) {
            // Catch and throw a DataCacheException
            DataCacheException dataCacheException = new DataCacheException(kdu_ex.toString());
            dataCacheException.setStackTrace(kdu_ex.getStackTrace());
            throw dataCacheException;
        }
    }

    /**
     * Returns the width of this cache.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Returns the height of this cache.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Returns the number of image components for this cache.
     */
    public int getNumberOfImageComponents() {
        return mNumberOfImageComponents;
    }

    private int getFirstImageComponent() {
        synchronized (mLockForRoiRequests) {
            if (mRoi == null) {
                return 0;
            } else {
                return mRoi.getFirstImageComponent();
            }
        }
    }

    int getMaximumDiscardedResolutionLevels() {
        return mMaximumDiscardedResolutionLevels;
    }

    private int getDiscardedResolutionLevels() {
        synchronized (mLockForRoiRequests) {
            if (mRoi == null) {
                return mMaximumDiscardedResolutionLevels;
            } else {
                return mRoi.getDiscardedResolutionLevels();
            }
        }
    }

    void imageComplete() {
        synchronized (mLockForRoiRequests) {
            mImageComplete = true;
            if (mRoi != null) {
                // Zero discarded levels marks the stored ROI as full resolution once the whole
                // image is held.
                mRoi.setDiscardedResolutionLevels(0);
            }
            mRoiState = RoiState.COMPLETE;
        }
    }

    public boolean isImageComplete() {
        return mImageComplete;
    }

    void defaultCompressionChanged(double newValue) {
        // Asks again when the new default fraction is higher than the current ROI asks for, or
        // when there is no ROI.
        if (mRoi == null || mRoi.getCompressionFraction() < newValue) {
            mRoiState = RoiState.REQUESTED;
        }
    }

    void requestFullImage() throws DataCacheException {
        setRoi(0, 0, getWidth(), getHeight(), 0, 1.0);
    }

    void setRoi(int x, int y, int width, int height, int firstComponentIndex, double compressionFraction) throws DataCacheException {
        synchronized (mLockForRoiRequests) {
            // The image is already complete
            if (isImageComplete()) {
                return;
            }

            RegionOfInterest newRoi =
                new RegionOfInterest(0,
                                     mNumberOfImageComponents,
                                     firstComponentIndex,
                                     x,
                                     y,
                                     width,
                                     height,
                                     compressionFraction);
            boolean redundantRoi = false;
            if (mRoi != null) {
                try {
                    // A new ROI is ignored only when the current one is complete and already
                    // contains it; a containment error counts as not redundant.
                    redundantRoi = (mRoiState == RoiState.COMPLETE) && mRoi.contains(newRoi);
                } catch (SolneRixException e) {
                    redundantRoi = false;
                }
            }

            if (!redundantRoi) {
                mRoi = newRoi;
                mRoiState = RoiState.PENDING;
            }
        }
    }

    void roiComplete(RegionOfInterest roi) throws DataCacheException {
        synchronized (mLockForRoiRequests) {
            // The image is already complete
            if (isImageComplete()) {
                return;
            }

            // Deal with the initial bytes transfered when we have the complete image
            recordFirstImageBytes();

            try {
                // Update the region of interest for this data cache based on the complete Roi for this cache.
                if (mRoi == null) {
                    // This should not happen, but just in case, we set the ROI state to REQUESTED to try again (hoping that
                    // mRoi will not be null this time).
                    mRoiState = RoiState.REQUESTED;
                    // We need a non-null Roi in order to detect later if we already have the best possible image quality.
                    mRoi = roi;
                } else {
                    // Completion counts only when the returned ROI contains the requested one; a
                    // smaller reply leaves the state as it is.
                    if (roi.contains(mRoi)) {
                        mRoiState = RoiState.COMPLETE;
                        // The returned ROI is just as big or bigger as what was requested.  We can set
                        // the ROI to the actual ROI sent by the server.
                        mRoi = roi;
                    }
                }
            } catch (SolneRixException e) {
                DataCacheException dataCacheException = new DataCacheException(e.toString());
                dataCacheException.setStackTrace(e.getStackTrace());
                throw dataCacheException;
            }
        }
    }

    public boolean isRoiComplete() {
        boolean roiComplete = false;
        synchronized (mLockForRoiRequests) {
            roiComplete = isImageComplete() || (mRoiState == RoiState.COMPLETE);
        }
        return roiComplete;
    }

    boolean haveRoiRequest() {
        boolean roiPending = false;
        synchronized (mLockForRoiRequests) {
            roiPending = mFinishedHeaderPhase && (!isImageComplete()) && (mRoi != null) && (mRoiState == RoiState.PENDING);
        }
        return roiPending;
    }

    private void recordFirstImageBytes() {
        synchronized (mLockForImageQuality) {
            // Runs only once, when the first ROI completes; it fixes the baseline that all later
            // quality estimates are measured from.
            if (mFirstImageBytes <= 0) {
                mFirstImageBytes = mIncrementBytesTransferred;

                // Handle approximate image quality
                mQualityScaling = computeQualityScaling();
                // e.g. 1,000 first-image bytes from a 64,000-byte file give scaling of about
                // 0.875/4.16 = 0.21 and a factor of about exp(0.6), roughly 1.8.
                mUpdateFactor = Math.exp(QUALITY_STEP / mQualityScaling);

                updateThresholdForNextUpdate();
            }
        }
    }

    void updateThresholdForNextUpdate() {
        synchronized (mLockForImageQuality) {
            mThresholdForNextUpdate = (long) (mIncrementBytesTransferred * mUpdateFactor);
            // Once the next threshold falls between 75% and 100% of the file size, it is raised to
            // twice the file size, so no further partial update is made before the data ends.
            if (mThresholdForNextUpdate > (UPDATE_FRACTION_THRESHOLD_CLOSE_TO_ONE * mJ2cFileSize) &&
                mThresholdForNextUpdate < mJ2cFileSize) {
                // If it's close to one, just get all the data by dropping the fixed limits.
                mThresholdForNextUpdate = 2 * mJ2cFileSize;
            }
        }
    }

    boolean needImageUpdate() {
        boolean needUpdate = false;
        synchronized (mLockForImageQuality) {
            needUpdate = (mFirstImageBytes > 0L) && (mIncrementBytesTransferred >= mThresholdForNextUpdate);
        }
        return needUpdate;
    }

    public double getImageQuality() {
        if (isImageComplete()) {
            return 1.0;
        }

        long incrementBytesTransferred;
        long firstImageBytes;
        double qualityScaling;
        long j2cFileSize;
        synchronized (mLockForImageQuality) {
            incrementBytesTransferred = mIncrementBytesTransferred;
            firstImageBytes = mFirstImageBytes;
            qualityScaling = mQualityScaling;
            j2cFileSize = mJ2cFileSize;
        }

        double quality = 0.0;
        // Reaching the file size counts as full quality, though it is still capped at
        // MAXIMUM_QUALITY below.
        if (j2cFileSize < 1 || incrementBytesTransferred >= j2cFileSize) {
            quality = 1.0;
        } else if (firstImageBytes > 0) {
            if (incrementBytesTransferred >= firstImageBytes) {
                // Base quality on logarithm so that sharpening will be obvious to user.
                // For every factor of mUpdateFactor added to total bytes transferred the
                // quality increases by the QUALITY_STEP.

                quality = 1.0 + (qualityScaling * Math.log((double) incrementBytesTransferred / (double) j2cFileSize));
            }
        }
        if (quality >= MAXIMUM_QUALITY) {
            quality = MAXIMUM_QUALITY;
        }
        return quality;
    }

    public double getCompressionFraction() {
        synchronized (mLockForImageQuality) {
            return (double) mTotalBytesTransferred / (double) mUncompressedImageSize;
        }
    }

    public long getBytesTransferred() {
        synchronized (mLockForImageQuality) {
            return mTotalBytesTransferred;
        }
    }

    public double getBytesRequested() {
        synchronized (mLockForImageQuality) {
            if (isImageComplete()) {
                return mJ2cFileSize;
            } else if (mJ2cFileSize <= 1 || mCodestream == null) {
                return -1.0;
            }

            WaveletClientManager waveletClientManager = mWaveletClientManager;

            double fraction = 1.0;
            if (mRoi != null) {
                fraction = mRoi.getCompressionFraction();
                double defaultFraction = 0.0;
                if (waveletClientManager != null) {
                    defaultFraction = waveletClientManager.getDefaultCompressionFraction();
                }
                // The request never asks for less than the manager's default fraction.
                if (defaultFraction > fraction) {
                    // Use the default compression fraction instead
                    fraction = defaultFraction;
                }
            } else if (waveletClientManager != null) {
                fraction = waveletClientManager.getDefaultCompressionFraction();
            }

            double result = mUncompressedImageSize * fraction;
            if (result > mJ2cFileSize) {
                result = mJ2cFileSize;
            }
            return result;
        }
    }

    private double computeQualityScaling() {
        double qualityScaling = 1.0;
        synchronized (mLockForImageQuality) {
            // Quality should be INITIAL_QUALITY when the increment bytes transferred == mFirstImageBytes,
            // and 1.0 when they reach the J2c file size.
            qualityScaling =
            (INITIAL_QUALITY - 1.0) / Math.log((double) mFirstImageBytes / (double) mJ2cFileSize);
        }
        return qualityScaling;
    }

    int serializeRoi(byte[] roiBuffer, int offset) throws DataCacheException {
        synchronized (mLockForRoiRequests) {
            if (mRoiState != RoiState.PENDING) {
                throw new DataCacheException("DataCache ROI is not waiting to be sent");
            }

            if (mRoi == null) {
                throw new DataCacheException("DataCache has no ROI to serialize.");
            }

            // Moves the ROI state on before serializing, so a failed serialize still leaves the
            // ROI no longer pending.
            mRoiState = mRoiState.getNextState();

            int bytesSerialized = 0;
            try {
                bytesSerialized = mRoi.serialize(roiBuffer, offset);
            } catch (SolneRixException e) {
                DataCacheException dataCacheException = new DataCacheException(e.toString());
                dataCacheException.setStackTrace(e.getStackTrace());
                throw dataCacheException;
            }

            return bytesSerialized;
        }
    }
}
