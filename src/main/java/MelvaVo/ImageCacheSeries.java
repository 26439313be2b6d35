/*
 * Image loader for one series whose cache directory sits under a temporary "ImageCache" root, in a
 * folder named by the study instance UID and, inside it, one named by the series instance UID. The
 * directory is created on demand by isAvailable, which remembers success and calls disable() when
 * creation fails. Caching runs only while the parent loader is active, the cache is not disabled
 * and the viewer's windows32 flag is set. addImage stores nothing, and the cache never reports
 * itself persistent.
 */
package MelvaVo;

import FileUtilities.FileOperations;

import LandeNor.DebugManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class ImageCacheSeries extends ImageLoader
{
	private boolean directoryCreated = false;

	private boolean cacheDisabled = false;

	public ImageCacheSeries(DatasetSeries series, CleanupTask cleanup)
			throws IOException
	{
		super(series, getSeriesCacheDirectory(series), cleanup);
	}

	private static File getSeriesCacheDirectory(DatasetSeries series)
			throws IOException
	{
		String studyUid = series.getSeriesHeader().getStudyInstanceUid();

		String seriesUid = series.getSeriesHeader().getSeriesInstanceUid();

		File tempRoot = TempDirectoryManager.getInstance().createTempSubdirectory("ImageCache");

		File studyDir = new File(tempRoot, studyUid);

		File seriesDir = new File(studyDir, seriesUid);

		return seriesDir;
	}

	public final void purgeImages(List held)
	{
		add(held, false);
	}

	public final void addImage(FrameBuffer imageData)
	{
	}

	public final boolean isPersistent()
	{
		return false;
	}

	public final boolean isAvailable()
	{
		if (directoryCreated)
		{
			return true;
		}

		if (!isActive())
		{
			return false;
		}

		// This point is reached only when the loader is active, so no directory is made for a
		// loader that cannot use it.
		if (FileOperations.createDirectory(cacheDirectory))
		{
			directoryCreated = true;
			DebugManager.getDefault().printTrace("Created temp directory " + cacheDirectory);
		} else
		{
			DebugManager.getDefault().printError("Error creating image temp series directory "
					+ cacheDirectory);
			disable();
			return false;
		}
		return true;
	}

	public final boolean isActive()
	{
		if (super.isActive() && !cacheDisabled)
		{
			boolean isWindows32 = ViewerManager.getInstance().windows32;

			if (isWindows32)
			{
				return true;
			}
		}

		return false;
	}
}
