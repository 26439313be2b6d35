package MelvaVo;

import SolneRix.DicomSeriesHeader;

import com.archimed.dicom.DicomException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The DICOM export tool uses this class to export a set of DICOM images to a temporary location
 * on the disk. The extending class should provide the series to export.
 *
 */
public abstract class DicomExporter extends AsyncCommandRunner {

	public final ApplicationPathPreference session;

	private File exportFile = null;

	/**
	 * Constructor
	 * @param session The session providing the export path.
	 * @param viewer The viewer frame from where this export is requested.
	 */
	public DicomExporter(ApplicationPathPreference session, ViewerWindow viewer) {
		super(viewer);
		this.session = session;
	}

	public abstract Set getImages();

	public abstract String getExportKey();

	/**
	 * The DICOM series of the viewer's selected cell; empty when that cell shows none.
	 */
	public final Set getSelectedImages() {
		Set images = new LinkedHashSet();
		SeriesView view = window.imageArea.getSelectedSeriesView();
		if (view != null && view.getDatasetMetadata() != null) {
			images.add(view.getDatasetMetadata());
		}
		return images;
	}

	/**
	 * The DICOM series of every cell of the viewer that shows one.
	 */
	public final Set getDefaultImages() {
		Set images = new LinkedHashSet();
		for (Iterator it = window.imageArea.getSeriesViews().iterator(); it.hasNext();) {
			DicomSeries series = ((SeriesView) it.next()).getDatasetMetadata();
			if (series != null) {
				images.add(series);
			}
		}
		return images;
	}

	public abstract boolean needsHeader(DicomSeries series);
	
	/**
	 * Evaluate the availability of the export feature.
	 * @return True if the export path is valid and there are items to export.
	 * False otherwise.
	 */
	public final boolean isApplicable(SeriesView lp) {
		// True only when the session export path is valid and at least one item exists, despite
		// the method name.
		return shouldHideButton() && !getImages().isEmpty();
	}

	/**
	 * Determine if the export button may be shown.
	 * @return True if there's a valid export path for this session.
	 */
	public final boolean shouldHideButton() {
		return session.isPathValid();
	}
	
	public final List exportDicom() throws IOException {
		try {
			showStatus("Exporting DICOM");
			List exportFiles = buildExportFiles();
			// An empty result is reported as an IOException rather than returned.
			if (exportFiles.isEmpty()) {
				throw new IOException("No images to view");
			}
			return exportFiles;
		} catch (DicomException e) {
			IOException failure = new IOException("Failed to write DICOM files");
			// The new exception reuses the DICOM failure's stack trace; the original exception
			// itself is not attached.
			failure.setStackTrace(e.getStackTrace());
			throw failure;
		}
	}

	// ==================================================================
	// Getters and Setters
	// ==================================================================
	
	public final ApplicationPathPreference getSession() {
		return session;
	}

	/**
	 * The temporary directory is created on first use and reused by later calls.
	 */
	public final File getExportFile() throws IOException {
		if (exportFile == null) {
			exportFile = TempDirectoryManager.getInstance().createTempSubdirectory(getExportKey());
		}
		return exportFile;
	}

	// ================================================================================
	// Private Methods
	// ================================================================================

	private List buildExportFiles() throws IOException, DicomException {
		String key = getLaunchName() + "Export";
		String message = " export of DICOM files for " + getLaunchName();
		DebugLog.getDebug().startTimer(key, "Starting" + message);

		File tempDir = getExportFile();
		List files = new ArrayList();
		DicomSeries series;
		for (Iterator it = getImages().iterator(); it.hasNext();) {
			// Null entries in the image set are skipped.
			if ((series = (DicomSeries)it.next()) != null) {
				List listFiles;
				// Series needing a header have it fetched from the session before writing, which
				// is timed separately.
				if (needsHeader(series)) {
					DebugLog.getDebug().startTimer("LoadDicomHeader",
							"Fetching DICOM header for " + series.seriesInstanceUid);
					DicomSeriesHeader seriesHeader = PresentationStateLoader.getSeriesHeader(
							window.session, series);
					DebugLog.getDebug().printElapsedTime("LoadDicomHeader", "Finished");
					listFiles = DicomFileWriter.writeFiles(series, seriesHeader, tempDir);
				} else {
					listFiles = DicomFileWriter.writeFiles(series, tempDir);
				}
				files.addAll(listFiles);
			}
		}

		DebugLog.getDebug().printElapsedTime(key, "Finished" + message);
		return files;
	}
}
