package MelvaVo;

import FileUtilities.DirectoryLock;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import LandeNor.DebugManager;

import CaltaLor.PrefixLog;

import java.util.Collection;
import java.util.List;

/**
 * Base class that maps the images of one series to indexes and loads them.
 * <p>One of the initialization methods must be called first:</p>
 * <ul>
 *   <li>{@link #initialize(SeriesHeader)}
 *       <i>or</i> {@link #initializeFromLookup(SeriesHeader)} <i>or</i>
 *       {@link #initializeFromCache(SeriesHeader)}</li>
 * </ul>
 */
public abstract class SeriesProcessor
{
    /** The log to send all messages to. */
    public PrefixLog log =
            new PrefixLog(DebugManager.getDefault(), "");

    /** Metadata of the current series. */
    public SeriesHeader seriesHeader = null;

    /**
     * Null until an initialization method runs; methods that use it fail before then.
     */
    private DatasetMap lookup = null;

    /**
     * Volatile so a load started on one thread is seen as loaded on others.
     */
    private volatile boolean loaded = false;

    /** How far apart two images of the series are shown, set by the series' image prefetcher. */
    public ImageDistanceFunction distanceFunction = null;

    /**
     * Set the prefix for log messages from this SeriesProcessor.
     * @param prefix description to prepend to log messages
     */
    public final void setLogPrefix(final String prefix)
    {
        this.log = new PrefixLog(DebugManager.getDefault(), prefix);
    }

    public final PrefixLog getLog()
    {
        return this.log;
    }

    /**
     * @return the {@link SeriesHeader#getSeriesInstanceUid()} of the series
     *     currently described by this processor
     * @throws IllegalStateException if none of the initialization methods have
     *     been called, so no series is described yet
     */
    public final String getSeriesUid()
    {
        // The header is checked explicitly so an early call gives a clear error, not a null
        // pointer.
        if (this.seriesHeader == null)
        {
            throw new IllegalStateException(
                    "getSeriesUid() called before setSeriesHeader()");
        }
        return this.seriesHeader.getSeriesInstanceUid();
    }

    /**
     * @return the {@link SeriesHeader} of the series currently described by
     *      this processor, or null if none of the initialization methods have
     *      been called, so no series is described yet.
     */
    public final SeriesHeader getSeriesHeader() { return this.seriesHeader; }

    /**
     * Return the number of images in this series.
     * <p>This method should only be called after invoking one of the
     * initialization methods.</p>
     * @return the number of images in this series
     * @see #initialize(SeriesHeader)
     * @see #initializeFromLookup(SeriesHeader)
     * @see #initializeFromCache(SeriesHeader)
     */
    public int getImageCount()
    {
        return this.lookup.getGroupCount();
    }

    /**
     * Return the number of instances in a particular image.
     * <p>This method should only be called after invoking one of the
     * initialization methods.</p>
     * @param index the image index
     * @return the number of instances in the image
     * @see #initialize(SeriesHeader)
     * @see #initializeFromLookup(SeriesHeader)
     * @see #initializeFromCache(SeriesHeader)
     */
    public int getInstanceCount(final int index)
    {
        return this.lookup.getImageCountInGroup(index);
    }

    /**
     * Load or reload the given image.
     * @param cache the cached directory to write to
     * @param index the index of the image to load
     * @return the loaded series, or a node describing a problem
     */
    public abstract DatasetSeries readImage(DirectoryLock cache, int index);

    /**
     * Checks that the photometric interpretation of the image is supported
     * and calls readImage() if so, otherwise returns an error node.
     * <p>This method should only be called after invoking one of the
     * initialization methods.</p>
     * @param cache - locked directory for cache retrieval
     * @param index - the group index to read in
     * @return resulting DatasetSeries or error object
     */
    public final DatasetSeries loadImage(final DirectoryLock cache,
            final int index)
    {
        // The check runs before readImage, so subclasses never read images with an unsupported
        // photometric interpretation.
        final String unsupportedPIError =
                ImageDates.findPhotometricInterpretation(
                        this.seriesHeader, getImages(createLocation(index)));
        if (unsupportedPIError != null)
        {
            final String message =
                    "Unsupported Photometric Interpretation: "
                        + unsupportedPIError;
            // The error comes back as a node rather than an exception, so callers treat it as a
            // load result.
            return new ErrorState(this.seriesHeader, message);
        }
        return readImage(cache, index);
    }

    /**
     * Prepare to load the metadata for a series.
     * <p>After this method is complete, {@link #getImageCount()} etc. will work
     * as expected.</p>
     * @param seriesHeader this series
     */
    public final void initialize(final SeriesHeader seriesHeader)
    {
        setHeaderAndLookup(seriesHeader, new DatasetMap(seriesHeader));
    }

    /**
     * Same as {@link #initialize(SeriesHeader)} with a flag passed on to the
     * lookup map.
     * @param seriesHeader this series
     * @param forceInstances the flag for the lookup map
     */
    public final void initializeWithFlag(final SeriesHeader seriesHeader,
            final boolean forceInstances)
    {
        setHeaderAndLookup(seriesHeader,
                new DatasetMap(seriesHeader, forceInstances));
    }

    /**
     * Initialize this series with an ungrouped lookup map.
     * @param seriesHeader the metadata to apply to this series
     * @see #getSeriesHeader()
     * @see #addImage(ImageId)
     */
    public final void initializeFromLookup(final SeriesHeader seriesHeader)
    {
        setHeaderAndLookup(
                seriesHeader, DatasetMap.createUngrouped(seriesHeader));
    }

    /**
     * Initialize this series with a locked lookup map.
     * @param seriesHeader the metadata to apply to this series
     * @see #getSeriesHeader()
     */
    public final void initializeFromCache(final SeriesHeader seriesHeader)
    {
        setHeaderAndLookup(seriesHeader, DatasetMap.createLocked(seriesHeader));
    }

    private void setHeaderAndLookup(
        final SeriesHeader seriesHeader,
        final DatasetMap lookup)
    {
        // The header is set before the log prefix, which reads its UID; a null header fails here.
        this.seriesHeader = seriesHeader;
        this.lookup = lookup;
        // Each initialization replaces the log, so messages are prefixed with the current series
        // UID.
        setLogPrefix(this.seriesHeader.getSeriesInstanceUid() + ": ");
    }

    /**
     * Retrieve the image location for the given image index.
     * <p>This method may only be called if the header has been initialized.</p>
     * @param index the image index
     * @return the location of the image in this series
     */
    public final SeriesKey createLocation(int index)
    {
        return new SeriesKey(getSeriesUid(), index);
    }

    /**
     * Retrieve the image for the given UID, or throw an exception if the
     * image UID is not valid for this series.
     * @param imageUid the image UID to find
     * @param instanceIndex the instance index to narrow the search, or -1
     *     if the first instance of the image should be returned
     * @return the subuid for calls to the client api
     * @throws IllegalArgumentException if imageUid is not a UID of an image or
     *     instance in this series
     */
    public final ImageId requireImageId(
            final String imageUid, final int instanceIndex)
    {
        final ImageId match =
                this.seriesHeader.findImageId(imageUid, instanceIndex);
        if (match == null)
        {
            throw new IllegalArgumentException(
                "Image UID " + imageUid + " is not part of series "
                + getSeriesUid());
        }
        return match;
    }

    /**
     * Checks if an image exists in the loaded series.
     * @param imageUid the image UID to find
     * @return true if the imageUid points to an image part of this
     * series, else returns false
     */
    public final boolean hasImage(final String imageUid)
    {
        // An instance index of -1 matches any instance of the image.
        final ImageId match = this.seriesHeader.findImageId(imageUid, -1);
        if (match == null)
        {
            return false;
        }
        return true;
    }

    /**
     * Get the index of the image with the given id.
     * @param id the id to find
     * @return the index of the corresponding image
     */
    public final int getImageIndex(final ImageId id) {
        return this.lookup.getGroupIndex(id);
    }

    /**
     * Get the index of the image with the given UID.
     * <p>An instance index of -1 is used because this method only needs to
     * find the image.</p>
     * @param imageUid the image UID to find
     * @return the index of the image
     * @throws IllegalArgumentException if imageUid is not a UID of an image in
     *      this series
     */
    public final int getIndexOfImage(final String imageUid)
    {
        return getImageIndex(requireImageId(imageUid, -1));
    }

    /**
     * Add a subuid to the map that converts image ids to indexes.
     * @param subuid the client api subuid to add
     * @see #initializeFromLookup(SeriesHeader)
     * @see #initializeFromCache(SeriesHeader)
     */
    public final void addImage(final ImageId subuid)
    {
        // Works only on lookups that accept added images, such as those from initializeFromLookup.
        this.lookup.addImage(subuid);
    }

    /**
     * Adds multiple images to the map that converts image IDs to indexes.
     * <p>Image IDs will be added in the order they appear in the list.</p>
     * @param subuids the subuids to add
     * @see #addImage(ImageId)
     */
    public final void addImages(final Collection subuids)
    {
        for (final Object imageId : subuids)
        {
            addImage((ImageId) imageId);
        }
    }

    /**
     * Removed an image from this series.
     * @param subuid the image
     */
    public final void removeImage(final ImageId subuid)
    {
        this.lookup.removeImage(subuid);
    }

    /**
     * Return the list of subuids that have been added to the mapping.
     * @param index the image index
     * @return the list of images for the given index
     */
    public final List getImagesForIndex(final int index)
    {
        return getImages(createLocation(index));
    }

    /**
     * Return the list of subuids that have been added to the mapping.
     * @param location the image location
     * @return the list of images for the given {@link SeriesKey}
     */
    public final List getImages(final SeriesKey location)
    {
        return this.lookup.getGroupImages(location.number);
    }

    /**
     * Returns the first instance of an image with the given index.
     * @param index the index of the image to find
     * @return the subuid to identify the image
     */
    public final ImageId getImage(final int index)
    {
        return this.lookup.getFirstImage(index);
    }

    /**
     * Called by {@link #loadAll()} for each image index.
     * <p>The default implementation does nothing.</p>
     * @param index the index of the image
     */
    public void processImage(final int index)
    {
    }

    public final boolean isLoaded()
    {
        return this.loaded;
    }

    /**
     * Cause all images in the series to be processed, once.
     */
    public final void loadAll()
    {
        // Not atomic: two threads can both see false and process the images twice.
        if (this.loaded)
        {
            return;
        }
        // The flag is set before processing, so a failure part way leaves the series marked loaded
        // and it is not retried.
        this.loaded = true;
        // The image count is read again each pass, so images added during processing are included.
        for (int i = 0; i < getImageCount(); i++)
        {
            processImage(i);
        }
    }

    /**
     * Log a debugging message about this series.
     * @param message the debug message
     */
    public final void logDebug(final String message)
    {
        this.log.debug(message);
    }

    /**
     * Log a trace message about this series.
     * @param message the trace message
     */
    public final void logTrace(final String message)
    {
        this.log.trace(message);
    }

    /**
     * Record an error message about this series without a throwable.
     * <p>Call {@link #logError(String, Throwable)} if there is a{@link
     * Throwable} object associated with this message.</p>
     * @param message the message
     */
    public final void logMessage(final String message)
    {
        logError(message, null);
    }

    /**
     * Record an error about this series.
     * @param message the message
     * @param throwable the throwable object associated with the error, or
     *     null if the message does not correspond to a throwable
     */
    public final void logError(
        final String    message,
        final Throwable throwable)
    {
        this.log.error(message, throwable);
    }

    /**
     * Returns whether a private copy of the file is required.
     * The default implementation returns {@code false}.
     *
     * @return {@code true} if the file needs to be copied to a private
     *         directory by the reader.
     */
    public boolean requiresCopy()
    {
        return false;
    }

    /**
     * Retrieves the offset which should be applied to slice number
     * values of this series.
     *
     * The default implementation always returns zero.
     *
     * @return the current slice offset for this series description.
     */
    public double getOffset()
    {
        return 0.0d;
    }

    /**
     * Sets the offset which should be applied to slice number values.
     * The default implementation does nothing.
     *
     * @param seriesOffset new value for the offset.
     *
     * @see #getOffset
     */
    public void setOffset(final double seriesOffset)
    {
        return;
    }
}
