package MelvaVo;

import LandeNor.DebugManager;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.syrobex.datamodels.dicom.DicomDataModel;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.dicomtools.PrivateElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 *
 * Provides a facade for accessing and writing into the embedded viewer database.
 *
 */
public final class DicomStore {

	/*----------DATA MEMBERS----------*/
	private static final DicomStore INSTANCE;

	private LocalDatabaseAccess dataStore;
	private DicomStoreEventDispatcher listeners;

	static {
		INSTANCE = new DicomStore();
	}

	/*----------CONSTRUCTOR----------*/
	private DicomStore() {
		listeners = new DicomStoreEventDispatcher();
	}

	/*----------ACCESSOR METHODS----------*/
	public static DicomStore getInstance() {
		// The data store is created lazily on first access, under the instance lock, unless one
		// has already been set.
		INSTANCE.ensureDataStore();
		return INSTANCE;
	}

	private static DicomStore initialize(final SqlMapClient client) {
		INSTANCE.dataStore = new LocalDatabaseAccess(client);
		return INSTANCE;
	}

	private LocalDatabaseAccess getDataStore() {
		return dataStore;
	}

	private synchronized void setDataStore(final LocalDatabaseAccess database) {
		dataStore = database;
	}

	private synchronized void ensureDataStore() {
		if (dataStore == null) {
			dataStore = new LocalDatabaseAccess();
		}
	}

	/*----------PUBLIC METHODS----------*/
	/**
	 * Stores a given file into database.
	 *
	 * @param dicomFile a {@link File} to be stored
	 * @return true if successfully added (successfully decoded as dicom file and stored into database)
	 */
	public final boolean storeFile(final java.io.File dicomFile) {
		final DicomObject dicomObject;

		try {
			// Read or decode failures are logged and reported as false instead of thrown.
			dicomObject = JdtUtil.readDicomObject(dicomFile, false);
		} catch (final IOException e) {
			DebugManager.getDefault().printException("Unable to read a dicom object", e);
			return false;
		} catch (final DicomException e) {
			DebugManager.getDefault().printException("Unable to read a dicom object", e);
			return false;
		}
		// The relative path is computed from the file's parent folder, not from the file itself.
		return storeObject(dicomObject, dicomFile.getParentFile());
	}

	/**
	 * Stores {@link DicomObject} into database
	 *
	 * @param dicomObject a {@link com.archimed.dicom.DicomObject} - must be nonnull to be stored
	 * @return true if successfully stored
	 */
	public final boolean storeObject(final DicomObject dicomObject, final java.io.File sourceFile) {
		if (dicomObject == null) {
			throw new IllegalArgumentException("Cannot store null DicomObject");
		}

		try {
			final File dicomDirectory = TempDirectoryManager.getInstance().getDicomDirectory();
			final String relative = relativePathOf(dicomDirectory, sourceFile);

			// The image row is saved first; histogram and source name updates assume that row
			// exists.
			dataStore.saveImage(new DicomDataModel(dicomObject), dicomDirectory.getAbsolutePath(), relative);
			storeHistogram(dicomObject);
			storeSourceName(dicomObject);
			return true;
		} catch (final LocalDatabaseException | DicomException | IOException e) {
			DebugManager.getDefault().printException("Unable to store dicom object", e);
			return false;
		}
	}

	private void storeSourceName(final DicomObject dcmObject) throws DicomException, LocalDatabaseException {
		final String displayName = PrivateElement.getImsIvSourceName(dcmObject);
		final String uuid = dcmObject.getS(426);
		dataStore.updateSourceAeTitle(uuid, displayName);
	}

	/**
	 * Registers a given file/directory to the database
	 *
	 * @param dirOrFile a {@link File} (either a single file or a directory)
	 * @return always true
	 */
	private static synchronized boolean registerFile(final File dirOrFile) {
		final DatabaseManager importManager;

		importManager = DatabaseManager.getInstance();
		importManager.rebuildLocalDatabase(dirOrFile);
		return true;
	}

	/**
	 * The string message about the current rebuild status
	 */
	private static String getRebuildStatus() {
		return DatabaseManager.getInstance().getRebuildStatus();
	}

	/**
	 * Removes the series from the database and notifies the listeners of the resulting event.
	 */
	public final synchronized void removeSeries(final String seriesUid) {
		try {
			final DicomStoreEvent event;
			// A null event means nothing needs reporting, so listeners are notified only when
			// there is an event.
			event = dataStore.removeSeries(seriesUid);

			if (event != null) {
				listeners.fireEvent(event);
			}
		} catch (final LocalDatabaseException ge) {
			DebugManager.getDefault()
					.printException("Cannot remove series or related study", ge);
		}
	}

	private LinkedHashMap loadStudies(final List searchCriteria) throws LocalDatabaseException {
		return dataStore.getInstanceCounts(searchCriteria);
	}

	private LinkedHashMap loadSeries(final List searchCriteria) throws LocalDatabaseException {
		return dataStore.getStudyInstanceCounts(searchCriteria);
	}

	public final void addListener(final DicomScpListener listener) {
		listeners.addListener(listener);
	}

	private void removeListener(final DicomScpListener listener) {
		listeners.removeListener(listener);
	}

	/*----------HELPER METHODS----------*/

	/**
	 * Returns the path of a folder relative to the base, or its full path if it is not a child of the base
	 */
	private static String relativePathOf(final File base, final File folder) {
		final String fullBasePath;
		final String fullFolderPath;

		fullFolderPath  = folder.getAbsolutePath();
		fullBasePath = base.getAbsolutePath();
		if (fullFolderPath.equals(fullBasePath)) {
			return "";
		} else if (fullFolderPath.startsWith(fullBasePath + File.separator)) {
			// Skips the separator after the base.
			final int relativeIndex = fullBasePath.length() + 1;
			return fullFolderPath.substring(relativeIndex);
		} else {
			DebugManager.getDefault().printWarning("Folder" + folder + " is not a child of " + base);
		}

		return fullFolderPath;
	}

	/**
	 *
	 * @return true if the database could be accessed and false if otherwise
	 */
	public final boolean deleteAll() {
		try {
			// Only probes the schema version to test access; nothing is deleted.
			dataStore.getSchemaVersion();
			return true;
		} catch (final Exception e) {
			return false;
		}
	}

	private void storeHistogram(final DicomObject dicomObject) throws DicomException, LocalDatabaseException {
		double upperPercentile;
		final String uuid = dicomObject.getS(63);
		final List percentiles = new ArrayList();
		final PrivateElement privateTags;
		final int transferSyntaxUid;

		transferSyntaxUid = JdtUtil.getTransferSyntax(dicomObject);
		// Exactly six percentile values are read.
		privateTags = new PrivateElement(transferSyntaxUid, 6);

		for (int i = 0; i < 6; i++) {
			upperPercentile = privateTags.getImsHistogramPercentileValues(dicomObject, i);

			// Double.MAX_VALUE marks a missing value; percentiles are then stored not at all,
			// never partly.
			if (upperPercentile == Double.MAX_VALUE) {
				return;
			}

			percentiles.add(new Double(upperPercentile));
		}

		dataStore.updatePercentiles(uuid, percentiles);
	}

}
