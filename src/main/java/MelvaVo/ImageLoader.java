/*
 * Keeps, for one series, a map from each FrameBuffer to the ImageHandle that stores its pixels on
 * disk, plus the set of SOP instance UIDs that already have a handle. add checks that a batch of
 * buffers shares one unused UID, then creates one handle that every buffer in the batch shares.
 * Frame reads and writes go through that handle with the shared codec. The first IOException, or
 * DicomException on write, disables the loader and runs the cleanup task, and after that both
 * return false. Subclasses decide persistence and availability, and create picks which subclass to
 * build.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import LandeNor.DebugManager;

import Viewer.Imaging.Dataset.PixelArray;

import com.archimed.dicom.DicomException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class cache the images list of a series.
 */
public abstract class ImageLoader implements ImageViewerSite {
	/**
	 * Keyed by FrameBuffer; several buffers map to the same ImageHandle when they share a SOP
	 * instance UID.
	 */
	private final Map entriesByFile;
	/**
	 * Every UID passed to addEntry; checkSopInstanceUid uses it to reject a second handle for the
	 * same UID.
	 */
	private final Set sopInstanceUids;
	public final DatasetSeries context;
	private final CleanupTask cleanupTask;
	public final File cacheDirectory;
	/**
	 * Set only by disable and never cleared here, so a disabled loader stays inactive.
	 */
	private boolean disabled;
	/**
	 * Accumulator of the first non-initialized buffer seen by linkImages; it is kept across calls,
	 * so later buffers copy from it.
	 */
	private PositionState firstSeriesImage;
	public MetricsSource codec;

	public ImageLoader(DatasetSeries context, File cacheDirectory, CleanupTask cleanupTask) {
		this.entriesByFile = new HashMap();
		this.sopInstanceUids = new HashSet();
		this.disabled = false;
		this.firstSeriesImage = null;
		this.codec = new MetricsTimer();
		this.context = context;
		this.cleanupTask = cleanupTask;
		this.cacheDirectory = cacheDirectory;
	}
	
	public abstract void purgeImages(List images);

	public abstract boolean isPersistent();

	public abstract boolean isAvailable();

	public final DatasetSeries getContext() {
		return context;
	}

	public final File getCacheDirectory() {
		return cacheDirectory;
	}

	public final synchronized List getImages() {
		return new ArrayList(this.entriesByFile.values());
	}

	/**
	 * The UID check and the insertion run under the same lock, so two concurrent adds of one UID
	 * cannot both pass the check.
	 */
	public final synchronized void add(final List images, final boolean b) {
		final String checkSopInstanceUid = this.checkSopInstanceUid(images);
		this.addEntry(checkSopInstanceUid, images, b);
	}

	public final void linkImages(final List list) {
		final Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			final FrameBuffer volumeImageBuffer = (FrameBuffer) iterator.next();
			// Buffers already INITIALIZED keep their accumulator untouched and never become the
			// reference.
			if (volumeImageBuffer.getState() == CacheState.INITIALIZED) {
				continue;
			}
			if (this.firstSeriesImage == null) {
				volumeImageBuffer.accumulator.reset();
				this.firstSeriesImage = volumeImageBuffer.accumulator;
			} else {
				volumeImageBuffer.accumulator.copyFrom(this.firstSeriesImage);
			}
		}
	}

	public final synchronized ImageHandle getEntry(final FrameBuffer volumeImageBuffer) {
		return (ImageHandle) this.entriesByFile.get(volumeImageBuffer);
	}

	/**
	 * Does no UID validation itself; each buffer in list is mapped to the one new handle,
	 * replacing any earlier mapping for that buffer.
	 */
	public final synchronized void addEntry(final String s, final List list, final boolean b) {
		final ImageHandle dicomCacheFile = new ImageHandle(this.context, list, this.cacheDirectory, s, b);
		final Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			this.entriesByFile.put(iterator.next(), dicomCacheFile);
		}
		this.sopInstanceUids.add(s);
	}

	/**
	 * Example: three buffers that all resolve to UID A, with A unused, return A. If the second
	 * resolves to B, the mismatch exception is thrown. If A is already in sopInstanceUids, the
	 * duplicate exception is thrown.
	 */
	public final String checkSopInstanceUid(final List list) {
		if (list.isEmpty()) {
			throw new IllegalArgumentException("Empty list of VolumeImageBuffers");
		}
		String element = null;
		final Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			final FrameBuffer volumeImageBuffer = (FrameBuffer) iterator.next();
			final String sopInstanceUid = this.context.getSeriesHeader().getImageSopInstanceUid(volumeImageBuffer.imageId);
			if (element == null) {
				element = sopInstanceUid;
				continue;
			}
			if (!element.equals(sopInstanceUid)) {
				throw new IllegalArgumentException(new StringBuffer().append("Cannot add cache file for list of VolumeImageBuffers with different SOP instance UIDs. First is ").append(element).append(", current is ").append(sopInstanceUid).toString());
			}
		}
		if (this.sopInstanceUids.contains(element)) {
			throw new IllegalArgumentException(new StringBuffer().append("Duplicate SOP instance UID ").append(element).toString());
		}
		return element;
	}

	public final void hideImage(final FrameBuffer volumeImageBuffer) {
		ViewerManager.getInstance().track(volumeImageBuffer);
	}

	public final void showImage(final FrameBuffer volumeImageBuffer) {
		ViewerManager.getInstance().track(volumeImageBuffer);
	}

	public final void removeImage(final FrameBuffer volumeImageBuffer) {
		ViewerManager.getInstance().untrack(volumeImageBuffer);
	}

	public final void setImageSelected(final FrameBuffer volumeImageBuffer, final boolean b) {
		if (volumeImageBuffer.isLocked()) {
			return;
		}
		ViewerManager.getInstance().allocateBuffer(volumeImageBuffer, b);
	}

	public final PixelBuffer getImageAt(final int n) {
		return new PixelArray(n);
	}

	public final boolean isVisible() {
		return true;
	}

	public final void disable() {
		this.disabled = true;
		this.cleanupTask.run();
	}

	public final boolean isImageSelected(final FrameBuffer volumeImageBuffer) {
		if (!this.isActive() || !this.isAvailable()) {
			return false;
		}
		// The buffer must have been registered through add, because getEntry returns null
		// otherwise; only IOException is caught, and it disables the loader.
		try {
			this.getEntry(volumeImageBuffer).readFrame(volumeImageBuffer, this.codec);
			return true;
		} catch (IOException ex) {
			DebugManager.getDefault().printException("Error reading image from cache file", ex);
			this.disable();
			return false;
		}
	}

	public final boolean containsImage(final FrameBuffer volumeImageBuffer) {
		if (this.isActive() && this.isAvailable()) {
			Exception failure = null;
			try {
				this.getEntry(volumeImageBuffer).writeFrame(volumeImageBuffer, this.codec);
			} catch (IOException | DicomException ex) {
				failure = ex;
			}
			if (failure != null) {
				DebugManager.getDefault().printException("Error writing image to temp file", failure);
				this.disable();
				return false;
			}
			return true;
		}
		return false;
	}

	public boolean isActive() {
		if (!this.disabled) {
			return true;
		}
		return false;
	}

	public final void selectImage(final FrameBuffer volumeImageBuffer) {
		final ImageHandle entry = this.getEntry(volumeImageBuffer);
		if (entry != null) {
			entry.close();
		}
	}

	public final MetricsSource getLayout() {
		return this.codec;
	}

	/**
	 * With a null lock the persistent store is skipped; a failure building any store is logged and
	 * the next option is tried, ending in DisabledImageCacheSeries, which is built outside any
	 * try.
	 */
	public static ImageLoader create(final DirectoryLock directoryLock, final DatasetSeries context, final CleanupTask cleanupTask) {
		if (directoryLock != null) {
			try {
				return new PersistentSeriesStore(directoryLock, context, cleanupTask);
			} catch (Exception ex) {
				DebugManager.getDefault().printException(new StringBuffer().append("Error creating persistent disk cache: ").append(ex).toString(), ex);
			}
		}
		try {
			return new ImageCacheSeries(context, cleanupTask);
		} catch (Exception ex) {
			DebugManager.getDefault().printException(new StringBuffer().append("Error creating temporary cache directory: ").append(ex).toString(), ex);
			return new DisabledImageCacheSeries(context, cleanupTask);
		}
	}
}
