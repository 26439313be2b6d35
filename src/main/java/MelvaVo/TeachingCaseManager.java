/*
 * Drives the teaching-case editor: it adds images or whole series from a viewer window into the
 * editor grid, removes them, clears or starts a case, loads an existing case's series and submits
 * the case. The state lives in the ModuleContext, chiefly its TeachingCaseSession and image grid,
 * which these methods read and change. Submitting runs as a chain: addPresentationStates gathers
 * presentation states from server-backed cells and uploads them, and SubmitCaseTask starts only
 * after that upload succeeds, or at once when there are none. The public static helpers let the
 * task classes and callbacks reach private methods.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Worker.Worker;
import GuiUtilities.Worker.WorkerController;
import GuiUtilities.Worker.WorkerControllerUtilities;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import DrariNix.RisDataClient.RisDataClient;

import GartaTro.Order;

import Viewer.Gui.ViewingArea.ImageView;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

public final class TeachingCaseManager {
	/**
	 * Holds the case session, image grid, data source and status bar that the editor works on.
	 */
	private ModuleContext editorModel;
	/**
	 * Shared by all instances and incremented before use, so the first temporary id handed out is
	 * 1.
	 */
	private static int nextTemporaryId;

	static {
		nextTemporaryId = 0;
	}

	public TeachingCaseManager(final ModuleContext editorModel) {
		this.editorModel = editorModel;
	}

	/**
	 * Refuses when the selected series view has no data or reports isLoadable. It also refuses,
	 * with an error dialog, when the case already has a patient and the selected series' storage
	 * is not equal to it; a case with no current patient accepts any patient.
	 */
	private boolean canAddFrom(final ViewerWindow viewer) {
		SeriesView selectedSeriesView;
		if ((selectedSeriesView = viewer.viewingArea.getSelectedSeriesView()).getSeriesData().isEmpty()
				|| selectedSeriesView.getSeriesData().isLoadable()) {
			return false;
		}

		final DicomSeries series = selectedSeriesView.getSelectedView().presentation.getDatasetMetadata();
		TeachingCaseSession session;
		if ((session = this.editorModel.getCaseSession()).currentPatient != null
				&& !session.currentPatient.equals(series.getStorage())) {
			MultiMonitorOptionDialog.showMessageDialog(viewer,
					"Cannot add images to a case from a different patient.", "Cannot add images",
					JOptionPane.ERROR_MESSAGE);

			return false;
		}

		return true;
	}

	/**
	 * wasEmpty is read before the add is queued, so it describes the case as it was before this
	 * image or series.
	 */
	public final void addImage(final ViewerWindow viewer, final boolean wholeSeries) {
		if (!this.canAddFrom(viewer)) {
			return;
		}

		final boolean wasEmpty = this.editorModel.getCaseSession().isEmpty();
		final ImageView view;
		(view = viewer.viewingArea.getSelectedSeriesView().getSelectedView()).flashActiveBorder();

		// The add is posted to the event queue and runs after this method returns, while the
		// report lookup below starts right away.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (wholeSeries) {
					TeachingCaseManager.addSeriesFromGroup(TeachingCaseManager.this, view.getDataset());
				} else {
					TeachingCaseManager.addImageViewOf(TeachingCaseManager.this, view);
				}
			}
		});

		// Only the first image or series of a case triggers the RIS lookup, using the added
		// dataset's patient id and study accession number.
		if (wasEmpty) {
			final SeriesHeader seriesHeader;
			this.retrieveReportData((seriesHeader = view.getDataset().getSeriesHeader()).getPatientId(),
					seriesHeader.getStudyAccessionNumber());
		}
	}

	/**
	 * Runs on a worker: call builds the report viewer URL for the patient and creates a
	 * RisDataClient for it, and handleSuccess applies matching orders on completion. A failure
	 * only shows a status message and logs the exception.
	 */
	private void retrieveReportData(final String patientId, final String accessionNumber) {
		final WorkerController controller;
		controller = new WorkerController(new Worker() {
			@Override
			public Object call() throws Exception {
				final URL url;
				DebugLog.trace("Teaching Case Editor: user has added first image/series. About"
						+ "to retrieve reports data from [" + (url = TeachingCaseManager.this.editorModel.dataSource.buildReportViewerUrl(patientId)) + "].");
				return new RisDataClient(url.toString(), DebugLog.getDebug());
			}

			@Override
			public void handleCancel() {
			}

			@Override
			public void handleException(final Exception ex) {
				TeachingCaseManager.this.editorModel.statusBar.showStatus("Error retrieving RIS data for Teaching Case.");
				DebugLog.exception("Error retrieving report data to put in teaching case", ex);
			}

			@Override
			public void handleSuccess(final Object o) {
				final RisDataClient risDataClient = (RisDataClient) o;
				for (final Order order : risDataClient.getReportData().getOrderList().getOrderList()) {
					// StringUtils.equals treats two nulls as equal; each matching order is applied
					// in list order, each one updating the status text.
					if (StringUtils.equals(accessionNumber, order.getAccession())) {
						TeachingCaseManager.this.editorModel.applyReportOrder(order);
						TeachingCaseManager.this.editorModel.statusBar.showStatus("Imported RIS data to Teaching Case.");
					}
				}
			}
		});
		controller.start();
	}

	public final void reset() {
		this.editorModel.resetModule();
	}

	/**
	 * Reopening the case already loaded resets the module; a non-empty editor holding another case
	 * is refused. Both of these branches call onComplete here, while the search branch leaves it
	 * to SearchCollectionsTask.
	 */
	public final void editCase(final Component component, final TeachingCase teachingCase, final CaseCallback caseCallback) throws ServiceException {
		if (teachingCase.equals(this.getCaseState().teachingCase)) {
			this.editorModel.resetModule();
			caseCallback.onComplete();
		} else if (!this.isEditorEmpty()) {
			MultiMonitorOptionDialog.showMessageDialog(component, "Please clear TeachingCase editor.",
					"Edit in progress", JOptionPane.ERROR_MESSAGE);
			caseCallback.onComplete();
		} else {
			this.searchCollections(teachingCase, caseCallback);
		}
	}

	/**
	 * Refreshes key images and builds presentation states for each server-backed grid cell. A
	 * DicomException while building stops the chain before anything is sent and shows the send
	 * error.
	 */
	public final void addPresentationStates() {
		final List<DicomObject> list;
		try {
			final TeachingCaseSession caseSession = this.editorModel.getCaseSession();
			list = new ArrayList<DicomObject>();
			final Iterator<SeriesView> iterator = this.editorModel.imageGrid.getCellList().iterator();
			while (iterator.hasNext()) {
				final SeriesView seriesView;
				final DatasetSeries seriesData;
				// Cells not backed by the server add no presentation states.
				if (!(seriesData = (seriesView = iterator.next()).getSeriesData()).isServerBacked()) {
					continue;
				}
				final ImageSeries imageSet = (ImageSeries) seriesData;
				ImageViewUtil.refreshKeyImages(seriesView);
				list.addAll(ImageViewUtil.buildPresentations(imageSet, seriesView));
			}

			// Returning here keeps submitCase from running now; with a non-empty list it runs only
			// from the upload callback.
			if (!list.isEmpty()) {
				this.sendPresentationStates(list);
				return;
			}

			this.submitCase(caseSession.teachingCase);
		} catch (DicomException exception) {
			this.showSendError("Error getting DICOM presentation states", exception);
		}
	}

	/**
	 * The callback reads caseSession.teachingCase when the upload finishes, not when it starts.
	 */
	private void sendPresentationStates(final List list) {
		final ViewerSession dataSource;
		final TeachingCaseSession caseSession = this.editorModel.getCaseSession();
		final DicomUploader upload = SelvaZaTasks.forObjectsNamed((dataSource = this.editorModel.dataSource).serverUrl,
				dataSource.username, dataSource.sessionId, "teaching_case", (DicomObject[]) list.toArray(new DicomObject[list.size()]));

		PacsSendWorker.send(this.editorModel, upload, new SeriesSendFinishedCallback() {
			@Override
			public void onFinished() {
				// After a failed upload nothing is submitted.
				if (upload.isSuccess()) {
					TeachingCaseManager.submitCaseOf(TeachingCaseManager.this, caseSession.teachingCase);
				}
			}
		}).start();
	}

	public final boolean clearWithConfirmation() {
		return this.clearEditor(true);
	}

	/**
	 * A case without UIDs counts as already clear and returns true untouched. With b set,
	 * declining the confirmation returns false and leaves everything as is.
	 */
	private boolean clearEditor(final boolean b) {
		if (!this.getCaseState().hasUids()) {
			return true;
		}
		if (b && !this.confirmRemoveImages()) {
			return false;
		}
		// Server-backed cells have their flag cleared and their images released before the grid is
		// emptied.
		for (final SeriesView seriesView : (List<SeriesView>) this.editorModel.imageGrid.getSeriesViews()) {
			if (seriesView.getSeriesData().isServerBacked()) {
				ImageViewUtil.restoreState(this.editorModel.sidePanelState, seriesView, ImageFlag.SECONDARY);
			}
		}

		// The case state is reset before the grid is emptied and laid out again in the default
		// view's layout; the tracked series are cleared last.
		this.getCaseState().reset(false);
		this.editorModel.imageGrid.clearGrid();
		this.editorModel.imageGrid.applyLayout(this.editorModel.defaultView.getImageLayout(), true);
		this.editorModel.refreshPanel();
		this.getCaseState().clearSeries();
		return true;
	}

	/**
	 * Returns false only when the selected view shows no image. For a server-backed series just
	 * the displayed image is removed; any other series is removed from the case as a whole.
	 */
	public final boolean removeCurrentKeyImage() {
		final ViewportModel viewportModel;
		if (!(viewportModel = this.editorModel.imageGrid.getSelectedSeriesView().getSelectedView().getDisplayState()).isImageAvailable()) {
			return false;
		}

		final DatasetSeries seriesData;
		if ((seriesData = this.editorModel.getCurrentSeries().getSeriesData()).isServerBacked()) {
			this.removeKeyImage((ImageSeries) seriesData, viewportModel.getImageId());
			return true;
		}
		this.removeSeries(seriesData.datasetSeries);
		return true;
	}

	/**
	 * An empty editor needs no work. With b set the user confirms once here, and clearEditor is
	 * then called with false so it does not ask a second time.
	 */
	public final boolean createNewCase(final boolean b) {
		if (this.isEditorEmpty()) {
			return true;
		}
		if (b && !this.confirmClear()) {
			return false;
		}
		if (this.clearEditor(false)) {
			this.getCaseState().reset(true);
			this.editorModel.refreshGrid();
			return true;
		}
		return false;
	}

	public final void newCase() {
		this.createNewCase(true);
	}

	/**
	 * True only when the module is active and the case session is empty.
	 */
	public final boolean isEditorEmpty() {
		return this.editorModel.isActive() && this.getCaseState().isEmpty();
	}

	/**
	 * Images are grouped per study: the first image from a study creates a new ImageSeries keyed
	 * by its study UID and places it in the grid, and later images from that study reuse it.
	 */
	private void addImageView(final ImageView view) {
		final StudyEntry study;
		final String studyInstanceUid;
		ImageSeries imageConfig;
		if ((imageConfig = this.getCaseState().getObject(studyInstanceUid = (study = view.presentation.getDatasetMetadata().study).studyInstanceUid)) == null) {
			imageConfig = this.createImageSet(studyInstanceUid, study.nextIndex());
			this.placeImage(imageConfig);
		}

		// When applying the view fails, the current patient is left unchanged.
		if (!ImageViewUtil.applyToView(this.editorModel.findSeriesView(imageConfig), view, ImageFlag.SECONDARY)) {
			return;
		}

		this.getCaseState().setCurrentPatient(view.presentation.getDatasetMetadata().getStorage());
	}

	/**
	 * Server-backed series merge into the set already held for their study if there is one; other
	 * series are added only when their series UID is not yet in the case, so adding the same
	 * series twice adds it once. The current patient is set even when nothing was added.
	 */
	private void addImageSeries(final DatasetSeries datasetSeries) {
		if (datasetSeries.isServerBacked()) {
			if (this.getCaseState().hasObject(datasetSeries.datasetSeries.study.studyInstanceUid)) {
				this.replaceImageSet((ImageSeries) datasetSeries);
			} else {
				addSeriesOf(datasetSeries);
			}
		} else if (!this.getCaseState().hasUid(datasetSeries.datasetSeries.seriesInstanceUid)) {
			addSeriesOf(datasetSeries);
		}

		this.getCaseState().setCurrentPatient(datasetSeries.datasetSeries.getStorage());
	}

	/**
	 * Copies every image of the incoming set into the set already held for its study, then passes
	 * that set's grid cell to closeEmptyView.
	 */
	private void replaceImageSet(final ImageSeries imageConfig) {
		final ImageSeries imageConfig2;
		(imageConfig2 = this.getCaseState().getObject(imageConfig.datasetSeries.study.studyInstanceUid)).addAllImagesFrom(imageConfig);
		ImageViewUtil.closeEmptyView(this.editorModel.findSeriesView(imageConfig2));
	}

	/**
	 * Each entry returned for the series UID is registered under its study UID and placed in the
	 * next grid slot.
	 */
	private void addSeriesOf(final DatasetSeries datasetSeries) {
		final Iterator<DatasetSeries> iterator = this.imagesInSeries(datasetSeries.datasetSeries.seriesInstanceUid).iterator();
		while (iterator.hasNext()) {
			this.insertImageSet(iterator.next());
		}
	}

	/**
	 * Grid cells are matched by identity with the series object, not by UID. Afterwards the grid
	 * is laid out again for the cells that still hold data.
	 */
	private void removeSeries(final DicomSeries series) {
		this.getCaseState().removeUid(series);
		for (final SeriesView seriesView : (List<SeriesView>) this.editorModel.imageGrid.getSeriesViews()) {
			if (seriesView.getSeriesData().datasetSeries == series) {
				this.editorModel.imageGrid.removeCell(seriesView.getIndexInParent());
			}
		}

		this.getCaseState().removeSeries(series);
		this.refreshImageList();
	}

	/**
	 * Only when removing the image empties the set, and the grid still has cells, is the set
	 * dropped from the case and the grid reloaded and laid out again.
	 */
	private void removeKeyImage(final ImageSeries imageConfig, final ImageId imageId) {
		DebugLog.trace(new StringBuilder().append("removeKeyImage ").append(imageId).append(" of ").append(imageConfig.getImageTotal()).toString());
		ImageViewUtil.removeImage(this.editorModel.findSeriesView(imageConfig), imageId, ImageFlag.SECONDARY);
		final ViewingArea imageGrid = this.editorModel.imageGrid;
		if (imageConfig.isEmpty() && imageGrid.getSeriesViews().size() > 0) {
			this.getCaseState().removeObject(imageConfig);
			imageGrid.reloadSelected();
			this.refreshImageList();
		}
	}

	/**
	 * Lays the grid out for the number of cells that still hold data, e.g. three non-empty cells
	 * give createGridLayout(3); with none left the case state is reset and the panel refreshed.
	 */
	private void refreshImageList() {
		final ViewingArea imageGrid;
		(imageGrid = this.editorModel.imageGrid).reset();
		imageGrid.applyLayout(ViewingArea.createGridLayout(this.countActiveImages()), false);
		if (this.countActiveImages() == 0) {
			this.getCaseState().reset(false);
			this.editorModel.refreshPanel();
		}
	}

	private int countActiveImages() {
		int n = 0;
		final Iterator<SeriesView> iterator = this.editorModel.imageGrid.getSeriesViews().iterator();
		while (iterator.hasNext()) {
			if (!(iterator.next()).getSeriesData().isEmpty()) {
				++n;
			}
		}
		return n;
	}

	/**
	 * The new set belongs to the data source's user, is titled "TeachingCase images", and is
	 * registered under the study UID before the caller places it.
	 */
	private ImageSeries createImageSet(final String studyInstanceUid, final int index) {
		final ImageSeries imageConfig;
		imageConfig = ImageSeries.create(this.editorModel.dataSource.user, KeyImageEditorSeriesHeader.Registered.STUDY, "TeachingCase images", index);
		this.getCaseState().addObject(imageConfig, studyInstanceUid);
		return imageConfig;
	}

	/**
	 * The task is built before the module is reset, so a ServiceException from its constructor
	 * leaves the editor untouched.
	 */
	private void searchCollections(final TeachingCase teachingCase, final CaseCallback caseCallback) throws ServiceException {
		final SearchCollectionsTask searchCollectionsTask = new SearchCollectionsTask(this, this.editorModel.dataSource, teachingCase, caseCallback);
		this.editorModel.resetModule();
		this.editorModel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		WorkerControllerUtilities.createCancellableController(searchCollectionsTask, this.editorModel, IconLoader.load("connect-to-server.png"), "Searching Teaching Files").start();
	}

	/**
	 * Reached from SearchCollectionsTask on success: records the case in the session, places each
	 * image of the case's series in the grid, then hands the case and collection list to the
	 * context.
	 */
	private void applyCollections(final TeachingCase teachingCase, final List list) {
		this.getCaseState().setTeachingCase(teachingCase);
		final Iterator<DatasetSeries> iterator = this.seriesImagesOf(teachingCase).iterator();
		while (iterator.hasNext()) {
			this.insertImageSet(iterator.next());
		}
		this.editorModel.applyCollections(teachingCase, list);
	}

	/**
	 * Concatenates the entries of every series UID in the case's order; a missing series throws
	 * IllegalStateException from imagesInSeries and stops the whole load.
	 */
	private List seriesImagesOf(final TeachingCase teachingCase) {
		final List<String> seriesUids;
		final List<DatasetSeries> list;
		seriesUids = teachingCase.getSeriesUids();
		list = new ArrayList<DatasetSeries>();
		final Iterator<String> iterator = seriesUids.iterator();
		while (iterator.hasNext()) {
			list.addAll(this.imagesInSeries(iterator.next()));
		}
		return list;
	}

	/**
	 * Looks the series up in the session's stateTracker and returns one entry per image.
	 * Server-backed entries are returned as new copies, while other entries are returned as they
	 * are and their series is tracked in the case state.
	 */
	private List imagesInSeries(final String s) {
		final List<DatasetSeries> list = new ArrayList<DatasetSeries>();
		final ViewerSession dataSource;
		final DicomSeries dicomSeries = (dataSource = this.editorModel.dataSource).stateTracker.getSeries(s);
		try {
			if (dicomSeries == null) {
				throw new IllegalStateException(new StringBuilder().append("Teaching Case series (").append(s).append(") is not in the SeriesSet").toString());
			}
			if (!dicomSeries.hasReader()) {
				throw new IllegalStateException(new StringBuilder().append("Teaching Case series (").append(s).append(") does not have data").toString());
			}
			for (int i = 0; i < dicomSeries.getImageCount(); ++i) {
				final DatasetSeries datasetSeries;
				if ((datasetSeries = dicomSeries.getImageAt(i)).isServerBacked()) {
					list.add(ImageSeries.copyOf(dataSource, KeyImageEditorSeriesHeader.Registered.STUDY, (ImageSeries) datasetSeries));
				} else {
					list.add(datasetSeries);
					this.getCaseState().trackSeries(datasetSeries.datasetSeries);
				}
			}

			return list;
		} finally {
			// Releases the view reference whenever the series was found, including the path that
			// throws for missing data.
			if (dicomSeries != null) {
				dicomSeries.releaseViewReference();
			}
		}

	}

	/**
	 * Registration under the study UID comes before placement in the grid.
	 */
	private void insertImageSet(final DatasetSeries datasetSeries) {
		this.getCaseState().addObject(datasetSeries, datasetSeries.getSeriesHeader().getStudyInstanceUid());
		this.placeImage(datasetSeries);
	}

	/**
	 * Puts the set in the slot just after the last loaded cell, replacing whatever component is
	 * there, or growing the layout by one. Example: last loaded index 2 with 3 components gives n
	 * = 3, so the layout is rebuilt for 4 cells and the set opens at index 3.
	 */
	private void placeImage(final DatasetSeries datasetSeries) {
		final ViewingArea imageGrid;
		int n;
		if ((n = (imageGrid = this.editorModel.imageGrid).findLastLoadedIndex() + 1) < imageGrid.getComponentCount()) {
			imageGrid.remove(n);
		} else {
			imageGrid.applyLayout(ViewingArea.createGridLayout(n + 1), false);
		}

		imageGrid.openSeriesAt(n, datasetSeries, new SeriesViewDescription());
	}

	/**
	 * A missing case gets a new TeachingCase with the next temporary id. The collections sent are
	 * the context's collections followed by its additional ones.
	 */
	private void submitCase(TeachingCase teachingCase) {
		try {
			if (teachingCase == null) {
				(teachingCase = new TeachingCase()).setTemporaryId(++TeachingCaseManager.nextTemporaryId);
			}
			this.editorModel.setTeachingCase(teachingCase);
			final ArrayList list;
			(list = new ArrayList(this.editorModel.getCollections())).addAll(this.editorModel.getAdditionalCollections());
			final Collection presentationStates = this.editorModel.getPresentationStates();

			WorkerControllerUtilities.createCancellableController(new SubmitCaseTask(this, this.editorModel.dataSource, teachingCase, list, presentationStates),
					this.editorModel, IconLoader.load("connect-to-server.png"), "Submitting Teaching Files").start();
		} catch (ServiceException e) {
			// rethrow never returns normally, so the checked ServiceException leaves this method
			// undeclared.
			throw rethrow(e);
		}
	}

	/**
	 * Logs the given message with the throwable; the dialog always shows the same fixed text.
	 */
	private void showSendError(final String s, final Throwable t) {
		DebugLog.exception(s, t);
		MultiMonitorOptionDialog.showConfirmDialog(this.editorModel, "Error sending teaching case to PACS server",
				"Error sending teaching case", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Any answer other than YES_OPTION returns false.
	 */
	private boolean confirmClear() {
		return MultiMonitorOptionDialog.showConfirmDialog(this.editorModel,
				"This will clear the Teaching Case editor and remove all added images. Continue?",
				"Clear Teaching Case?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}

	private boolean confirmRemoveImages() {
		return MultiMonitorOptionDialog.showConfirmDialog(this.editorModel,
				"This will remove all added images. Continue with removal?", "Remove all images?",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}

	/**
	 * Clears without asking, starts a new case and refreshes the whole module; SubmitCaseTask
	 * calls it after a successful submit.
	 */
	private void resetEditor() {
		this.createNewCase(false);
		this.editorModel.refreshAll();
	}

	private TeachingCaseSession getCaseState() {
		return this.editorModel.getCaseSession();
	}

	/**
	 * These static helpers forward to private methods so the task classes and anonymous callbacks
	 * can call them.
	 */
	public static void addSeriesFromGroup(final TeachingCaseManager caseManager, DatasetSeries datasetSeries) {
		caseManager.addImageSeries(datasetSeries);
	}

	public static void addImageViewOf(TeachingCaseManager caseManager, ImageView imageView) {
		caseManager.addImageView(imageView);
	}

	public static ModuleContext getEditorModel(TeachingCaseManager caseManager) {
		return caseManager.editorModel;
	}

	public static void submitCaseOf(TeachingCaseManager caseManager, TeachingCase teachingCase) {
		caseManager.submitCase(teachingCase);
	}

	public static void applyCollectionsOf(TeachingCaseManager caseManager, TeachingCase teachingCase, List collectionList) {
		caseManager.applyCollections(teachingCase, collectionList);
	}

	public static void resetEditorOf(TeachingCaseManager caseManager) {
		caseManager.resetEditor();
	}

	public static void showSendErrorOf(TeachingCaseManager caseManager, String string, Throwable throwable) {
		caseManager.showSendError(string, throwable);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The cast to T is unchecked, so the throwable passes through unchanged.
		throw (T) thrown;
	}
}
