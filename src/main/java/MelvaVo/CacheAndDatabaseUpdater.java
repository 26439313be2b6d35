/*
 * Writes loaded images of a series and incoming presentation-state objects into the local DICOM
 * store, and reports each stored instance through the shared ExceptionDispatcher. update attaches
 * an updater to a series' image events. Each loaded image is handled either on the caller's thread
 * or as a job on the LocalStorageUpdater worker. For each image the updater reads the instance's
 * cache file and adds a store entry, skipping any SOP UID its dispatcher listener has already seen
 * for this series. storePrObjects follows a separate path: under a directory lock it writes each
 * object through a temp file and rename, then queues the store entry.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;
import FileUtilities.FileOperations;

import GuiUtilities.Event.EventListener;

import SolneRix.ImageId;

import LandeNor.Debug;
import LandeNor.DebugManager;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomFile;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.dicomtools.Modality;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Saves the loaded files to the workstation database if enabled.
 */
public final class CacheAndDatabaseUpdater implements ImageLoadListener
{
	private final File file;
	private final DatasetSeries series;

	/**
	 * Copied from the updateCache argument; update passes isStoringEnabled(). When false,
	 * updateDatabaseForImage writes no store entry.
	 */
	private boolean updateDatabase;
	/**
	 * Filled by the dispatcher listener and read by updateDatabaseForImage, which may run on the
	 * storage worker thread, so access goes through a synchronized set.
	 */
	private Set storedSopUids = Collections.synchronizedSet(new HashSet());

	private final boolean asynchronous; // if true, do db store from a background thread
	private final EventListener listener;

	/**
	 * Registers a listener with the shared dispatcher so database-add events for this series are
	 * recorded in storedSopUids; the listener is removed when loading completes or fails.
	 */
	public CacheAndDatabaseUpdater(File file, DatasetSeries series, boolean updateCache, boolean performStorageAsynchronously)
	{
		this.file = file;
		this.series = series;
		updateDatabase = updateCache;
		asynchronous = performStorageAsynchronously;

		listener = createDatabaseListener();
		// The listener stays registered with the dispatcher until onLoadComplete or onLoadFailed
		// removes it.
		ExceptionDispatcher.getInstance().addListener(StoredInstanceEvent.class, listener);
	}

	public void onImageLoaded(ImageId imageId)
	{
		// Images that arrive after the series was cancelled are dropped before any work is queued.
		if (series.cancelled)
			return;

		FrameBuffer stats = series.getImageStats(imageId);
		if (!stats.hasContent())
			return;

		// The asynchronous path goes through runOnWorker, which also refreshes the worker's
		// activity time. A run of loads therefore keeps postponing background stores.
		if (asynchronous == true)
			runOnWorker(createUpdateTask(imageId));
		else
			updateDatabaseForImage(imageId);
	}

	public void onLoadFailed(Throwable throwable)
	{
		ExceptionDispatcher.getInstance().removeListener(StoredInstanceEvent.class, listener);
	}

	public void onLoadComplete()
	{
		ExceptionDispatcher.getInstance().removeListener(StoredInstanceEvent.class, listener);
	}

	public void updateAllImages()
	{
		// Runs every image on the caller's thread. The only checks are those inside
		// updateDatabaseForImage, so the content check in onImageLoaded does not apply here.
		List imageIds = series.getImageIds();
		for (Iterator it = imageIds.iterator(); it.hasNext();)
		{
			ImageId imageId = (ImageId) it.next();
			updateDatabaseForImage(imageId);
		}
	}

	private Runnable createUpdateTask(final ImageId imageId)
	{
		return new Runnable()
		{
			public void run()
			{
				updateDatabaseForImage(imageId);
			}
		};
	}

	private EventListener createDatabaseListener()
	{
		return new EventListener()
		{
			public void eventReceived(EventObject e)
			{
				if (!(e instanceof StoredInstanceEvent))
					return;

				StoredInstanceEvent item = (StoredInstanceEvent) e;
				String seriesUid = item.seriesUid;

				if (series.cancelled)
					return;

				// Only events for this updater's own series are recorded. item.name holds the
				// value that addDatabaseEntry reads as the instance UID, so a later
				// updateDatabaseForImage call skips that instance.
				if (series.getSeriesHeader().getSeriesInstanceUid().equals(seriesUid))
					storedSopUids.add(item.name);
			}
		};
	}

	private static void runOnWorker(Runnable job)
	{
		// Stamping the activity time before enqueueing makes the worker wait until a full idle
		// second has passed after this call before it runs any job.
		LocalStorageUpdater.getInstance().setLastActivity(System.currentTimeMillis());
		LocalStorageUpdater.getInstance().enqueue(job);
	}

	public static void update(File file, DatasetSeries datasetSeries, boolean asynchronous)
	{
		// The storing flag is sampled once, here. A later change in the listener's connection
		// state does not affect an updater that already exists.
		CacheAndDatabaseUpdater updater = new CacheAndDatabaseUpdater(file, datasetSeries, isStoringEnabled(), asynchronous);
		datasetSeries.imageEvents.addListener(updater);
	}

	public static boolean isStoringEnabled()
	{
		return DicomScpListener.getInstance().connected;
	}


	/**
	 * The loaded image is written back to its cache file (the file stored below) even when
	 * database storing is off; a missing stats entry ends the update.
	 */
	private void updateDatabaseForImage(ImageId imageId)
	{
		if (series.cancelled)
			return;

		String sopUid = series.getSeriesHeader().getImageSopInstanceUid(imageId);

		FrameBuffer stats = series.getImageStats(imageId);
		if (stats == null)
			return;
		stats.isSynced();

		if (updateDatabase)
		{
			// Instances already reported as stored for this series are skipped, so a file is not
			// entered twice.
			if (!storedSopUids.contains(sopUid))
			{
				// The path is built from the cache location given to the constructor plus the
				// instance UID.
				File file = DicomFileStore.dicomFileFor(this.file, sopUid);
				updateFromFile(file);
			}
		}
	}

	private static void scheduleStore(final File file, final DicomObject header)
	{
		final Runnable storeTask = new Runnable()
		{
			public void run()
			{
				// Checked again at run time, because the task runs later on the worker and the
				// file can disappear meanwhile.
				if (file.exists() == false)
				{
					DebugManager.getDefault().printWarning("File " + file + " has been deleted - not updating database in CacheAndDatabaseUpdater");
					return;
				}

				addDatabaseEntry(file, header);
			}
		};

		runOnWorker(storeTask);
	}

	private static void addDatabaseEntry(File file, DicomObject header)
	{
		DicomStore store = DicomStore.getInstance();
		// The entry is stored before the event is built, so a listener only hears about instances
		// already handed to the store.
		store.storeObject(header, file.getParentFile());

		try
		{
			String seriesUid = header.getS(426);

			StoredInstanceEvent item = new StoredInstanceEvent(seriesUid);
			item.description = header.getS(77);
			// Chained assignments: patientId and type get the same string, as do seriesUid and
			// label, and studyUid and path.
			item.patientId = item.type = header.getS(148);
			item.seriesUid = item.label = header.getS(426);
			item.name = header.getS(63);
			item.studyUid = item.path = header.getS(425);

			// Every live updater's listener receives this event and records item.name if the
			// series matches its own.
			ExceptionDispatcher.getInstance().fireEvent(item);
		}
		catch (DicomException de)
		{
			String msg = "Error trying to generate database add event.";
			DebugLog.exception(msg, de);
		}
		catch (Exception e)
		{
			String msg = "Unexpected exception trying to generate database add event.";
			DebugLog.exception(msg, e);
		}
	}


	private static void updateFromFile(File file)
	{
		if (file.exists() == false)
		{
			DebugManager.getDefault().printWarning("File " + file + " has been deleted - not updating database in CacheAndDatabaseUpdater");
			return;
		}

		Debug debug = DebugManager.getDefault();
		String msg = "Error reading DICOM file " + file + " for database update";
		try
		{
			DicomObject header = JdtUtil.readDicomObject(file, false);
			addDatabaseEntry(file, header);
		}
		catch (IOException e)
		{
			debug.printException(msg, e);
			return;
		}
		catch (DicomException e)
		{
			debug.printException(msg, e);
			return;
		}
	}

	public static void storePrObjects(List data)
	{
		if (!isStoringEnabled())
			return;

		if (data.isEmpty())
			return;

		// The first object decides the study and series directory. Objects from another series are
		// skipped inside the loop.
		DicomObject header = (DicomObject) data.get(0);
		String studyUid = readString(header, 425);
		String seriesUid = readString(header, 426);
		if (studyUid == null || seriesUid == null)
			return;

		// The whole batch is dropped unless the first object is a presentation state that
		// isSyrobex does not match.
		if (!isPresentationState(header) || isSyrobex(header))
			return;

		DirectoryLock lock = null;
		try
		{
			DicomFileStore store = new DicomFileStore();
			File dir = store.createSeriesDirectory(studyUid, seriesUid);
			// tryLock returns null when the directory cannot be locked; the batch is then skipped
			// instead of waiting.
			lock = DirectoryLock.tryLock(dir, "CacheAndDatabaseUpdater.storePrObjectsInCacheAndDb");
			if (lock == null)
			{
				DebugManager.getDefault().printTrace("storePrObjectsInCacheAndDb(): Cannot acquire lock - doing nothing");
				return;
			}

			for (Iterator it = data.iterator(); it.hasNext();)
			{
				DicomObject pr = (DicomObject) it.next();
				String sopUid = readString(pr, 63);
				String pusd = readString(pr, 426);
				if (sopUid == null)
					continue;
				if (!seriesUid.equals(pusd))
					continue;
				if (!isPresentationState(pr))
					continue;
				File file = DicomFileStore.dicomFileFor(lock.getDirectory(), sopUid);
				// writeDicomFile reports failures only to the log. If no file ends up at this
				// path, the existence check in the scheduled task keeps it out of the store.
				writeDicomFile(file, pr);
				scheduleStore(file, pr);
			}
		}
		catch (IOException e)
		{
			DebugManager.getDefault().printException("Error saving DICOM files for series " + seriesUid, e);
		}
		finally
		{
			// The lock is released here even after an IOException, and before the queued store
			// tasks run.
			if (lock != null)
				lock.release();
		}
	}

	private static String readString(DicomObject header, int tag)
	{
		try
		{
			return header.getS(tag);
		}
		catch (DicomException e)
		{
			// A value the header cannot supply becomes null, which callers treat as a reason to
			// skip.
			return null;
		}
	}

	private static boolean isPresentationState(DicomObject pr)
	{
		String modalityCode = readString(pr, 81);
		Modality modality = Modality.getInstance(modalityCode);
		return modality == Modality.PR;
	}

	private static boolean isSyrobex(DicomObject pr)
	{
		if (!isPresentationState(pr))
			return false;
		Object manufacturer = pr.get(84);
		if (!"SYROBEX MEDICAL SYSTEMS".equals(manufacturer))
			return false;
		Object modelObject = pr.get(1403);
		if (!ProductInfo.getAppName().equals(modelObject))
			return false;

		return true;
	}

	private static void writeDicomFile(File file, DicomObject pr)
	{
		Debug debug = DebugManager.getDefault();
		DicomFile dicomFile = null;
		File tempFile = null;
		try
		{
			// The temp file is created in the target's own directory, so the rename stays within
			// one directory. The target name never points at a half-written file.
			tempFile = File.createTempFile("ImsCache", ".dcm", file.getParentFile());
			dicomFile = new DicomFile(tempFile);
			dicomFile.writeHeader(pr, false);
			dicomFile.close();
			// Cleared so the finally block does not close the file a second time.
			dicomFile = null;

			if (FileOperations.forceRename(tempFile, file) == false)
			{
				debug.printError("Failed to write new dicom file " + file);
				tempFile.delete();
			}
		}
		catch (DicomException e)
		{
			debug.printException("Failed to write new dicom file " + file, e);
		}
		catch (IOException e)
		{
			debug.printException("Failed to write new dicom file " + file, e);
		}
		finally
		{
			try
			{
				if (dicomFile != null)
					dicomFile.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
