package MelvaVo;

import SolneRix.ImageId;

import CaltaLor.WritableImageBuffer;

import com.syrobex.lib.imaging.SampleSink;
import com.syrobex.lib.imaging.SampleSource;

/**
 * A buffer of volume image pixel data.  All access is synchronized on the
 * shared viewer manager instance.
 */
public class FrameBuffer implements WritableImageBuffer, ProgressSource {

    /**
     * A default buffer, for use when an instance is not yet available.
     */
    public static final FrameBuffer DEFAULT =
            new FrameBuffer(new ImageSeriesSource(DefaultSearchConfig.getInstance()),
                    DefaultSearchConfig.getInstance().getCurrentImageId()){
                /**
                 * @see MelvaVo.FrameBuffer#getStatistics()
                 */
                public final FlagSet getStatistics(){
                    // Returns a new empty set on every call, so nothing recorded through the
                    // shared default buffer is kept between calls.
                    return new FlagSet();
                }
            };

    /**
     * Number of bytes used by each pixel sample.
     */
    private static final int BYTES_PER_SAMPLE = 2;

    /**
     * The current cache state of this buffer.
     */
    public CacheState state;

    /**
     * True if the cache image has not been synced back to the data cache.
     */
    private boolean dirty;

    public final ImageViewerContext manager;

    /**
     * The image whose pixels this buffer holds.
     */
    public ImageId imageId;

    /**
     * Dimensions of the in-memory buffer for this image.
     */
    private final int width, height;

    /**
     * Object that receives requests to allocate and release this image buffer.
     */
    private final ImageViewerSite allocator;

    /**
     * Storage for the pixel values.
     */
    private PixelBuffer buffer;

    /**
     * Position state for this image; reset when the buffer's contents are discarded.
     */
    public PositionState accumulator = new PositionState();

    /**
     * Statistics tool.
     */
    private FlagSet statistics = new FlagSet();

    /**
     * Hands objects between threads.
     */
    private final WeakObjectRegistry handoff = new WeakObjectRegistry();

    /**
     * Instantiates a blank image buffer of the specified size.
     */
    public FrameBuffer(ImageViewerContext manager, ImageViewerSite allocator,
                       ImageId imageId, int width, int height){
        this.manager = manager;
        this.allocator = allocator;
        this.width = width;
        this.height = height;
        this.imageId = imageId;
        // The pixel store is requested in samples, width * height. The product is an int and wraps
        // past Integer.MAX_VALUE.
        this.buffer = allocator.getImageAt(this.width * this.height);
        this.state = CacheState.NO_IMAGE_DATA;
        this.dirty = false;
    }

    /**
     * Instantiates a blank image buffer for the specified image.
     */
    public FrameBuffer(VolumeImageManager imageSet, ImageId id){
        // Here width is the area of one slice and height is the slice count, so size() covers the
        // whole volume. For example, 512 x 512 slices times 100 gives width 262144, height 100 and
        // size 26214400. The same object serves as both manager and allocator.
        this(imageSet, imageSet, id, computeArea(imageSet, id), computeDepth(imageSet, id));
    }
    private static int computeArea(VolumeImageManager imageSet, ImageId id){

        ImageSlice matrix = imageSet.imageSource.getImageState(id);
        return matrix.getWidth() * matrix.getHeight();
    }
    private static int computeDepth(VolumeImageManager imageSet, ImageId id){

        ImageSlice matrix = imageSet.imageSource.getImageState(id);
        return matrix.getSliceCount();
    }

    /**
     * Returns {@link #manager}.
     */
    public final ImageViewerContext getManager(){ return this.manager; }

    /**
     * @return the size of this buffer as (width * height).
     */
    public int size(){ return this.width * this.height; }

    /**
     * Returns {@link #width}.
     */
    public final int getWidth(){ return this.width; }
    /**
     * Returns {@link #height}.
     */
    public final int getHeight(){ return this.height; }

    /**
     * Returns {@link #size()}.
     */
    public final int getLength(){ return this.size(); }

    /**
     * Returns the size in bytes of this buffer's pixel data.
     */
    public final long getProgressValue(){
        // The product is taken in int and only then widened to long. 26214400 samples give
        // 52428800 bytes.
        return this.size() * BYTES_PER_SAMPLE;
    }

    /**
     * Returns {@link #imageId}.
     */
    public final ImageId getImageId(){ return this.imageId; }

    /**
     * Sets {@link #imageId}.
     */
    public final void setImageId(ImageId imageId){ this.imageId = imageId; }

    /**
     * Returns {@link #accumulator}.
     */
    public final PositionState getAccumulator(){ return this.accumulator; }

    /**
     * Returns {@link #statistics}.
     */
    public FlagSet getStatistics(){ return this.statistics; }

    /**
     * Returns true if this image buffer has been initialized.
     */
    public final boolean hasContent(){
        // && binds tighter than ||, so UNREAD_CACHE counts as content whatever the origin.
        // INITIALIZED needs originX > 0, so a buffer zero-filled after a failed restore (origin
        // 0,0) reports none.
        return this.state == CacheState.INITIALIZED && this.accumulator.originX > 0 ||
                this.state == CacheState.UNREAD_CACHE;
    }

    /**
     * Requests allocation of this buffer and returns whether it is allocated.
     */
    public final boolean ensureLoaded(boolean loadLocally){
        if(!this.isAllocated()){
            ViewTool index = this.manager.getPresentation().source;
            // An image already in the index history is always loaded locally, whatever the caller
            // asked.
            loadLocally = loadLocally || index.history.contains(this.imageId);
            synchronized(ViewerManager.getInstance()){
                this.allocator.setImageSelected(this, loadLocally);
                // Allocation is rechecked while holding the lock, since the allocator may decline
                // the request.
                if(this.isAllocated()) return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Ensures this buffer has a valid set of image pixels.
     */
    public final void allocateIfNeeded(){
        synchronized(ViewerManager.getInstance()){
            // Goes through getAllocatedBuffer, which zero-fills or restores the store and notifies
            // the allocator.
            if(!this.buffer.isAllocated()) this.getDefaultBuffer();
        }
    }

    /**
     * Updates pixel values in this cached image.
     * @param pixels The pixel values to write.
     * @param offset The offset at which to start writing.
     * @param length The number of pixel values to transfer.
     * @param repeat The number of times to repeat each pixel value.
     */
    public void setImagePixels(final short[] pixels, final int offset,
                               final int length, final int repeat){
        synchronized(ViewerManager.getInstance()){
            // Writes to a discarded buffer are dropped silently.
            if(this.state == CacheState.DISPOSED) return;
            // Allocation must come before the state becomes INITIALIZED. A buffer allocated in
            // that state tries a restore and may signal an image change, while one still without
            // data is simply zero-filled.
            this.allocateIfNeeded();
            this.dirty = true;
            this.state = CacheState.INITIALIZED;
            if(repeat == 1){
                // Source values always start at pixels[0]; offset positions them in this buffer.
                this.buffer.setPixelValues(pixels, 0, offset, length);
            }else {
                // length counts written samples, so pixels supplies length / repeat values. Length
                // 9 with repeat 3 writes 3 values, each three times.
                if(length % repeat != 0){
                    throw new IllegalArgumentException("Buffer length is not " +
                            "a multiple of repeat count: " + length + ", " +
                            repeat + " (" + this + ")");
                }
                this.buffer.setReplicatedPixelValues(pixels, 0, offset,
                        length / repeat, repeat);
            }
        }
    }

    /**
     * Copies pixel values from this {@link FrameBuffer} into the
     * specified array.
     */
    public final void readPixels(final boolean loadLocally, final short[] values,
                                 final int offset, final int length){
        synchronized(ViewerManager.getInstance()){
            // offset is the position in this buffer, and values is filled from index 0. The base
            // getBuffer ignores loadLocally.
            this.getBuffer(loadLocally).getPixelValues(offset, values, 0, length);
        }
    }
    public final void readPixels(short[] pixels){

        // pixels must hold at least size() elements.
        this.readPixels(false, pixels, 0, this.size());
    }

    /**
     * Copies pixels from the specified buffer into this one.
     */
    public final void copyPixels(int dstOffset, int dstStep, FrameBuffer source,
                            int srcOffset, int srcStep, int length, int repeat){
        synchronized(ViewerManager.getInstance()){
            // Both buffers sit behind the one global monitor, so copying between two frames cannot
            // deadlock on lock order.
            this.getDefaultBuffer().copyPixels(dstOffset, dstStep,
                    source.getAllocatedBuffer(), srcOffset, srcStep, length, repeat);
        }
    }

    /**
     * Copies this image's pixels into the specified array.
     */
    public final void copyPixelsToInt(int srcOffset, int srcStep, int[] dst,
                                 int dstOffset, int dstStep, int length, int repeat){
        synchronized(ViewerManager.getInstance()){
            this.getDefaultBuffer().copyPixelsToInt(srcOffset, srcStep, dst,
                    dstOffset, dstStep, length, repeat);
        }
    }
    public final void copyPixelsToShort(int srcOffset, int srcStep, short[] dst,
                                   int dstOffset, int dstStep, int length, int repeat){
        synchronized(ViewerManager.getInstance()){
            this.getDefaultBuffer().copyPixelsToShort(srcOffset, srcStep, dst,
                    dstOffset, dstStep, length, repeat);
        }
    }

    /**
     * Variant of {@link #copyPixelsToShort(int, int, short[], int, int, int, int)}
     * that takes an additional int array.
     */
    public final void copyPixelsToShortWithBuffer(int srcOffset, int srcStep, short[] dst,
                                                  int dstOffset, int dstStep, int length, int repeat, int[] temp) {
        synchronized(ViewerManager.getInstance()){
            this.getDefaultBuffer().copyPixelsToShort(srcOffset,  srcStep, dst, dstOffset, dstStep, length, repeat, temp);
        }
    }

    /** Copies this image's pixels to the native memory at the given address. */
    public final void copyPixelsToNative(long destinationPointer){
        // Only a zero address is rejected, and it is rejected before the lock is taken.
        if(destinationPointer == 0)
            throw new NullPointerException("destinationPointer is null");

        synchronized(ViewerManager.getInstance()){
            this.getDefaultBuffer().copyPixelsToShortArray(destinationPointer);
        }
    }

    /**
     * Copies pixels into this image from the native memory at the given address.
     */
    public final void copyPixelsFromNative(long sourcePointer){
        if(sourcePointer == 0)
            throw new NullPointerException("sourcePointer is null");

        synchronized(ViewerManager.getInstance()){
            this.getDefaultBuffer().copyPixelsFromShortArray(sourcePointer);
        }
    }

    /**
     * Reverses the order of the given rows.
     */
    public final void reverseRows(int startRowIndex, int endRowIndex, int rowStride){
        synchronized(ViewerManager.getInstance()){
            // Calls getAllocatedBuffer directly, so an override of getBuffer does not apply here.
            this.getAllocatedBuffer().reverseRows(startRowIndex, endRowIndex,
                    rowStride);
        }
    }

    /**
     * Reverses the order of the columns within the given rows.
     */
    public final void reverseColumns(int startRowIndex, int endRowIndex,
                                int rowStride){
        synchronized(ViewerManager.getInstance()){
            this.getAllocatedBuffer().reverseColumns(startRowIndex, endRowIndex,
                    rowStride);
        }
    }

    /**
     * Returns a pixel value from this cached image.
     *
     * @param index An index into the pixel values array.
     */
    public final int getPixel(int index){
        synchronized(ViewerManager.getInstance()){
            // Takes the global lock and may allocate on every call.
            return this.getDefaultBuffer().getPixel(index);
        }
    }

    public void discard(){
        synchronized(ViewerManager.getInstance()){
            // The state changes first so that setImagePixels ignores any write that follows.
            this.state = CacheState.DISPOSED;
            // Pixels are dropped without write-back. selectImage below runs even when nothing was
            // allocated.
            this.release(false);
            this.allocator.selectImage(this);
        }
    }

    /**
     * Allocates the image buffer and notifies the allocator.
     */
    public final void finish(){
        this.buffer.allocate();
        this.allocator.showImage(this);
    }

    public final boolean canAllocate(){
        return this.allocator.isVisible();
    }
    public final void release(boolean rehydrate){
        synchronized(ViewerManager.getInstance()){
            // Only allocated buffers reach removeImage.
            if(!this.buffer.isAllocated()) return;
            // Pending changes are offered to the allocator before the store is freed. The store is
            // freed whatever that returns.
            if(rehydrate) this.writeBackIfDirty();
            this.buffer.release();
            this.allocator.removeImage(this);
        }
    }

    public final boolean isAllocated(){ return this.buffer.isAllocated(); }

    /**
     * Number of readers holding this buffer through acquireLock; a held buffer is kept allocated
     * (the allocator's selection leaves it alone).
     */
    private int lockCount = 0;

    /**
     * Holds the pixels in memory while a caller reads them piece by piece; returns the token to
     * hand to releaseLock.
     */
    public final Object acquireLock(){
        synchronized(ViewerManager.getInstance()){
            this.lockCount++;
            this.allocateIfNeeded();
            return this;
        }
    }

    public final void releaseLock(Object token){
        synchronized(ViewerManager.getInstance()){
            if(token == this && this.lockCount > 0) this.lockCount--;
        }
    }

    public final boolean isLocked(){
        synchronized(ViewerManager.getInstance()){
            return this.lockCount > 0;
        }
    }

    /**
     * Computes the minimum and maximum pixel values for this volume.
     */
    public final DoubleRange computeRange() {
        // Reading 8192 samples per readPixels call keeps lock acquisitions to one per chunk.
        short[] buffer = new short[8 * 1024];
        int min = this.getPixel(0), max = min;
        int frameSize = this.size();
        // cachedOffset starts two chunk lengths back, so index 0 already lies past the cached
        // range and forces the first load.
        for(int index = 0, cachedOffset = -buffer.length * 2;
            index < frameSize; ++index){
            int bufferOffset = index - cachedOffset;

            // Load the next range of pixel values into the local array.
            if(bufferOffset >= buffer.length){
                bufferOffset = 0;
                cachedOffset = index;
                int length = frameSize - cachedOffset;
                // The last chunk is shorter. For 20000 samples the loads are 8192 at 0, 8192 at
                // 8192 and 3616 at 16384.
                if(length > buffer.length) length = buffer.length;
                this.readPixels(false, buffer, cachedOffset, length);
            }
            // Shorts widen with sign, so a stored 0xFFFF counts as -1 here.
            int value = buffer[bufferOffset];
            if(value < min) min = value;
            if(value > max) max = value;
        }
        return new DoubleRange(min, max);
    }

    /**
     * Hands an unread-cache buffer to the allocator, and resets it if it is
     * still unread afterwards.
     */
    public final void commit(){
        // State is checked once outside the lock and again after addImage, which may change it. A
        // buffer still unread afterwards is reset.
        if(this.state != CacheState.UNREAD_CACHE) return;
        synchronized(ViewerManager.getInstance()){
            this.allocator.addImage(this);
            if(this.state == CacheState.UNREAD_CACHE) this.reset();
        }
    }

    /** Resets the accumulator and marks this buffer as having no image data. */
    public final void reset(){
        // Not synchronized itself; commit calls it under the global lock.
        this.accumulator.reset();
        this.state = CacheState.NO_IMAGE_DATA;
    }

    /**
     * Returns true unless this buffer is in the unread-cache state.
     */
    public final boolean isNotPending(){
        return this.state != CacheState.UNREAD_CACHE;
    }

    /**
     * Returns a buffer containing the image data in this frame buffer.
     */
    public PixelBuffer getBuffer(boolean loadLocally){ return this.getAllocatedBuffer(); }
    /**
     * Returns {@link #getBuffer(boolean)} without local loading.
     */
    public final PixelBuffer getDefaultBuffer(){
        return this.getBuffer(false);
    }
    /**
     * Returns the pixel buffer, allocating and initializing it first if needed.
     */
    private PixelBuffer getAllocatedBuffer() {
        synchronized(ViewerManager.getInstance()){
            if(!this.buffer.isAllocated()) {
                // Always requests local loading, unlike the default in ensureLoaded.
                this.allocator.setImageSelected(this, true);
                this.ensureZeroFilled();
            }
            // hideImage is called on every access, not only after allocation.
            this.allocator.hideImage(this);
            return buffer;
        }
    }

    /**
     * Fills the buffer with zeros if it has not already been initialized.
     */
    private void ensureZeroFilled(){
        // commit may reset an unread buffer to NO_IMAGE_DATA, in which case it is zero-filled
        // below.
        this.commit();
        if(this.state == CacheState.INITIALIZED) {
            if(!this.tryRestore()){
                // Origin 0,0 makes hasContent report false for the zeroed image, and the index is
                // told the image changed.
                this.accumulator.setOrigin(0,0);
                this.buffer.fill((short)0);
                this.manager.getPresentation().source.onImageChanged(this.imageId);
            }
        }
        else{
            this.buffer.fill((short)0);
        }
    }

    /**
     * Asks the allocator to restore this image's pixels; clears the dirty flag
     * on success.
     */
    private boolean tryRestore(){
        boolean hit = this.allocator.isImageSelected(this);
        // A failed restore leaves dirty unchanged.
        if(hit) this.dirty = false;
        return hit;
    }

    /**
     * If dirty, writes this image back through the allocator.
     */
    private boolean writeBackIfDirty(){
        // Any state other than INITIALIZED reports not synced. A clean initialized buffer reports
        // synced without asking the allocator.
        if(this.state != CacheState.INITIALIZED) return false;
        if(!this.dirty) return true;
        boolean hit = this.allocator.containsImage(this);
        if(hit) this.dirty = false;
        return hit;
    }
    public final boolean isSynced(){
        synchronized(ViewerManager.getInstance()){
            // An unallocated buffer is always reported synced.
            if(!this.buffer.isAllocated()){ return true; }
            return this.writeBackIfDirty();
        }
    }

    public final void setState(CacheState value){
        this.state = value;
    }

    public final CacheState getState(){ return this.state; }

    public String toString(){
        return "VolumeImageBuffer: " + this.manager + ", image " + this.imageId;
    }

    /**
     * Returns a sample sink that writes into this buffer from a source with
     * the given number of samples.
     */
    public final SampleSink toSampleSink(final long sourceSamples){
        // Three size relations are accepted. With equal counts samples copy one to one. If this
        // buffer is three times larger, each source sample is written three times. If the source
        // is three times larger, every third sample is kept. For size 300, a 100-sample source
        // gives stride 3 and a 900-sample source gives decimation.
        final long cache1Samples = this.size();
        if(cache1Samples == sourceSamples){
            return this.createStridedSink(1);
        }else if(cache1Samples == 3 * sourceSamples){
            return this.createStridedSink(3);
        }else if(3 * cache1Samples == sourceSamples){
            return this.createDecimatingSink(3);
        }else{
            throw new IllegalArgumentException("Cannot copy from source with " +
                            sourceSamples + " samples to one with " +
                            cache1Samples + " samples");
        }
    }
    private SampleSink createStridedSink(final int stride){
        return new SampleSink(){

            public final int numSamples(){
                return FrameBuffer.this.size() / stride;
            }
            public final void putSamples(short[] src, int srcOffset,
                                         int srcCount){
                // srcOffset is a stream position, not an index into src, which is read from 0.
                // srcOffset 10 and srcCount 4 with stride 3 write src[0..3], each three times, at
                // 30 to 41.
                FrameBuffer.this.setImagePixels(src, srcOffset * stride,
                        srcCount * stride, stride);
            }
        };
    }
    private SampleSink createDecimatingSink(final int repeatCount){
        return new SampleSink(){

            private short[] samples = null;

            public final int numSamples(){
                // Counts samples on the source side, three per pixel here.
                return FrameBuffer.this.size() * repeatCount;
            }
            /**
             * Keeps every repeatCount-th sample.
             */
            public final void putSamples(short[] src, int start, int end){
                // Sized from the whole array plus one and reused while large enough, so the kept
                // samples always fit.
                int length = src.length / repeatCount + 1;
                if(this.samples == null || this.samples.length < length){
                    this.samples = new short[length];
                }
                int currentIndex, cachedIndex;
                // Starts at the first src index whose stream position start + i is a multiple of
                // repeatCount. With repeatCount 3 and start 4 that is index 2, position 6. The
                // bound end is an element count from src[0].
                for(currentIndex = repeatCount - 1 - (start + repeatCount - 1) % repeatCount,
                    cachedIndex = 0; currentIndex < end; currentIndex += repeatCount,
                    ++cachedIndex){
                    this.samples[cachedIndex] = src[currentIndex];
                }
                // Kept samples land one to one at ceil(start / repeatCount), which is 2 for start
                // 4.
                FrameBuffer.this.setImagePixels(this.samples,
                        (start + repeatCount - 1) / repeatCount,
                        cachedIndex, 1);
            }
        };
    }

    /**
     * Returns a sample source that reads from this buffer into a destination
     * with the given number of samples.
     */
    public final SampleSource toSampleSource(final long destinationSamples){
        // A destination larger than this buffer is rejected. Only equal counts or a third are
        // served.
        final long cache1Samples = this.size();
        if(cache1Samples == destinationSamples){
            return this.createDirectSource();
        }else if(cache1Samples == 3 * destinationSamples){
            return this.createRepeatedSource(3);
        }else {
            throw new IllegalArgumentException("Cannot copy from source with " +
                    cache1Samples + " samples to one with " +
                    destinationSamples + " samples");
        }
    }
    private SampleSource createDirectSource(){
        return new SampleSource(){

            public final int numSamples(){ return FrameBuffer.this.size(); }
            public final void getSamples(short[] dst, int dstOffset, int dstCount){
                FrameBuffer.this.readPixels(false, dst, dstOffset, dstCount);
            }
        };
    }
    private SampleSource createRepeatedSource(final int repeatCount){
        // Checked once when the source is made, so every read maps whole groups.
        if(this.size() % repeatCount != 0){
            throw new IllegalArgumentException("Repeat count " + repeatCount +
                    " does not divide buffer size " + this.size());
        }
        return new SampleSource(){

            public int[] buffer = null;

            public final int numSamples(){
                return FrameBuffer.this.size() / repeatCount;
            }

            /** Reads every repeatCount-th pixel. */
            public final void getSamples(short[] dst, int dstOffset, int dstCount){
                if(this.buffer == null || this.buffer.length < dstCount){
                    this.buffer = new int[dstCount];
                }
                // Reads every repeatCount-th pixel from dstOffset * repeatCount, for example
                // pixels 15, 18 and 21 for dstOffset 5. dst is filled from index 0, as in the
                // direct source.
                FrameBuffer.this.copyPixelsToInt(dstOffset * repeatCount,
                        repeatCount, this.buffer, 0, 1, dstCount, 1);
                // The cast keeps the low 16 bits, so each stored short comes back unchanged.
                for(int i = 0; i < dstCount; ++i) dst[i] = (short) this.buffer[i];
            }
        };
    }

    /**
     * Returns whether the handoff registry is empty.
     */
    public final boolean hasPendingValue(){
        synchronized(ViewerManager.getInstance()){
            return this.handoff.isEmpty();
        }
    }


    /**
     * Takes a resource from another thread.
     */
    public final Object takePendingValue(){
        synchronized(ViewerManager.getInstance()){
            // The buffer is allocated before a value is taken.
            this.getAllocatedBuffer();
            return this.handoff.register();
        }
    }

    /**
     * Returns a resource to another thread.
     */
    public final void setPendingValue(Object value){
        synchronized(ViewerManager.getInstance()){
            this.handoff.release(value);
            // Wakes every thread waiting on the global monitor. The call must sit inside the
            // synchronized block or it throws IllegalMonitorStateException.
            ViewerManager.getInstance().notifyAll();
        }
    }
}
