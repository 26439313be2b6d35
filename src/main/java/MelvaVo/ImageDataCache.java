package MelvaVo;

import SolneRix.ImageId;

/**
 * Image meta-data cache interface.
 */

public interface ImageDataCache {
	/**
	 * Creates and returns a new copy of this ImageDataCache.
	 *
	 * @return a new copy
	 */
	ImageDataCache copy();

	/**
	 * Returns entry associated with key.
	 *
	 * @param key key whose associated entry is to be returned
	 * @return entry associated with specified key
	 */
	ImageViewState getEntry(ImageId key);

	/**
	 * Adds value to cache, associating it with specified key.
	 *
	 * @param key with which the specified value is to be associated
	 * @param value to be associated with the specified key
	 */
	void putEntry(ImageId key, ImageViewState value);

	/** Removes all entries from this cache. */
	void clear();

	/** Releases this cache. */
	void release();
}
