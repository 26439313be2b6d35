/*
 * Runs the print composer window for DICOM printing. It holds a PrintComposerModel with the
 * current printer and a working print protocol, plus a key image series that collects the images
 * to print. The constructor restores the saved printer and protocol, registers listeners, then
 * builds the film layout dialog. Changes to the protocol's display format, film size, orientation
 * or true-size flag reach the views through property listeners, which re-page, repaint or rescale.
 * setPage maps an image index to a grid page and tab. print wraps the working protocol and a
 * rendered image provider into a print job and runs it in a cancellable progress worker.
 */
package Viewer.DicomPrint.Composer;

import DataStructures.Size;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Event.EventListener;
import GuiUtilities.Worker.WorkerController;
import GuiUtilities.Worker.WorkerControllerUtilities;

import ZentaLia.Print.DicomPrintJobController;

import MelvaVo.ViewerEvent;
import MelvaVo.PrintJobTask;
import MelvaVo.ImageFlag;
import MelvaVo.DebugLog;
import MelvaVo.ImageSeries;
import MelvaVo.SeriesView;
import MelvaVo.ImageViewCreator;
import MelvaVo.HostIdentity;
import MelvaVo.ImageViewDataFlavors;
import MelvaVo.ViewportModel;
import MelvaVo.IconLoader;
import MelvaVo.RenderedPrintImageProvider;
import MelvaVo.DatasetSeries;
import MelvaVo.SeriesViewState;
import MelvaVo.StackPosition;
import MelvaVo.DicomPrintRepositoryStore;
import MelvaVo.PrintProtocolEditor;
import MelvaVo.FrameController;
import MelvaVo.BaseViewerFrame;
import MelvaVo.FilmLayoutDialog;
import MelvaVo.ViewLayout;
import MelvaVo.ImageViewUtil;
import MelvaVo.ImageNavigator;
import MelvaVo.PrinterPanel;
import MelvaVo.GridLayoutSpec;
import MelvaVo.SeriesViewDescription;
import MelvaVo.LayoutChangeEvent;
import MelvaVo.DisplayChangeEvent;
import MelvaVo.ViewChangeEvent;

import SolneRix.ImageId;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.DimseStatusRepository;
import com.syrobex.datamodels.dicom.print.DicomPrintConstants;
import com.syrobex.datamodels.dicom.print.PrintJob;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.dicom.print.Printer;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class PrintComposerFrameState extends FrameController {
    /**
     * Shared state read by every method and listener here; the printer and protocol getters all
     * delegate to it.
     */
    public final PrintComposerModel model = new PrintComposerModel();
    /**
     * Refilled by getProtocolPopupMenu on each call rather than rebuilt.
     */
    private final JPopupMenu imagePopupMenu = new JPopupMenu();
    /**
     * Refilled by getFilmSizePopupMenu on each call.
     */
    private final JPopupMenu protocolPopupMenu = new JPopupMenu();
    private FilmLayoutDialog displayFormatPanel;
    public final ImageSeries imageSeries;
    /**
     * Pixels subtracted from the limiting side of the content pane in getFilmBounds, leaving the
     * film rectangle a margin.
     */
    private static final int PADDING = 20;
    /**
     * Kept as fields after being registered with the viewer for layout and display events.
     */
    private EventListener layoutChangeListener;
    private EventListener displayChangeListener;

    public PrintComposerFrameState(BaseViewerFrame frame) {
        super(frame);
        defaultTool.attachTo(viewer);
        defaultTool.pendingTool = null;

        // The key image series belongs to the session user; the images placed in the composer are
        // counted from it for paging.
        imageSeries = ImageSeries.create(viewer.session.user);
        imageSeries.applyThreshold(1.0);
        // Series number and description label the key image series when it is presented.
        imageSeries.setPresentationSeriesNumber(7704);
        imageSeries.setPresentationDescription("DICOM Print key image series");

        // Runs before registerListeners, so restoring the printer and protocol does not fire the
        // listeners that write those names back to preferences.
        loadSavedSelection();

        registerListeners();

        // Built last, with the working protocol that the listeners above observe.
        displayFormatPanel = new FilmLayoutDialog(viewer, getWorkingProtocol());
    }

    private void registerListeners() {
        // A new printer configuration only toggles the center view off; the layout is not re-paged
        // here.
        model.addPropertyChangeListener(PrintComposerModel.CurrentPrinterConfiguration, new PrinterConfigurationListener());
        model.getWorkingProtocol().addPropertyChangeListener(DicomAttribute.ImageDisplayFormat, new ImageDisplayFormatChangeListener());
        // Film orientation and film size share one listener type, since both change the film's
        // shape and only need an invalidate and repaint.
        model.getWorkingProtocol().addPropertyChangeListener(DicomAttribute.FilmOrientation, new FilmShapeChangeListener());
        model.getWorkingProtocol().addPropertyChangeListener(DicomAttribute.FilmSizeID, new FilmShapeChangeListener());
        model.addPropertyChangeListener(PrintComposerModel.CurrentPrinter,     new CurrentPrinterListener());
        model.addPropertyChangeListener(PrintComposerModel.LastNonCustomProtocol, new CurrentProtocolListener());
        // Toggling true size rescales the first layout's views through applyTrueSizeToLayout.
        model.getWorkingProtocol().addPropertyChangeListener(PrintProtocol.TrueSize, new TrueSizeChangeListener());

        // Each layout change reapplies true-size scaling to the series view that raised the event.
        layoutChangeListener = new EventListener() {
            public void eventReceived(EventObject event) {
                SeriesView layout = (SeriesView) event.getSource();
                applyTrueSizeToLayout(layout);
            }
        };
        viewer.addEventListener(LayoutChangeEvent.class, layoutChangeListener);
        // Any display or view change switches true size off in the working protocol. A resulting
        // TrueSize change runs applyTrueSizeToLayout, which does nothing while true size is off.
        displayChangeListener = new EventListener() {
            public void eventReceived(final EventObject event) {
                model.getWorkingProtocol().setTrueSize(false);
            }
        };
        viewer.addEventListener(DisplayChangeEvent.class, displayChangeListener);
        viewer.addEventListener(ViewChangeEvent.class, displayChangeListener);
    }

    /**
     * Matches the saved printer name exactly against the repository's printers, and the first
     * match becomes current. The saved protocol is searched only when a printer was found, and
     * only among protocols for that printer's configuration. If nothing matches, the model keeps
     * whatever selection it started with.
     */
    private void loadSavedSelection() {
        String lastPrinter = viewer.session.preferenceStore.getPrinterName();
        Printer savedPrinter = null;
        if (lastPrinter != null) {
            for (Iterator iterator = DicomPrintRepositoryStore.getRepository().getPrinters().iterator(); iterator.hasNext();) {
                Printer printer = (Printer) iterator.next();
                if (printer.getName().equals(lastPrinter)) {
                    savedPrinter = printer;
                    model.setProperty(PrintComposerModel.CurrentPrinter, savedPrinter);
                    break;
                }
            }
        }

        String lastProtocol = viewer.session.preferenceStore.getProtocolName();
        if (lastProtocol != null && savedPrinter != null) {
            for (Iterator iterator = DicomPrintRepositoryStore.getRepository().getProtocols(savedPrinter.getConfiguration()).iterator(); iterator.hasNext();) {
                PrintProtocol protocol = (PrintProtocol) iterator.next();
                if (protocol.getName().equals(lastProtocol)) {
                    model.setProperty(PrintComposerModel.CurrentProtocol, protocol);
                    // Stops at the first protocol with the saved name.
                    return;
                }
            }
        }
    }

    public final BaseViewerFrame getViewerContext() {
        return viewer;
    }

    @Override
    public final void initPlatform() {
        pendingRequest = new ViewerEvent(viewer);
    }

    public final PrintComposerModel getPrintModel() {
        return model;
    }

    /**
     * Requires the model to have a current printer; the configuration comes from that printer.
     */
    public final PrinterConfiguration getPrinterConfiguration() {
        return model.getCurrentPrinter().getConfiguration();
    }

    public final PrintProtocol getWorkingProtocol() {
        return model.getWorkingProtocol();
    }

    public final ImageSeries getImageSeries() {
        return imageSeries;
    }

    /**
     * A new editor is built on each call from the current printer configuration and the model.
     */
    public final PrintProtocolEditor createImageMenuBuilder() {
        return new PrintProtocolEditor(getPrinterConfiguration(), model);
    }

    public final JPopupMenu getProtocolPopupMenu() {
        createImageMenuBuilder().createProtocolMenu(imagePopupMenu, model);
        return imagePopupMenu;
    }

    public final JPopupMenu getFilmSizePopupMenu() {
        PrintProtocolEditor builder = createImageMenuBuilder();
        builder.populateFilmSizeMenu(protocolPopupMenu, getPrintModel().getWorkingProtocol());
        return protocolPopupMenu;
    }

    /**
     * Pages are the image total divided by grid cells, rounded up, with at least one page. For 13
     * images on a 3x4 grid, ceil(13/12) gives 2. With 0 images the result is 0, so 1 is returned.
     */
    public final int getPageCount() {
        int pages = (int) Math.ceil(imageSeries.getImageTotal() / ((double) getImageRows() * getImageColumns()));
        if (pages < 1) {
            return 1;
        }
        return pages;
    }

    /**
     * If applyToView reports no change for the first layout, the page is left alone; otherwise the
     * page holding the last image is selected.
     */
    public final void refreshPageIndexForView(ImageView source) {
        if (!ImageViewUtil.applyToView(getFirstLayout(), source, ImageFlag.TERTIARY))
            return;
        updatePageIndex();
    }

    /**
     * Jumps to the page of the last image. With 25 images on a 3x4 grid, index 24 lands on page 2.
     */
    private void updatePageIndex() {
        setPage(getFirstLayout().getSeriesData().getImageTotal() - 1);
    }

    /**
     * Same as refreshPageIndexForView but for a whole series view, and synchronized against
     * concurrent layout updates on this object.
     */
    public final synchronized void refreshPageIndexForLayout(SeriesView source) {
        if (!ImageViewUtil.applyToPane(getFirstLayout(), source, ImageFlag.TERTIARY))
            return;
        updatePageIndex();
    }

    /**
     * Applies a dataset and its view state to the first layout; only when that succeeds does the
     * page move to the last image.
     */
    public final synchronized void onLayoutEvent(DatasetSeries dataset, SeriesViewState state, SeriesViewDescription description, ImageViewCreator creator) {
        if (!ImageViewUtil.applyToSeries(getFirstLayout(), dataset, state, description, creator))
            return;
        updatePageIndex();
    }

    /**
     * Restores the first layout from the side panel state, re-pages on the selected image,
     * disables frame input and repaints the image area.
     */
    public final void refreshAll() {
        ImageViewUtil.restoreState(viewer.sidePanelState, getFirstLayout(), ImageFlag.TERTIARY);
        refreshCurrentImage();
        getFrame().disableInput();
        viewer.imageArea.repaint();
    }

    public final void removeSelectedTab() {
        final int imageCount = getFirstLayout().getViewCount();
        final ViewportModel currentImage;
        // The first view's display state and stack position are captured before applyRepeated
        // changes the layout, so the page can be restored afterwards.
        final StackPosition stackPosition = (currentImage = getFirstLayout().getView(0).getDisplayState()).getStackPosition();
        ImageViewUtil.applyRepeated(getFirstLayout(), currentImage, imageCount, ImageFlag.TERTIARY);
        setPage(stackPosition.value);
        // Frame input is disabled only while the series is a key image series.
        if (imageSeries.isKeyImages()) {
            getFrame().disableInput();
        }
    }

    /**
     * Removes the selected view's image from the first layout; it does nothing when that view has
     * no image.
     */
    public final void removeKeyImage() {
        final ViewportModel currentImage = getFirstLayout().getSelectedView().getDisplayState();
        if (!currentImage.isImageAvailable()) {
            return;
        }
        final ImageId imageId = currentImage.getImageId();
        // Position is captured before removal so the same page can be shown afterwards.
        final StackPosition stackPosition = currentImage.getStackPosition();
        ImageViewUtil.removeImage(getFirstLayout(), imageId, ImageFlag.TERTIARY);
        setPage(stackPosition.value);
        // If the old position is no longer valid, for example after removing the last image, the
        // last remaining image is selected instead.
        if (!currentImage.dataset.getContext().isValidPosition(stackPosition)) {
            getFirstLayout().selectLastImage();
        }
        if (imageSeries.isKeyImages()) {
            getFrame().disableInput();
        }
    }

    /**
     * Offers the display formats supported by the current printer configuration in the layout
     * dialog.
     */
    public final void changeImageLayout() {
        List displayFormats = getPrinterConfiguration().getImageDisplayFormats();
        displayFormatPanel.showLayouts(displayFormats);
    }

    /**
     * Builds the rendered image provider first, because the print job and the task both take it.
     * The controller gets the DIMSE warning codes, and the task runs under a cancellable progress
     * dialog titled with the current printer's name.
     */
    public final void print() {
        final RenderedPrintImageProvider imageRequest = createPrintRequest();
        final DicomPrintJobController controller = new DicomPrintJobController(createPrintJob(imageRequest), DimseStatusRepository.getWarningCodes());
        final PrintJobTask task = new PrintJobTask(this, controller, imageRequest);
        final WorkerController progressController = WorkerControllerUtilities.createCancellableProgressController(task, getFrame(), IconLoader.load("send-to-networked-printer.png"), "Sending images to " + getCurrentPrinter().getName());
        progressController.start();
    }

    private Printer getCurrentPrinter() {
        return model.getCurrentPrinter();
    }

    /**
     * Refreshes the controller, reapplies the layout and page, then has the viewer reload its
     * content.
     */
    public final void removeAllKeyImages() {
        refresh();
        refreshAll();
        getViewerContext().initContent();
    }

    /**
     * Uses the first view of the selected series view as the render source. Its aspect ratio is
     * width over height, e.g. a 400x300 view gives 1.333. The film cell width and the true-size
     * flag come from the working protocol.
     */
    private RenderedPrintImageProvider createPrintRequest() {
        final SeriesView source = viewer.imageArea.getSelectedSeriesView();
        ImageView sourceView;
        double aspectRatio = (sourceView = source.getView(0)).getWidth() / (double) sourceView.getHeight();
        return new RenderedPrintImageProvider(sourceView.getDisplayState(), aspectRatio, source.isPresentedIn(), source.parentPanel.getParentPanelSize(), this.computeFilmSize(source).getWidth(), this.isTrueSize());
    }

    /**
     * Gives the film area for one grid cell, in millimetres. Throws IllegalStateException when the
     * series view's layout is not a grid.
     */
    public final Size computeFilmSize(SeriesView source) {
        Size filmSIze = DicomPrintConstants.getFilmSize((String) model.getWorkingProtocol().getProperty(DicomAttribute.FilmSizeID));
        double filmWidthInMM = filmSIze.getWidth();
        double filmHeightInMM = filmSIze.getHeight();
        // printable area leaves out a 40 mm margin in each direction
        double innerWidth = filmWidthInMM - 40.0;
        double innerHeight = filmHeightInMM - 40.0;
        Size innerSize = Size.inMM(innerWidth, innerHeight);
        ViewLayout layout;
        if (!((layout = source.getLayoutSettings()) instanceof GridLayoutSpec))
            throw new IllegalStateException("Cannot calculate the height of an ImageView in world units if the layout is not a GridLayout.");
        GridLayoutSpec gridLayout = (GridLayoutSpec) layout;
        boolean portraitFilmOrientation = model.getWorkingProtocol().isPortraitFilmOrientation();
        // In landscape the film's height runs across, so width and height swap. Portrait film
        // 350x430 mm with 2 columns and 3 rows leaves 310x390 mm inside, giving cells of 155x130
        // mm.
        double widthForEachImage = (portraitFilmOrientation ? innerSize.getWidth() : innerSize.getHeight()) / gridLayout.getColumnCount();
        double heightForEachImage = (portraitFilmOrientation ? innerSize.getHeight() : innerSize.getWidth()) / gridLayout.getRowCount();
        Size imageSize = Size.inMM(widthForEachImage, heightForEachImage);
        return imageSize;
    }

    private boolean isTrueSize() {
        return model.getWorkingProtocol().isTrueSize();
    }

    /**
     * The job carries the current printer, the working protocol, the image provider as a property,
     * and this host's client name as the calling AE title.
     */
    private PrintJob createPrintJob(RenderedPrintImageProvider imageRequest) {
        PrintJob printJob;
        (printJob = new PrintJob()).setPrinter(model.getCurrentPrinter());
        printJob.setProtocol(model.getWorkingProtocol());
        printJob.setProperty(PrintJob.ImageProvider, imageRequest);
        printJob.setCallingAeTitle(HostIdentity.getClientName());
        return printJob;
    }

    public final void showPrinterEditor() {
        PrinterPanel.show(getFrame(), model.getCurrentPrinter());
    }

    /**
     * Re-pages on the selected view's stack position, so the grid and tab match the protocol after
     * a format change.
     */
    public final void refreshCurrentImage() {
        final int imageIndex = getFirstLayout().getSelectedView().getDisplayState().getStackPosition().value;
        setPage(imageIndex);
    }

    /**
     * Reapplies the protocol's grid to the selected layout, then selects the tab of the page that
     * holds imageIndex. The index is capped at the last image index, and the page number is the index
     * divided by images per page, floored at 0. For example, index 13 on a 3x4 grid is page 1.
     */
    public final void setPage(final int imageIndex) {
        final int imageRows = getImageRows();
        final int imageColumns = getImageColumns();
        final SeriesView imageLayout = getFrame().imageArea.getSelectedSeriesView();
        final GridLayoutSpec gridLayout = new GridLayoutSpec(imageRows, imageColumns);
        imageLayout.updateLayout(gridLayout);
        // With an empty series this is -1, and -1 divided by the cell count truncates to 0, so
        // page 0 is selected.
        final int newPageIndex = Math.min(imageIndex, imageSeries.getImageTotal() - 1);
        int pageNumber = Math.max(newPageIndex / (imageRows * imageColumns), 0);
        // The same grid is stored in the series settings so it stays with the series, not just the
        // current layout.
        imageLayout.getSeriesSettings().setImageLayout(gridLayout);
        // Tab count is updated before the tab is selected.
        getFrame().updateTabCount();
        getFrame().selectTab(pageNumber);
        ((PrintComposerFrame) viewer).updateTrueSizeProperty();
    }

    /**
     * Rows and columns come from the working protocol's image display format, not from the series
     * view.
     */
    private int getImageRows() {
        return getWorkingProtocol().getImageDisplayFormatRows();
    }

    private int getImageColumns() {
        return getWorkingProtocol().getImageDisplayFormatColumns();
    }

    private int getImagesPerPage() {
        return this.getImageRows() * this.getImageColumns();
    }

    /**
     * Scrolls to the first image of a page: page 2 on a 3x4 grid is index 24. The cursor flag is
     * on only during the scroll and reset after.
     */
    public final void scrollToImage(int page) {
        final SeriesView layout;
        (layout = getFrame().imageArea.getSelectedSeriesView()).cursorEnabled = true;
        final int imageIndex = page * this.getImagesPerPage();
        ImageNavigator.scrollToIndex(layout.getView(0), imageIndex);
        layout.cursorEnabled = false;
    }

    public final void saveAsNewProtocol() {
        final String name;
        // A cancelled dialog returns null, so nothing is saved or refreshed.
        if ((name = JOptionPane.showInputDialog(getFrame(), "Enter name for the new Print Protocol", "Save As New Protocol", JOptionPane.QUESTION_MESSAGE)) != null) {
            model.saveCustomProtocol(name);
            refreshAfterProtocolChange();
        }
    }

    public final void overwriteProtocol() {
        model.overwriteCustomizedProtocol();
    }

    /**
     * A custom protocol is removed at once. Any other protocol needs a YES answer in the
     * confirmation dialog.
     */
    public final void removeProtocol() {
        if (model.isCustomProtocolSelected()) {
            model.removeSelectedProtocol();
            return;
        }
        String protocolName = model.getWorkingProtocol().getName();
        String message = "Are you sure you want to remove protocol \"" + protocolName + "\" ?";
        int response = MultiMonitorOptionDialog.showConfirmDialog(this.getFrame(), message, "Remove Protocol", JOptionPane.YES_NO_OPTION);
        if (response == JOptionPane.YES_OPTION) {
            model.removeSelectedProtocol();
        }
    }

    /**
     * Returns width over height as the film appears. Orientation must equal "PORTRAIT" exactly;
     * anything else, null included, is treated as landscape. Portrait 350x430 mm gives about
     * 0.814.
     */
    public final double getFilmAspectRatio() {
        final Object filmSizeId = getWorkingProtocol().getProperty(DicomAttribute.FilmSizeID);
        final Object orientation = getWorkingProtocol().getProperty(DicomAttribute.FilmOrientation);
        final Size filmSizeInMM = DicomPrintConstants.getFilmSize(filmSizeId);
        final boolean isPortrait = "PORTRAIT".equals(orientation);
        return (isPortrait ? filmSizeInMM.getWidth() : filmSizeInMM.getHeight()) / (isPortrait ? filmSizeInMM.getHeight() : filmSizeInMM.getWidth());
    }

    /**
     * Fits a film-shaped rectangle, centred, inside the content pane.
     */
    public final Rectangle getFilmBounds(final Container contentPane) {
        final double aspectRatio = getFilmAspectRatio();
        int height;
        int width;
        // If the film is narrower than the pane, height is the limit. In a 1000x800 pane with
        // ratio 0.814, height is 780 and width truncates to 634, so left is 183 and top is 10.
        if (aspectRatio <= contentPane.getWidth() / (double) contentPane.getHeight()) {
            height = contentPane.getHeight() - PADDING;
            width = (int) (height * aspectRatio);
        } else {
            width = contentPane.getWidth() - PADDING;
            height = (int) (width / aspectRatio);
        }
        final int left = (contentPane.getWidth() - width) / 2;
        final int top = (contentPane.getHeight() - height) / 2;
        final Rectangle filmBounds = new Rectangle(left, top, width, height);
        return filmBounds;
    }

    /**
     * Reorders images within one series view by drag and drop.
     */
    public static void handleDrop(final ImageView imageView, final DropTargetDropEvent dropEvent) {
        SeriesView sourceSeriesView = null;
        StackPosition sourceImagePosition = null;
        try {
            final PrintComposerFrame.PrintComposerDragAndDropData pcDragData = (PrintComposerFrame.PrintComposerDragAndDropData) dropEvent.getTransferable().getTransferData(ImageViewDataFlavors.PRINT_COMPOSER_FLAVOR);
            sourceSeriesView = pcDragData.seriesView;
            sourceImagePosition = pcDragData.position;
        } catch (UnsupportedFlavorException e) {
            dropEvent.rejectDrop();
            return;
        } catch (Exception exception) {
            DebugLog.exception("Rejecting drop due to exception", exception);
            dropEvent.rejectDrop();
            return;
        }
        // Reference comparison: the drop is refused unless the drag came from this exact series
        // view.
        if (imageView.presentation != sourceSeriesView) {
            DebugLog.error("Rejecting drop because source and target SeriesView are different");
            dropEvent.rejectDrop();
            return;
        }
        final ImageView targetView = imageView;
        final ViewportModel targetImage = targetView.getDisplayState();
        // Dropping onto an empty cell or onto the image's own position is rejected.
        if (!targetImage.isImageAvailable() || targetView.getStackPosition().equals(sourceImagePosition)) {
            dropEvent.rejectDrop();
            return;
        }
        // Accepted before the positions move; the move is skipped when the data had no position.
        dropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        if (sourceImagePosition != null) {
            ImageViewUtil.movePositions(sourceSeriesView, sourceImagePosition, targetView.getStackPosition());
        }
        dropEvent.dropComplete(true);
        // Selects the image now at the target view's frame.
        targetView.presentation.selectImage(true, targetView.getFrameIndex());
    }

    /**
     * Series view 0 is treated as the composer's layout, while setPage and scrollToImage use the
     * selected series view.
     */
    private SeriesView getFirstLayout() {
        return viewer.imageArea.getSeriesView(0);
    }

    /**
     * The viewer is assumed to be a PrintComposerFrame; another type would fail the cast.
     */
    private PrintComposerFrame getFrame() {
        return (PrintComposerFrame) viewer;
    }

    /**
     * Re-pages for the new protocol and refreshes the layout dialog's format list only if the
     * dialog is showing.
     */
    private void refreshAfterProtocolChange() {
        getFrame().toggleCenterView(false);
        refreshCurrentImage();
        if (displayFormatPanel.isVisible()) {
            changeImageLayout();
        }
    }

    /**
     * Writes the name that loadSavedSelection later matches against the repository's printers.
     */
    private void savePrinterSetting(String savedPrinter) {
        viewer.session.preferenceStore.setPrinterName(savedPrinter);
    }

    private void saveProtocolSetting(String printProtocolName) {
        viewer.session.preferenceStore.setProtocolName(printProtocolName);
    }

    /**
     * Scales only when true size is on and the image has a modality rescale. The scale uses the
     * film cell width from computeFilmSize.
     */
    public final void applyTrueSizeToView(ImageView view) {
        final ViewportModel viewState = view.getDisplayState();
        if (this.isTrueSize() && viewState.hasModalityRescale()) {
            RenderedPrintImageProvider.applyScale(viewState, this.computeFilmSize(view.presentation).getWidth());
            view.repaint();
        }
    }

    public final void applyTrueSizeToLayout(SeriesView layout) {
        if (this.isTrueSize()) {
            // Lays out the series view before each of its views is scaled.
            layout.validate();
            for (ImageView view : layout.getViews()) {
                this.applyTrueSizeToView(view);
            }
        }
    }

    /**
     * Runs on each TrueSize change of the working protocol.
     */
    private final class TrueSizeChangeListener implements PropertyChangeListener {
        public final void propertyChange(PropertyChangeEvent evt) {
            applyTrueSizeToLayout(getFirstLayout());
        }
    }

    private class CurrentPrinterListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Persists the newly selected printer's name.
            savePrinterSetting(model.getCurrentPrinter().getName());
        }
    }

    private class CurrentProtocolListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Saves the last non-custom protocol's name, so a custom protocol's name is never
            // stored; a null name is skipped.
            String printProtocolName = model.getLastNonCustomProtocol().getName();
            if (printProtocolName != null)
                saveProtocolSetting(printProtocolName);
        }
    }

    private class PrinterConfigurationListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Hides the center view whenever the printer configuration changes.
            getFrame().toggleCenterView(false);
        }
    }

    private class FilmShapeChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Invalidating the image area makes it lay out again for the new film shape before the
            // repaint.
            viewer.imageArea.invalidate();
            viewer.repaint();
        }
    }

    private class ImageDisplayFormatChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Re-pages so the grid follows the new rows and columns.
            refreshCurrentImage();
        }
    }
}
