/*
 * Loads DICOM series into a ViewerWindow. startLoad sends series that already have a data source
 * to SeriesLoadUtilities.loadGrouped and wraps the rest as Series views for a ViewWorker, with an
 * instance of this class as the worker's viewer. The worker then calls loadSeries, which refreshes
 * the window and hands the series locations to the window's loader at the stored index, while
 * showError passes worker messages to ErrorNotifier.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import SolneRix.SeriesHeader;

import SoldeRo.Data.Series;
import SoldeRo.Data.Status;
import SoldeRo.Data.Study;
import SoldeRo.Gui.NullRetrievalStatusListener;
import SoldeRo.Gui.ViewWorker;
import SoldeRo.View.LoadRequestType;
import SoldeRo.View.SeriesViewer;
import SoldeRo.View.ViewSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Viewer that handles the callbacks from a ViewWorker and loads the requested series.
 */
public final class SeriesLoadViewer implements SeriesViewer {
	private ViewerWindow context;
	/**
	 * Position passed to the window loader's loadLocations along with the series locations.
	 */
	private int index;
	private boolean reload;

	private SeriesLoadViewer(ViewerWindow context, int index, boolean reload) {
		this.context = context;
		this.index = index;
	}

	/**
	 * Loads the given series. Series with a data source are loaded directly, the rest through a ViewWorker.
	 */
	public static void startLoad(ViewerWindow context, List<DicomSeries> viewable, int index, boolean reload) {
		// Splits the series by whether a data source is attached; each list keeps the input order.
		final List<DicomSeries> loadable = new ArrayList<DicomSeries>();
		final List<DicomSeries> unloadable = new ArrayList<DicomSeries>();
		for (final DicomSeries series : viewable) {
			if (series.dataSource != null) {
				loadable.add(series);
			}
			else {
				unloadable.add(series);
			}
		}

		SeriesLoadUtilities.loadGrouped(context, loadable);

		// With every series already loadable, no worker is created.
		if (unloadable.size() == 0) {
			return;
		}

		final List<Series> seriesInfos = new ArrayList<Series>(unloadable.size());
		for (final DicomSeries series : unloadable) {
			// Each remaining series is added to the window's series registry before the worker
			// starts.
			context.seriesRegistry.addSeries(series);
			Series view = toSeries(series);
			seriesInfos.add(view);
		}

		final ViewWorker worker = new ViewWorker(context.session.searchSession, context, new ViewSet(seriesInfos), new SeriesLoadViewer(context, index, reload), LoadRequestType.LOAD_IN_CURRENT,
				context.session.retriever, NullRetrievalStatusListener.getInstance(), true, true, null);
		worker.start();
	}

	/**
	 * A header that is a SeriesRow already carries its Series, which is returned as is. Otherwise
	 * a new Series is built from the header fields with a fresh Study, so two series of one study
	 * converted here get separate Study objects. Only an INTERNAL location gives status ONLINE and
	 * clears the offline flag; any other gives UNKNOWN.
	 */
	public static Series toSeries(final DicomSeries in) {
		Series view;
		if (in.header instanceof SeriesRow) {
			view = ((SeriesRow) in.header).series;
		}
		else {
			final Study study = buildStudy(in);
			final Map<String, Object> seriesMap = new HashMap<String, Object>();
			seriesMap.put("Mod", in.getModality().getModalityString());
			seriesMap.put("SerInsUID", in.seriesInstanceUid);
			seriesMap.put("Image%", String.valueOf(in.getNumberOfImages()));
			if (in.location == InternalSeriesLocation.INTERNAL) {
				seriesMap.put("Status", Status.ONLINE);
			}
			else {
				seriesMap.put("Status", Status.UNKNOWN);
			}
			seriesMap.put("SerNum", in.header.getSeriesNumber());
			seriesMap.put("SerDes", in.seriesDescription);
			seriesMap.put("PatID", in.header.getPatientId());
			seriesMap.put("PName", in.header.getPatientName());
			view = new Series(seriesMap, study);
			study.addSeries(view);
			view.setDate(in.seriesDate);
			view.setSeriesLocation(in.location);
			if (in.location == InternalSeriesLocation.INTERNAL) {
				view.setOffline(false);
			}
		}
		return view;
	}

	private static Study buildStudy(final DicomSeries in) {
		final SeriesHeader header = in.header;
		final StudyEntry inStudy = in.study;
		final HashMap<String, Object> studyMap = new HashMap<String, Object>();
		studyMap.put("PatID", header.getPatientId());
		studyMap.put("StuInsUID", header.getStudyInstanceUid());
		// Counts are stored as strings, and the study date is set only when present.
		studyMap.put("Ser%", String.valueOf(inStudy.getSeriesCount()));
		studyMap.put("PName", header.getPatientName());
		studyMap.put("AccNum", header.getStudyAccessionNumber());
		studyMap.put("Mod", inStudy.modality.getModalityString());
		studyMap.put("StuDes", inStudy.description);
		studyMap.put("Status", Status.UNKNOWN);
		final Study study = new Study(studyMap);
		final Date studyDate = inStudy.studyDate;
		if (studyDate != null) {
			study.setDate(studyDate);
		}
		return study;
	}

	public final void loadSeries(final List viewable, final LoadRequestType type) {
		// The raw list is read as Series elements, so any other element type throws
		// ClassCastException; the request type is not used.
		final List<SeriesLocation> locations = toLocations(viewable);
		refreshView();
		context.getLoader().loadLocations(locations, index);
	}

	private void refreshView() {
		context.refresh();
	}

	public final void setRelatedSeries(final List viewable) {
		// Related series from the worker are ignored.
		return;
	}

	public final void showError(final String msg) {
		ErrorNotifier.getInstance().recordError(context.session, msg);
	}

	private static List<SeriesLocation> toLocations(final List<Series> viewable) {
		final List<SeriesLocation> locations = new ArrayList<SeriesLocation>(viewable.size());
		for (final Series series : viewable) {
			locations.add(series.getSeriesLocation());
		}
		return locations;
	}
}
