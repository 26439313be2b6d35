/*
 * Drives a four-cell multiplanar reconstruction view. showDataset splits a dataset, creates one
 * reconstruction volume and opens it as axial, sagittal, coronal and oblique cells; the oblique
 * cell in slot 3 is the working result. reconstructionLayer and currentImageSet track that cell,
 * and the zoom, transform and orientation methods act on it, so they expect showDataset to have
 * run with no clearReconstruction since. The pixel-source factory is installed once and reset by
 * clearReconstruction. Volume setup ends on a background thread.
 */
package MelvaVo;

import SolneRix.ImageId;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.dicomtools.DicomObjectProvider;
import com.syrobex.lib.dicomtools.Modality;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

public final class ReconstructionController
{
  private final ViewerWindow view;
  private final PerspectiveController dataHolder;
  private SeriesSet seriesSet;
  public final ViewerInteractorHolder viewerInteractor;
  /**
   * Slice controller of the oblique cell. It is set by showDataset and nulled by
   * clearReconstruction.
   */
  private SliceSpacingController reconstructionLayer;
  /**
   * Zoom state of the oblique cell. findActiveView matches on it, and getCurrentSeries reads its
   * series.
   */
  private SeriesViewState currentImageSet;
  private MprSeriesBuilder sourceManager;

  public ReconstructionController(ViewerWindow view, PerspectiveController controller)
  {
    this.view = view;
    this.view.setBackground(Color.BLACK);
    dataHolder = controller;
    viewerInteractor = new ViewerInteractorHolder(this.view, this, controller.stateHolder, controller.getSeriesSource());
    seriesSet = new SeriesSet();
    sourceManager = null;
  }

  private void installPixelSource() {
    // Runs once per controller; later calls keep the first builder, which clearReconstruction only
    // resets.
    if (sourceManager != null) {
      return;
    }

    // Maps each reconstructed series back to the DICOM objects of the dataset it was built from
    DicomObjectProviderFactory provider = new DicomObjectProviderFactory() {
      public final DicomObjectProvider getProvider(DatasetSeries source) {
        return DicomObjectSource.fromSeries(ReconstructionController.getView(ReconstructionController.this).session, resolveObject(source).datasetSeries);
      }

      public final DatasetSeries resolveObject(DatasetSeries source) {
        // Needs source to be an MprViewerSession built over a DerivedImageSeries; the base series
        // is the original dataset.
        return ((DerivedImageSeries)((MprViewerSession)source).vtkSource).baseSeries;
      }
    };
    sourceManager = new MprSeriesBuilder(seriesSet, provider);
    view.modeController.toolFactory = sourceManager;
  }

  public final void showDataset(DatasetSeries dataset, ImageId image)
  {
    installPixelSource();
    SeriesKey requestedKey = new SeriesKey(dataset.datasetSeries.seriesInstanceUid, dataset.getCurrentIndex());
    SeriesKey seriesKey = getCurrentKey();
    // The same dataset and index already on screen is not rebuilt.
    if ((seriesKey != null) && (seriesKey.equals(requestedKey))) {
      return;
    }
    if (seriesKey != null) {
      clearReconstruction();
    }
    List allSeries = seriesSet.getAllSeries();
    // An earlier reconstruction should have been cleared by now, so any series left over are
    // logged and dumped as diagnostics.
    if (allSeries.size() != 0) {
      DebugLog.trace(new StringBuffer().append("Detected a non-empty series set: ").append(allSeries).toString());
      seriesSet.dump(System.out, 0);
      DebugLog.trace("Inserting Dataset " + dataset);
    }

    ViewingArea imageGrid = this.view.imageArea;
    imageGrid.headerSource = seriesSet;
    DatasetSplitter splitter = new DatasetSplitter(dataset);
    // With no sub-dataset to build from, the method returns before changing the layout.
    if (splitter.getSubDatasetCount() < 1) {
      DebugLog.error("No suitable sub-datasets found for Dataset " + dataset);
      return;
    }

    SeriesLayoutManager layoutManager = view.layoutManager;
    layoutManager.updateLayoutKey(dataset.datasetSeries);
    layoutManager.applyLayoutFor(dataset.datasetSeries);
    applyLayout();

    List group = splitter.getSubDatasetContaining(image);
    // Prefers the sub-dataset holding the requested image and falls back to the largest one when
    // that group is unsupported.
    if (VtkSourceDataset.getUnsupportedReason(dataset, group) != null)
      group = splitter.getLargestSubDataset();
    VtkSourceDataset reconstruction = VtkSourceDataset.create(seriesSet, dataset, group);
    addReconstruction(0, reconstruction, "AXIAL RECONSTRUCTION", ViewOrientation.AXIAL);
    addReconstruction(1, reconstruction, "SAGITTAL RECONSTRUCTION", ViewOrientation.SAGITTAL);
    addReconstruction(2, reconstruction, "CORONAL RECONSTRUCTION", ViewOrientation.CORONAL);
    // Only the oblique cell's controller is kept. Its orientation comes from the interactor, so it
    // follows the user's last choice.
    reconstructionLayer = addReconstruction(3, reconstruction, "OBLIQUE RECONSTRUCTION", viewerInteractor.getOrientation());

    SeriesView reformattedView = imageGrid.getSeriesView(3);
    ImageView cell = reformattedView.getView(0);
    cell.getOverlayPainter().setFooterText("Result");
    currentImageSet = cell.getZoomState();
    reconstruction.datasetSeries.addViewReference();
    // The oblique cell's zoom state is stored first, then sagittal and coronal take the axial
    // window settings.
    shareSliceSettings();
    centerView();

    ImageScrollerController scroller = ((ViewerModeController)view.modeController).presentationTool;
    scroller.setScrolling(this.view.session.preferenceStore.isUserLoadAllowed());

    viewerInteractor.setMinimumScale(getMinimumScale());
    // The interactor's minimum scale becomes the finer pixel spacing of the current slice.
    viewerInteractor.initScale(reconstructionLayer.getScale());

    initVtkDataset(reconstruction);
  }

  private ViewLayout createDisplayMode() {
    // Uses a 3+1 layout when the interactor asks for one, otherwise a 2x2 grid; both give the four
    // cells.
    ViewLayout displayMode = viewerInteractor.threePlusOne ? new ThreePlusOneLayout() : new GridLayoutSpec(2, 2);

    return displayMode;
  }

  public final void applyLayout() {
    ViewingArea imageGrid = view.imageArea;
    imageGrid.applyLayoutAtOffset(createDisplayMode(), true);
    dataHolder.setThreePlusOne(viewerInteractor.threePlusOne);
  }

  private SliceSpacingController addReconstruction(int cell, VtkSourceDataset reconstruction, String caption, ViewOrientation viewModel)
  {
    MprViewerSession reconstructedSeries = MprViewerSession.create(seriesSet, reconstruction, caption);
    SliceSpacingController reconstructionLayer = new SliceSpacingController(reconstructedSeries);
    // Each cell gets its own slice controller with the given orientation. Window and level come
    // from the modality's preferences, with the overlay turned off.
    reconstructionLayer.setListener(viewModel);

    Modality modality = reconstruction.getModality();
    SeriesViewDescription format = this.view.session.preferenceStore.forModality(modality).getWindowLevel();
    format.setShowOverlay(false);

    ViewingArea imageGrid = view.imageArea;
    imageGrid.openSeriesAt(cell, reconstructedSeries, format);
    imageGrid.getSeriesView(cell).getView(0).getDisplayState().overlay.disable();

    view.modeController.addSeries(reconstructedSeries.datasetSeries);
    // The series is registered with the mode controller and given a view reference, which ties it
    // to the display.
    reconstructedSeries.datasetSeries.addViewReference();

    return reconstructionLayer;
  }

  private void centerView()
  {
    ViewingArea imageGrid = view.imageArea;
    imageGrid.selectCell(3, 0);

    MprViewerSession result = getCurrentSeries();
    // The transform is relative. With 200 images and a current scale value of 40 it moves by 60,
    // to the middle of the stack.
    double scalar = result.getImageTotal() / 2.0D - getViewState().getScale().value;
    getViewState().transform(scalar, true);

    view.modeController.setLinkingMode(LinkingMode.CURSOR_3D, true);
  }

  private void shareSliceSettings()
  {
    ViewingArea imageGrid = this.view.imageArea;
    ImageViewState axialView = findDisplayedSeries(imageGrid.getSeriesView(0));
    WindowLevelColourmap levelMap = axialView.windowState;
    ImageViewState sagView = findDisplayedSeries(imageGrid.getSeriesView(1));
    sagView.windowState = levelMap;
    ImageViewState corView = findDisplayedSeries(imageGrid.getSeriesView(2));
    corView.windowState = levelMap;
  }

  private static ImageViewState findDisplayedSeries(SeriesView seriesView) {
    SeriesViewState state = seriesView.getDisplayedDataset();
    ImageId id = state.series.getCurrentImageId();
    return state.getImage(id);
  }

  public final void applyTransform(double scale, Coordinate4D centre, Coordinate4D position) {
    // The fit zoom is saved before the range changes and restored after refresh, so the cell keeps
    // its zoom. This expects the oblique cell to be on screen.
    getViewState().setOrigin(position);
    ImageView cell = findActiveView();
    ViewportModel dataset = cell.getDisplayState();
    double oldScale = dataset.getFitZoom();
    reconstructionLayer.setRange(scale, centre, position);
    dataset.refresh();
    dataset.setZoomToFit(oldScale);
    redrawView();
  }

  public final void placeImage(ImageView cell, Coordinate4D position) {
    ImageSlice activeState = getCurrentViewport();
    ViewingArea imageGrid = view.imageArea;
    BoundedPlane activeImage = cell.getDisplayState().getRenderLayers();
    // The line runs from the grid position's closest point on the clicked plane to the projection
    // of the active slice extent. position is placed along it by signed distance, and the result
    // keeps the active slice's frame.
    Coordinate4D startPos = activeImage.getClosestPoint(imageGrid.getImageState().getPosition());
    Coordinate4D endPos = activeImage.getProjection(activeState.getRealExtent());
    LinearMapper mapper = new LinearMapper(startPos, endPos);
    Coordinate4D targetPos = mapper.pointAt(mapper.signedDistance(position));
    ViewState targetState = new ViewState(activeState.getFrame(), targetPos);

    imageGrid.applyImageState(cell, targetState);
  }

  private ImageSlice getCurrentViewport()
  {
    MprViewerSession currentSeries = getCurrentSeries();
    ImageId currentImage = currentSeries.getCurrentImageId();
    return currentSeries.getImageState(currentImage);
  }

  public final MprViewerSession getCurrentSeries()
  {
    // Null until showDataset sets the oblique cell.
    MprViewerSession result = currentImageSet == null ? null : (MprViewerSession)currentImageSet.series;
    return result;
  }

  public final void setZoom(double scale) {
    reconstructionLayer.setScale(scale);
    viewerInteractor.setScale(scale);
    updateView(false);
    view.imageArea.updateSeriesViews();
  }

  public final void clampZoom(double scale) {
    // The scale is raised to at least the finer pixel spacing. With spacings 0.7 and 0.5, a
    // request of 0.3 becomes 0.5.
    double newScale = Math.max(getMinimumScale(), scale);
    Coordinate4D origin = getCurrentTransform();
    if (origin == null) {
      return;
    }
    reconstructionLayer.setPosition(newScale, origin);
    updateView(true);
  }

  private double getMinimumScale() {
    ImageSlice viewport = getCurrentViewport();
    // Takes the finer of the two in-plane spacings of the current slice.
    double scale = Math.min(viewport.getXSpacing(), viewport.getYSpacing());
    return scale;
  }

  public final BoundedPlane getActiveImage() {
    if (currentImageSet == null) {
      return null;
    }
    ImageView activeView = findActiveView();
    // Null when no reconstruction is active, the oblique cell isn't on screen or its image isn't
    // available.
    if ((activeView == null) || (!activeView.getDisplayState().isImageAvailable()))
      return null;
    return activeView.getDisplayState().getRenderLayers();
  }

  private WorldReferenceSliceManager getViewState()
  {
    return (WorldReferenceSliceManager)currentImageSet.loader;
  }

  public final ImageDataCache getSeriesModel() {
    return currentImageSet == null ? null : currentImageSet.imageStore;
  }

  public final Coordinate4D getCurrentTransform()
  {
    ViewingArea imageGrid = view.imageArea;
    ViewState state = imageGrid.getImageState();
    // With no grid state this gives Coordinate4D.ZERO rather than null.
    return state == null ? Coordinate4D.ZERO : state.getPosition();
  }

  public final double getCurrentScale() {
    return reconstructionLayer.getOffset();
  }

  public final void setDisplayMode(ViewOrientation viewModel) {
    dataHolder.setOrientation(viewModel);
    reconstructionLayer.setListener(viewModel);
    ImageId id = getCurrentSeries().getCurrentImageId();
    // Changing orientation sets the current image's scale back to 1.0.
    currentImageSet.getImage(id).setScale(1.0D);
    redrawView();
  }

  public final ViewerInteractorHolder getInteractor() {
    return viewerInteractor;
  }

  private SeriesKey getCurrentKey()
  {
    // No key means nothing is shown, so showDataset builds a fresh reconstruction.
    if (!hasDatasets()) {
      return null;
    }

    if (currentImageSet == null) {
      return null;
    }

    DerivedImageSeries derived = getCurrentSeries().vtkSource;
    return new SeriesKey(derived.baseSeries);
  }

  private boolean hasDatasets()
  {
    return seriesSet.getAllSeries().size() != 0;
  }

  public final void clearReconstruction()
  {
    // Leaves the cells on screen; only the controller's links to them and the builder's state are
    // cleared.
    reconstructionLayer = null;
    currentImageSet = null;

    if (sourceManager != null)
      sourceManager.reset();
  }

  private ImageView findActiveView()
  {
    ImageView activeView = null;
    ViewingArea imageGrid = view.imageArea;
    List series = imageGrid.getCellList();
    for (Iterator it = series.iterator(); it.hasNext(); ) {
      SeriesView imageView = (SeriesView)it.next();

      ImageView cell = imageView.getView(0);
      // The match is by identity with currentImageSet, so only the oblique cell is found; null if
      // it isn't shown.
      if (cell.getZoomState() == currentImageSet) {
        activeView = cell;
        break;
      }
    }

    return activeView;
  }

  private void refreshActiveView() {
    ImageView activeView = findActiveView();
    ViewportModel activeModel = activeView.getDisplayState();
    // Clearing the image store and reloading the tools makes the next refresh read new pixels. The
    // caller must make sure the active view exists.
    activeModel.dataset.clearStore();
    activeModel.annotations.reloadTools();
  }

  private void updateView(boolean imageChanged) {
    ImageView activeView = findActiveView();
    if (activeView == null) {
      return;
    }

    if (imageChanged) {
      refreshActiveView();
    }

    ViewportModel activeModel = activeView.getDisplayState();
    // Reporting the shown image as changed before refresh makes the view reload its image.
    activeModel.getSeries().imageEvents.notifyImage(activeModel.getImageId());
    activeModel.refresh();

    activeView.refreshIfShowing();
  }

  private void redrawView() {
    ImageView activeView = findActiveView();
    if (activeView == null) {
      return;
    }
    updateView(true);
    activeView.presentation.refreshAll();
  }

  // Initializes the reconstruction volume on a low-priority background thread
  private static void initVtkDataset(final VtkSourceDataset dataset)
  {
    Runnable initDataset = new Runnable() {
      public final void run() {
        // Lowest priority, so initialization gives way to the UI thread.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        dataset.resetSelection();
      }
    };

    // A new thread is started on each call, so showDataset returns before resetSelection finishes.
    new Thread(initDataset).start();
  }

  public static ViewerWindow getView(ReconstructionController controller)
  {
    return controller.view;
  }
}
