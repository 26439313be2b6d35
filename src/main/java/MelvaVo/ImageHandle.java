package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import LandeNor.Debug;
import LandeNor.DebugManager;

import StringUtilities.StringCheck;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomFile;
import com.syrobex.lib.dicomtools.PixelFile;
import com.syrobex.lib.dicomtools.PrivateElement;
import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;
import com.syrobex.lib.imaging.SampleSink;
import com.syrobex.lib.imaging.SampleSource;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * An ImageHandle attached to a Dataset. Handles the DICOM
 * header and an attached 2-byte/pixel cache file.
 *
 * A major complication here is that a cache file is not necessarily a proper
 * DICOM file - it can be a raw file. We'd prefer it to always be a proper DICOM
 * file, but we need to handle Datasets whose underlying data does not allow
 * a header to be written.
 *
 */
public final class ImageHandle {
    /** Number of bits per image component */
    private static final int BYTE_BITS = 8;
    /** Number of bits per image pixel */
    private static final int WORD_BITS = 16;
    /** The DICOM extension */
    private static final String DICOM_SUFFIX = ".dcm";
    /** The raw images extension. */
    private static final String RAW_SUFFIX = ".raw";

    /** Cache files of a later version than this one are compatible. */
    private static final DicomFileVersion NEWEST_VERSION = createVersion("IMS3-3-1-P15");
    /** Oldest compatible cache file version. DO NOT MODIFY. */
    private static final DicomFileVersion OLDEST_VERSION = createVersion("IMS0-0-1-P0");
    /** The Dataset that contains all of the image buffers. */
    private DatasetSeries source;
    /** The unique DICOM SOP instance id for this dicom file */
    private String sopInstanceUid;
    /** Geometry of the frames */
    private ImageSlice imageGeometry;
    /** Directory in which the cache file is kept */
    private File cacheDirectory;
    /** The size of each frame buffer.  Note that the buffer holds shorts,
     * so each element is two bytes. */
    private long bufferSize;
    /** Direct references to the frame buffers of this file, copied from the
     * list given to the constructor. */
    private FrameBuffer[] frames;
    /** False when the cache file is written as a raw pixel file rather than
     *  as DICOM.  Once false, it is never set back to true. */
    private boolean useDicom;
    /** The dicom level descriptor.  This object will be lazy loaded, use the
     *  method load() to ensure that the object has been read from file. */
    private DicomObject dicomObject;
    /** DicomFile gets created as needed  */
    private DicomFile dicomFile = null;
    /** PixelFile gets created as needed  */
    private PixelFile pixelFile = null;

    /* Creates a new ImageHandle.  The DicomFile will not be read yet.
     * @param cacheDirectory the directory where the cache file will be kept
     * @param sopInstanceUid the unique ID tagged on this object for Dicom
     * @param useDicom tells us if the objects should be written to disk in Dicom
     *        format.  For objects that have unsupported transfer syntaces (such
     *        as JPEG 2000), this should be false and the file will be written
     *        as a raw binary.
     */
    public ImageHandle(DatasetSeries source, List frames, File cacheDirectory, String sopInstanceUid, boolean useDicom) {
        // A UID is required because it names the cache file; null and "" are both rejected before
        // anything else is set.
        if (StringCheck.isStringEmpty(sopInstanceUid)) {
            throw new IllegalArgumentException("Cannot create dicom file without SOP instance UID");
        }

        this.source = source;
        this.sopInstanceUid = sopInstanceUid;

        // Must run before the frames array is read below, since validateFrames is what fills
        // this.frames.
        validateFrames(source, frames);

        this.cacheDirectory = cacheDirectory;

        // all of the FrameBuffers are the same size
        this.bufferSize = this.frames[0].getProgressValue();

        // Set after validateFrames but before resetFrameStates, because getCacheFile picks the
        // ".dcm" or ".raw" suffix from this flag.
        this.useDicom = useDicom;
        this.dicomObject = null;

        resetFrameStates();
    }

    /**
     * If a cache file already exists on disk, every frame is marked UNREAD_CACHE so its pixels are
     * taken from the file rather than reloaded.
     */
    private void resetFrameStates() {
        if (getCacheFile().exists()) {
            for (int i = 0; i < this.frames.length; i++) {
                this.frames[i].state = CacheState.UNREAD_CACHE;
            }
        }
    }

    /**
     * This method cleans up an ImageHandle. This method should only be called
     * once, directly before the object is thrown away.
     */
    public final void close() {
        try {
            if (dicomFile != null)
                dicomFile.close();
            if (pixelFile != null)
                pixelFile.close();
        } catch (IOException ex) {
            //just record a note in the log.
            DebugManager.getDefault().printWarning("Caught exception closing cache file " +
                    getCacheFile() + ": " + ex);
        }
        //we're preserving the file.  Don't delete it!
        if (useDicom)
            return;
        // Only the raw ".raw" file is removed when the handle is closed; a DICOM cache file stays
        // on disk for reuse.
        deleteCacheFile();
    }

    private void deleteCacheFile() {
        try {
            if (getCacheFile().exists())
                DebugManager.getDefault().printWarning("Deleting cache file: " + getCacheFile());
            // Returns quietly when the file is missing; a SecurityException is swallowed so
            // close() and load() can go on.
            getCacheFile().delete();
        } catch (SecurityException e) {
            //ignored
        }
    }

    /**
     * Checks to make sure that the FrameBuffers in the List are okay.  Throws an exception
     * if something is wrong, sets the image geometry and the FrameBuffers
     */
    private void validateFrames(DatasetSeries source, List frames) {
        // The first frame sets the expected geometry and buffer size; an empty list fails here
        // with an exception from get(0).
        FrameBuffer src = (FrameBuffer) frames.get(0);
        ImageId imageId = src.imageId;
        this.imageGeometry = source.getImageState(imageId);
        SeriesHeader seriesHeader = source.getSeriesHeader();
        int expectedFrameCount = ImageDates.getSamplesPerPixel(seriesHeader, imageId);
        long bufferSize = src.getProgressValue();
        // Each pixel takes two bytes, so a 512x512 single-slice image needs a buffer of 524288
        // bytes.
        if (bufferSize != imageGeometry.getWidth() * imageGeometry.getHeight() *
                imageGeometry.getSliceCount() * 2) {
            throw new IllegalArgumentException("Buffer size does not agree with image parameters");
        }

        /* Check a couple of likely fields of each image buffer to make sure we're not
         * about to do something stupid.
         * We copy the array of frame buffers so that we're safe from the list
         * changing around us. */
        for (Iterator i = frames.iterator(); i.hasNext();) {
            FrameBuffer frame = (FrameBuffer) i.next();

            //check the SOP instance.
            ImageId frameImageId = frame.imageId;
            if (!this.sopInstanceUid.equals(seriesHeader.getImageSopInstanceUid(frameImageId))) {
                throw new IllegalArgumentException("SOP instance for image " +
                        frameImageId + " not correct");
            }
            //make sure the frame number is valid
            int frameNumber = ImageDates.getFrameNumber(seriesHeader, frameImageId);
            // Frame numbers are zero-based, so with 3 samples per pixel only 0, 1 and 2 are
            // accepted.
            if (frameNumber >= expectedFrameCount) {
                throw new IllegalArgumentException("Frame number " +
                        frameNumber + " for image " +
                        frameImageId + " > " + expectedFrameCount);
            }

            //make sure the buffer size hasn't changed
            if (bufferSize != frame.getProgressValue()) {
                throw new IllegalArgumentException("Image size should be the same across frames");
            }
        }

        // The frames are copied to an array only after every one has passed the checks, so a
        // failed check leaves no array behind.
        this.frames = new FrameBuffer[frames.size()];
        this.frames = (FrameBuffer[]) frames.toArray(this.frames);
    }

    /**
     * Returns the dicom object for this file, after loading it.
     *
     * <b>This method is actually lazy loading!</b>
     *
     * @return the dicom file's DicomObject, or NULL if it could not be read or created.
     */
    private DicomObject getDicomObject() {
        load();
        return dicomObject;
    }

    /**
     * Attempt to load a cache file
     */
    public final void load() {
        // Once loaded, or once switched to raw output, this returns at once, so it is cheap to
        // call before every read or write.
        if (dicomObject != null || !useDicom)
            return;

        this.dicomFile = new DicomFile(getCacheFile());
        this.dicomObject = this.readCacheFile();
        //if there was a problem with the cache file, get rid of it
        if (this.dicomObject == null) {
            // An unusable cache file is deleted and a fresh header is built in its place;
            // pixelFile is cleared so it cannot point into the deleted file.
            this.deleteCacheFile();
            this.pixelFile = null;
            this.dicomObject = this.createRawDicomObject();
        }
        else {
            // The header read from the cache is given this series' SOP instance before it is used.
            this.getSeriesHeader().replaceSopInstance(this.dicomObject);
        }
        // If no header could be built either, the handle moves to raw output for good;
        // getCacheFile then returns the ".raw" name.
        this.useDicom = (this.dicomObject != null);

        // A pixel file exists at this point only when readCacheFile succeeded, so stored qualities
        // are read only from a valid cache.
        boolean dicomPresent = useDicom && hasPixelFile();

        //load the image quality of the FrameBuffers
        for (int i = 0; i < this.frames.length; i++) {
            FrameBuffer frame = this.frames[i];
            if (dicomPresent) {
                this.readFrameQuality(frame);
            }
            else {
                //no usable cache, so load the pixels directly
                if (!frame.isSynced()) {
                    frame.allocateIfNeeded();
                }
            }
        }
    }

    /* Creates a new DicomObject with some of the major
     * tags set and no pixel data.
     */
    private DicomObject createRawDicomObject() {
        try {
            DicomObjectBuilder ddoDCB = DicomObjectBuilder.createFromDataset(this.getSeriesHeader(), this.source, this.sopInstanceUid);

            DicomObject dicomObject = ddoDCB.build(false);
            fillDefaultTags(dicomObject);

            return dicomObject;
        }
        catch (DicomException ex) {
            DebugManager.getDefault().printException(
                    "Failed to create a DicomObject for " + this.source +
                    "; will fall back to using raw pixel file", ex);
        }
        // null here makes load() switch the handle to raw output.
        return null;
    }

    private boolean hasPixelFile() {
        if (this.pixelFile != null) {
            return true;
        }
        return false;
    }

    private int getFrameNumber(FrameBuffer frame) {
        return ImageDates.getFrameNumber(source.getSeriesHeader(), frame.imageId);
    }

    private PixelFile createPixelFile() {
        int pixelRepresentation = ImageDates.getPixelRepresentation(source.getSeriesHeader(), frames[0].imageId);
        // PixelRepresentation 1 means signed samples and 0 means unsigned.
        boolean isSigned = (pixelRepresentation == 1);
        File cacheFile = getCacheFile();
        // 2 bytes per sample
        PixelFile pFile = new PixelFile(cacheFile, imageGeometry.getSliceCount(),
                (imageGeometry.getWidth() * imageGeometry.getHeight()), 2,
                WORD_BITS, isSigned, true, frames.length, true);
        // A raw pixel file has no header, so the pixels start at byte 0.
        pFile.setPixelDataOffset(0);
        return pFile;
    }

    /**
     * Checks that a DICOM file is compatible with the Dataset. If something
     * is up with the file, we'll log a warning.
     *
     * Used by the method readCacheFile().
     */
    private boolean checkConsistency(DicomObject dicom) throws DicomException {
        boolean allGood = true;
        if (!isVersionCompatible(dicom)) {
            DebugManager.getDefault().printWarning("Incompatible file version");
            allGood = false;
        }

        //get the frame and series information
        ImageId frameId = frames[0].imageId;
        SeriesHeader header = source.getSeriesHeader();

        // The checks below log every mismatch before returning, rather than stopping at the first
        // one.
        if (!header.getElementValue(frameId, 462).equals(dicom.getS(462))) {
            DebugManager.getDefault().printWarning("Inconsistent PhotometricInterpretation");
            allGood = false;
        }

        int pixelRepresentation = ImageDates.getPixelRepresentation(header, frameId);
        if (pixelRepresentation != dicom.getI(478)) {
            DebugManager.getDefault().printWarning("Inconsistent PixelRepresentation");
            allGood = false;
        }
        // Planar configuration is checked only for multi-component images; it must be 0, the value
        // fillDefaultTags writes.
        if (ImageDates.getComponentCount(header, frameId) > 1) {
            if (0 != dicom.getI(463)) {
                DebugManager.getDefault().printWarning("Inconsistent PlanarConfiguration");
                allGood = false;
            }
        }

        if (imageGeometry.getHeight() !=
                dicom.getI(466)) {
            DebugManager.getDefault().printWarning("Inconsistent number of Rows");
            allGood = false;
        }
        if (imageGeometry.getWidth() !=
                dicom.getI(467)) {
            DebugManager.getDefault().printWarning("Inconsistent number of Columns");
            allGood = false;
        }

        return allGood;
    }

    /**
     * Checks if the file version on the Dicom Object is at
     * the proper revision
     */
    private boolean isVersionCompatible(DicomObject dicom)
            throws DicomException {

        //If no private quality is stored, it's compatible.
        PrivateElement privEl = new PrivateElement(dicomFile.getTransferSyntaxCode(), getFrameCount(dicom));
        // Double.MAX_VALUE is the value that means no stored quality; such a file holds no private
        // data, so its version does not matter.
        if (privEl.getImsImageQuality(dicom, 0) == Double.MAX_VALUE)
            return true;

        DicomObject metaInfo = dicom.getFileMetaInformation();
        if (metaInfo == null) {
            return false;
        }

        String value = metaInfo.getS(33);
        if (value == null) {
            return false;
        }

        try {
            Version version = new DicomFileVersion(value);

            //a version later than NEWEST_VERSION is compatible
            if (version.compareTo(NEWEST_VERSION) > 0) {
                return true;
            }
            //so is the oldest compatible version itself
            if (version.isSameVersion(OLDEST_VERSION)) {
                return true;
            }

            //Fail under any other circumstances
            return false;
        }
        catch (VersionException e) {
            // A version string that does not match the pattern counts as incompatible rather than
            // as an error.
            return false;
        }
    }

    /**
     * Reads a cache file.  On read, we make sure that the
     * file's version matches that of the current program.  If no
     * version is present, or if this does not match, we'll
     * return null.
     *
     * @return a DICOM Object that has been read and checked for
     * version compatibility, or NULL if the file does not exist or is unusable.
     *
     */
    private DicomObject readCacheFile() {
        Debug debug = DebugManager.getDefault();

        //The file does not exist.
        if (!this.dicomFile.exists()) {
            return null;
        }
        String errorMsg = "Error reading DICOM cache file \"" + this.dicomFile.getFilename() + "\"";

        try {
            DicomObject dicomObject = this.dicomFile.readHeader();

            if (!this.checkConsistency(dicomObject)) {
                debug.printWarning("DICOM file " + getCacheFile() + " is inconsistent with the Dataset");
                return null;
            }

            if (!this.dicomFile.hasPixelData()) {
                debug.printWarning("File \"" + getCacheFile() + "\" has no pixel data.");
                return null;
            }
            // pixelFile is set only after every check has passed; load() relies on this to tell
            // whether the cache holds usable pixels.
            this.pixelFile = this.dicomFile.getPixelFile();

            return dicomObject;
        }
        catch (IOException ex) {
            debug.printException(errorMsg, ex);
        }
        catch (DicomException ex) {
            debug.printException(errorMsg, ex);
        }
        return null;
    }

    /**
     * Reads the image quality for a frame and assigns it to the image.
     */
    private void readFrameQuality(FrameBuffer frame) {
        try {

            PrivateElement privEl = new PrivateElement(dicomFile.getTransferSyntaxCode(), getFrameCount(dicomObject));

            int frameNumber = this.getFrameNumber(frame);

            double sourcePosition;
            double sourceScale;
            long timestamp;

            //no private quality stored: treat the frame as complete
            if (privEl.getImsImageQuality(dicomObject, frameNumber) == Double.MAX_VALUE) {
                sourcePosition = 1;
                sourceScale = 1;
                timestamp = bufferSize;
            }
            else {
                sourcePosition = privEl.getImsImageCompressionFraction(dicomObject, frameNumber);
                sourceScale = privEl.getImsImageQuality(dicomObject, frameNumber);
                timestamp = (long) privEl.getImsImageBytesTransferred(dicomObject, frameNumber);
            }

            double scale;
            boolean dirty;
            // For a source that loads its images, the branches below decide whether the frame still
            // needs loading; in every other case it is marked dirty with its timestamp as scale.
            if (source.isSourceCancelled()) {
                //The image wasn't loaded
                if (sourceScale <= 0) {
                    sourcePosition = 0;
                    sourceScale = 0;
                    timestamp = 0;
                    scale = -1;
                    dirty = false;
                }
                else if (!(sourceScale >= 1)) {
                    double sizeRatio = computeSizeRatio(frame);
                    scale = source.getLoadFactor() * sizeRatio;
                    // The frame is dirty only when the expected load, load factor times size
                    // ratio, is no more than the bytes transferred.
                    dirty = scale <= timestamp;
                }
                else {
                    scale = timestamp;
                    dirty = true;
                }
            }
            else {
                scale = timestamp;
                dirty = true;
            }

            PositionState quality = frame.accumulator;

            quality.setOrigin(sourceScale, sourcePosition);
            quality.timestamp = timestamp;
            quality.scale = scale;
            quality.dirty = dirty;

            // INITIALIZED is set only when no DicomException was thrown, so a failed read leaves
            // the frame's earlier cache state as it was.
            frame.state = CacheState.INITIALIZED;

        }
        catch (DicomException ex) {
            //the frame keeps its current quality
        }
    }

    /**
     * Computes a frame's buffer size times its component count,
     * divided by the slice count.
     */
    private double computeSizeRatio(FrameBuffer frame) {
        SeriesHeader seriesHeader = source.getSeriesHeader();
        ImageId id = frame.imageId;
        int componentCount = ImageDates.getComponentCount(seriesHeader, id);
        // For example, a 1,048,576-byte buffer with 3 components over 4 slices gives 786432.0.
        return ((double) (componentCount * frame.getProgressValue())) / ((double) imageGeometry.getSliceCount());
    }

    /**
     * Writes the frame's quality data to the DicomObject
     */
    private void writeFrameMetadata(DicomObject dicomObject, FrameBuffer frame) throws DicomException {
        int frameCount = getFrameCount(dicomObject);
        PrivateElement privateElement = new PrivateElement(dicomFile.getTransferSyntaxCode(), frameCount);

        int frameNumber = ImageDates.getFrameNumber(source.getSeriesHeader(), frame.imageId);

        PositionState quality = frame.accumulator;

        double x = quality.originX;
        double y = quality.originY;
        // This mirrors readFrameQuality: originY is stored as the compression fraction and originX
        // as the quality.
        privateElement.setImsImageCompressionFraction(dicomObject, y, frameNumber);
        privateElement.setImsImageQuality(dicomObject, x, frameNumber);
        privateElement.setImsImageBytesTransferred(dicomObject,
                quality.timestamp, frameNumber);
    }

    /**
     * Sets the lossy flag to "01" if any frame is below full quality.
     * Otherwise the series' own value is used, "00" if it has none.
     * Nothing is done if the DicomObject has no lossy flag.
     */
    private void updateLossyFlag(DicomObject dicomObject) throws DicomException {
        if (dicomObject.get(504) == null) {
            return;
        }
        boolean allLossless = true;
        for (int i = 0; i < frames.length && allLossless; i++) {
            FrameBuffer frame = frames[i];
            PositionState quality = frame.accumulator;

            // The loop stops at the first frame below full quality.
            if (quality.originX < 1.0) {
                allLossless = false;
            }
        }
        String loss = "01";
        if (allLossless)
            loss = this.getSeriesHeader().getElementValueString(frames[0].imageId, 504, "00");

        dicomObject.set(504, loss);
    }

    private int getFrameCount(DicomObject dicomObject) throws DicomException {
        if (dicomObject == null) {
            if (frames != null)
                return frames.length;
            else
                return 1;
        }
        else {
            int frameCount = dicomObject.getI(464);
            // Integer.MAX_VALUE is read as a missing NumberOfFrames, and both that and values
            // under 1 are taken as a single frame.
            if (frameCount < 1 || frameCount == Integer.MAX_VALUE)
                frameCount = 1;
            return frameCount;
        }
    }

    /**
     * Fills in the pixel description tags so that the DicomObject matches
     * the frame buffers.
     */
    private void fillDefaultTags(DicomObject dicomObject) throws DicomException {
        int pixelRepresentation = ImageDates.getPixelRepresentation(source.getSeriesHeader(), this.frames[0].imageId);
        String photometric = dicomObject.getS(462);
        int minimumPixelValue = dicomObject.getI(479);
        int maximumPixelValue = dicomObject.getI(480);
        int bitsAllocated = dicomObject.getI(475);

        // When BitsAllocated is missing, 16 bits are used; 8 bits are used only for unsigned RGB
        // data with pixel values from 0 to 255.
        if (bitsAllocated == Integer.MAX_VALUE) {
            bitsAllocated = WORD_BITS;
            if ((minimumPixelValue >= 0) && (maximumPixelValue <= 255) &&
                    (0 == pixelRepresentation) && ("RGB".equals(photometric))) {
                bitsAllocated = BYTE_BITS;
            }
        }

        int bitsStored = dicomObject.getI(476);
        if (bitsStored == Integer.MAX_VALUE)
            bitsStored = bitsAllocated;

        //now go and save all of the values
        int photometricComponent = ImageDates.componentsForPhotometric(photometric);
        dicomObject.set(461, new Integer(photometricComponent));
        dicomObject.set(466, new Integer(this.imageGeometry.getHeight()));
        dicomObject.set(467, new Integer(this.imageGeometry.getWidth()));
        dicomObject.set(478, new Integer(pixelRepresentation));
        dicomObject.set(475, new Integer(bitsAllocated));
        dicomObject.set(476, new Integer(bitsStored));
        // High bit is bits stored minus one; for example, 12 bits stored gives 11.
        dicomObject.set(477, new Integer(bitsStored - 1));

        //these are new to the dicom file, so we should put in some defaults...
        if (dicomObject.get(504) == null) {
            dicomObject
                    .set(504, "00");
        }

        if (photometricComponent > 1)
            dicomObject.set(463, new Integer(0));
    }

    /**
     * Returns where the cache file will live
     * @return the dicom file name
     */
    private File getCacheFile() {
        String ext = DICOM_SUFFIX;
        if (!useDicom) {
            ext = RAW_SUFFIX;
        }
        return new File(this.cacheDirectory, this.sopInstanceUid + ext);
    }

    /* Writes a frame to the cache file.  If the file is kept in DICOM
     * format, the header is written or rewritten first; if that fails
     * before any pixel file exists, the file falls back to a raw pixel file.
     */
    public final void writeFrame(FrameBuffer frame, MetricsSource queue) throws IOException, DicomException {
        try {
            // The queue is reset before the write and flushed in the finally block, so a failed
            // write still flushes it.
            queue.reset();

            //Load this DicomObject if it hasn't been loaded already.
            load();

            if (this.frames == null) {
                throw new IllegalStateException("DicomCacheFile has not been initialized with a VolumeImageBuffer");
            }
            if (!frame.isAllocated()) {
                throw new IllegalStateException("Attempting to write out a buffer that is not allocated");
            }

            if (useDicom) {
                //update the different frame's image qualities, etc.
                try {
                    this.writeFrameMetadata(dicomObject, frame);
                    this.updateLossyFlag(dicomObject);

                    // The header can be rewritten in place only when pixel data already follows
                    // it; otherwise a full header is written and the pixel file is taken from it.
                    boolean hasPixelData = pixelFile != null && dicomFile.hasPixelData();

                    if (hasPixelData) {
                        dicomFile.rewriteHeader(dicomObject);
                    }
                    else {
                        dicomFile.writeHeader(dicomObject, true);
                        pixelFile = dicomFile.getPixelFile();
                        if (pixelFile == null)
                            throw new IllegalStateException(
                                    "DicomFile.getPixelFile() returned null after writing header");
                    }
                }

                //The dicom object could not be written.  We will advance directly to writing
                //a raw image.
                catch (Exception e) {
                    DebugManager.getDefault().printException(
                            "Error writing DICOM header for file " +
                            getCacheFile() + ": " + e, e);

                    //if the pixel file is NULL, the DICOM header failed to initialize.
                    if (pixelFile == null) { //time to bail us out to a raw pixel file
                        File filename = dicomFile.getFilename();

                        dicomFile.close();
                        // useDicom is set to false before createPixelFile runs below, so the new
                        // file gets the ".raw" name.
                        useDicom = false;
                        dicomObject = null;
                        dicomFile = null;
                        filename.delete();
                    }
                }
            }

            if (pixelFile == null) {
                pixelFile = createPixelFile();
            }

            int maxValue = ImageDates.getPixelValueShift(source.getSeriesHeader(), frames[0].imageId);
            long numberOfSamples = pixelFile.getNumberOfSamples();
            SampleSource sampleSource = frame.toSampleSource(numberOfSamples);

            int frameNumber = getFrameNumber(frame);
            PixelFileMetrics metrics = queue.getMetrics();
            pixelFile.writeImage(frameNumber, sampleSource, maxValue, metrics);
        }
        finally {
            queue.flush();
        }
    }

    /* Reads a frame from the cache file.
     */
    public final void readFrame(FrameBuffer frame, MetricsSource queue) throws IOException {
        try {
            // The queue is stopped while reading and started again in the finally block, even when
            // the read fails.
            queue.stop();

            //ensure that the dicom file has been loaded.
            load();

            if (this.frames == null) {
                throw new IllegalStateException("DicomCacheFile has not been initialized with a VolumeImageBuffer");
            }
            if (!frame.isAllocated()) {
                throw new IllegalStateException("Attempting to read in a buffer that is not allocated");
            }
            int maxValue = ImageDates.getPixelValueShift(source.getSeriesHeader(), frames[0].imageId);
            // load() must have left a pixel file in place here; a raw handle that has not written
            // any frame yet has none, and this line would then throw.
            long numberOfSamples = pixelFile.getNumberOfSamples();
            SampleSink sampleSink = frame.toSampleSink(numberOfSamples);
            int frameNumber = getFrameNumber(frame);
            PixelFileMetrics metrics = queue.getMetrics();
            pixelFile.readImage(frameNumber, sampleSink, maxValue, metrics);
        }
        finally {
            queue.start();
        }

    }

    private SeriesHeader getSeriesHeader() {
        return source.getSeriesHeader();
    }

    /** Version of a cache file. */
    private static final class DicomFileVersion extends Version {
        private static final String PATTERN =
                "^IMS(\\d+)-(\\d+)-(\\d+)-P(\\d+)(?:-B(\\d+))?[-_]?(.*)$";

        DicomFileVersion(String value) throws VersionException {
            super(value, PATTERN, false);
        }
    }

    private static DicomFileVersion createVersion(String value) {
        try {
            return new DicomFileVersion(value);
        }
        catch (VersionException ex) {
            // This runs during static initialization, so a bad constant stops the class from
            // loading at all.
            throw new IllegalStateException(
                    "Could not create DicomFileVersion from string " +
                    value +
                    ": " + ex);
        }
    }
}
