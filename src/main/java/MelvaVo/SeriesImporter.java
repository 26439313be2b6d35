package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import DataStructures.CollectionUtilities;

import SoldeRo.Data.DicomDirSeriesLocation;
import SoldeRo.Data.Series;
import SoldeRo.Gui.PatientSearchActionHandler;
import SoldeRo.Search.LocationFinder;

import LandeNor.DebugManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

/**
 * Imports series to the local database.
 */
public class SeriesImporter {
	
	/**
	 * Import the series in the PatientSearch ActionEvent event into the local DICOM storage
	 * database. 
	 * 
     * @param event the action which sent the command
	 * @param forceReimport if true, the series UIDs are passed along with the files to import
	 * @param session the session to report errors to
	 * @return the list of seriesUids actually imported, or the empty list if none were imported
	 */
	public static List importSeries(ActionEvent event, boolean forceReimport, ViewerSession session) {
		// Errors from looking up locations produce an empty collection, which then leads to an
		// empty result.
		Collection selectedSeries = selectSeriesLocations(event, session);
		return buildImportList(selectedSeries, forceReimport, session);
	}
	
	/**
	 * For each selected series, get its location using the {@link LocationFinder}.
	 * This method does not throw any checked exceptions but simply returns the empty list on error	
	 * 
	 * @param event the action which sent the command
	 * @param session the session to report errors to
	 * @return the list of {@link SeriesLocation}s for the selected series
	 */
	private static Collection selectSeriesLocations(final ActionEvent event, final ViewerSession session) {
		PatientSearchActionHandler actionHandler = new PatientSearchActionHandler(event);
		List selectedSeries = actionHandler.getViewSet().getSelectedSeries();
		try {
			LocationFinder.updateSeriesWithLocationInfo(actionHandler.getSearchSession(), selectedSeries,
					actionHandler.createRetrievalStatusListener());
			Transformer seriesLocationTransformer = new Transformer() {
                public final Object transform(Object series) {
                    return ((Series) series).getSeriesLocation();
                }
			};
			return CollectionUtils.collect(selectedSeries, seriesLocationTransformer);
		} catch (LocationFinder.SeriesMoverClientException e) {
			DebugManager.getDefault().printException("Error getting series locations to import to local database", e);
			ErrorNotifier.getInstance().recordError(session, "There was an error importing the images to the local database.  " +
                                                    "Please contact your PACS Administrator.");
			return Collections.EMPTY_LIST;
		}
	}		
	
	/**
	 * Builds the list of series to import and calls {@link #importIntoDatabase}.
	 * @param selectedSeries list of selected {@link SeriesLocation}s
	 * @return the list of seriesUids actually imported, or the empty list if none were imported
	 */
	private static List buildImportList(Collection selectedSeries, 
			boolean forceReimport,
			final ViewerSession session) {
		final List files = new ArrayList();
		// Only DICOMDIR locations contribute files; other location types are skipped but still
		// appear in uids.
		Closure addAllFiles = new Closure() {
            public final void execute(Object series) {
                SeriesLocation seriesLoc = (SeriesLocation) series;
                if (seriesLoc instanceof DicomDirSeriesLocation) {
					DicomDirSeriesLocation dicomDirLoc = (DicomDirSeriesLocation) seriesLoc;
					files.addAll(dicomDirLoc.getFileList());
                }
            }
		};
		CollectionUtils.forAllDo(selectedSeries, addAllFiles);
					
		Transformer seriesUidTransformer = new Transformer() {
            public final Object transform(Object series) {
                SeriesLocation seriesLoc = (SeriesLocation) series;
                return seriesLoc.getSeriesUid();
            }
		};
		List uids = CollectionUtilities.collect(selectedSeries, seriesUidTransformer);
					
		// If no files were found, nothing is imported and the result is empty, even when UIDs were
		// selected.
		if (!files.isEmpty()) {
			List list;
			// Without forceReimport, an empty UID list is passed along with the files.
			if(forceReimport) {
			    list = uids;
			} else {
			    list = Collections.EMPTY_LIST;
			}
			if (importIntoDatabase(files, list, session)) {
				// Returns every selected UID, including those whose location added no files.
				return uids;
			}
		}				
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * Uses the DicomServiceClient to import the given Dicom files into the local DicomStorage 
	 * database.
	 * @param files list of absolute paths to Dicom files to import, cannot be empty or null
	 * @return true if import was successful
	 */
	private static boolean importIntoDatabase(List files, List uids, final ViewerSession session) {
	    // Callers only reach here with a non-empty list; the assert checks this only when
	    // assertions are enabled.
	    assert !files.isEmpty();
	    
	    boolean result = DicomServiceClient.sendOpenFiles(files, uids);
	    if (!result) {
	        String message = "Error occurred while importing data into local database: Is DICOM service running?";
	        ErrorNotifier.getInstance().recordError(session, message);
	    }
	    return result;
	}

}
