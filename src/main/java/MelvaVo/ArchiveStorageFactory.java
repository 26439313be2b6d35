package MelvaVo;

import FileUtilities.DirectoryLock;

/**
 * Series processor of a composed series (key images, print film): nothing is read from storage,
 * its images are the snapshots added to the ImageSeries it makes.
 */
public final class ArchiveStorageFactory extends SeriesProcessor
{
	private final KeyImageEditorSeriesHeader archive;

	public ArchiveStorageFactory(KeyImageEditorSeriesHeader archive)
	{
		this.archive = archive;
		initializeFromLookup(archive);
	}

	public final KeyImageEditorSeriesHeader getArchive()
	{
		return archive;
	}

	/**
	 * A new, empty image series backed by this processor.
	 */
	public final DatasetSeries createSeries(DirectoryLock lock, int index)
	{
		// The lock and index are ignored; each call returns a new, empty ImageSeries.
		return readImage(lock, index);
	}

	public final DatasetSeries readImage(DirectoryLock lock, int index)
	{
		return new ImageSeries(this);
	}

	public final int getImageCount()
	{
		// Fixed at one, whatever images the series holds.
		return 1;
	}
}
