package MelvaVo;

import SolneRix.ImageId;

import Viewer.Gui.ViewingArea.ImageView;

import StringUtilities.StringPad;

import java.awt.Color;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * The view of one series in a cell of the viewing area: its display state, the grid of image
 * views that show it, which of them is selected, and one prefetcher per dataset it shows.
 */
public class SeriesView extends JPanel
{
    public final ViewingArea parentPanel;
    public final AbstractViewerLayout viewLayout;
    public ViewStateHolder context;
    public boolean cursorEnabled = true;
    /** Cell index the layout created this view for. */
    public int index = -1;
    /** Cell of the viewing area that holds this view; kept up to date when cells move. */
    public int selectedIndexHint = -1;
    /** Index of the selected image view. */
    public int imageIndex = 0;
    public boolean isLinked = true;
    public boolean linkingActive = false;
    public final boolean defaultZoom;
    public int displayFlag;
    public final boolean multiImage;

    private ViewLayout layoutSettings = ViewLayout.EMPTY;
    private final List views = new ArrayList();
    private final Map holders = new LinkedHashMap();
    private boolean detached = false;
    private boolean holdersEnabled = true;
    private boolean disposed = false;
    /** Follows the window's linking mode (3-D cursor, linked stacking); made once laid out. */
    private ViewerEventBinder binder;

    public SeriesView(ViewStateHolder holder, ViewingArea parentPanel, AbstractViewerLayout viewLayout,
                      boolean defaultZoom, int displayFlag, boolean multiImage)
    {
        super(null);
        setBackground(Color.BLACK);
        this.parentPanel = parentPanel;
        this.viewLayout = viewLayout;
        this.defaultZoom = defaultZoom;
        this.displayFlag = displayFlag;
        this.multiImage = multiImage;
        assignContext(holder);
        viewLayout.onViewAttached(this);
    }

    /**
     * Shows the state held by the holder: the layout is the holder's selected one, or else the one
     * the viewer layout computes for the series; the image views are rebuilt for it.
     */
    public final void assignContext(ViewStateHolder holder)
    {
        this.context = holder;
        ViewLayout layout = holder.getSelectedItem();
        if (layout == null) {
            layout = viewLayout.computeLayout(holder.getViewerContext(), getSeriesData());
            holder.setSelectedItem(layout);
        }
        attachHolder(getSeriesData());
        updateLayout(layout);
    }

    public final DatasetSeries getSeriesData()
    {
        return context.getLayoutState().series;
    }

    public final SeriesViewState getDisplayedDataset()
    {
        return context.getLayoutState();
    }

    public final SeriesViewState getZoomState()
    {
        return context.getLayoutState();
    }

    public final SeriesViewDescription getSeriesSettings()
    {
        return context.getViewerContext();
    }

    /** The DICOM series shown, or null for a series that has none (an empty or derived one). */
    public final DicomSeries getDatasetMetadata()
    {
        return getSeriesData().datasetSeries;
    }

    public final ViewLayout getLayoutSettings()
    {
        return layoutSettings;
    }

    /**
     * Lays the image views out on the given grid: one view per cell, each showing the stack
     * position of its cell counted from the current position.
     */
    public final void updateLayout(ViewLayout layout)
    {
        layoutSettings = layout;
        context.setSelectedItem(layout);
        setLayout(layout);
        int count = cellCount(layout);
        removeViews();
        SeriesViewState state = context.getLayoutState();
        StackPosition current = state.loader.getScale();
        for (int i = 0; i < count; i++) {
            ViewportModel model = new ViewportModel(state, current.offsetBy(i));
            ImageView view = viewLayout.createView(this, getSeriesSettings(), model, i);
            views.add(view);
            add(view);
        }
        if (imageIndex >= count) {
            imageIndex = count - 1;
        }
        if (imageIndex < 0) {
            imageIndex = 0;
        }
        updateSelection();
        revalidate();
        repaint();
    }

    /**
     * Applies a layout the way updateLayout does, keeping the selected cell when asked. The
     * navigator is the caller, which needs nothing back.
     */
    public final void applyLayout(ViewLayout layout, boolean keepSelection, ImageViewNavigator navigator)
    {
        int selected = imageIndex;
        updateLayout(layout);
        if (keepSelection && selected < getViewCount()) {
            selectImage(false, selected);
        }
    }

    private static int cellCount(ViewLayout layout)
    {
        if (layout instanceof GridLayoutSpec) {
            GridLayoutSpec grid = (GridLayoutSpec) layout;
            return Math.max(1, grid.getRowCount() * grid.getColumnCount());
        }
        return 1;
    }

    public final int getViewCount()
    {
        return views.size();
    }

    public final ImageView getView(int i)
    {
        return (ImageView) views.get(i);
    }

    public final ImageView[] getViews()
    {
        return (ImageView[]) views.toArray(new ImageView[views.size()]);
    }

    public final ImageView getSelectedView()
    {
        if (views.isEmpty()) {
            return null;
        }
        return getView(Math.min(imageIndex, views.size() - 1));
    }

    public final void selectLastImage()
    {
        selectImage(false, views.size() - 1);
    }

    /** Drops what the image views have rendered, so they draw afresh. */
    public final void clearRenderState()
    {
        for (int i = 0; i < views.size(); i++) {
            getView(i).refreshLayout();
        }
        refreshImages();
    }

    public final ImageView getActiveImageView()
    {
        return getSelectedView();
    }

    public final int getFrameIndex()
    {
        return imageIndex;
    }

    public final int getIndexInParent()
    {
        return selectedIndexHint;
    }

    /**
     * Selects the image view at the index; with requestFocus the view also takes the keyboard
     * focus.
     */
    public final void selectImage(boolean requestFocus, int i)
    {
        if (i < 0 || i >= views.size()) {
            return;
        }
        imageIndex = i;
        updateSelection();
        if (requestFocus) {
            getView(i).requestFocusInWindow();
        }
    }

    /** Only the selected cell of the viewing area has a selected view (which fires ImageViewSelectedEvent on selection). */
    private void updateSelection()
    {
        for (int i = 0; i < views.size(); i++) {
            getView(i).setSelected(i == imageIndex && selectedIndexHint == parentPanel.selectedIndex);
        }
    }

    public final void clearSelection()
    {
        for (int i = 0; i < views.size(); i++) {
            getView(i).setSelected(false);
        }
    }

    public final void resetSelections()
    {
        imageIndex = 0;
        updateSelection();
    }

    /** Starts or stops cine on the selected view: its south panel plays through the images. */
    public final void setVisibleSelection(boolean visible)
    {
        ImageView view = getSelectedView();
        if (visible) {
            view.showDetailPanel(ViewKind.BETA, false);
        } else {
            view.hideSouthPanel();
        }
    }

    public final void refreshBorder()
    {
        updateSelection();
    }

    public final boolean isDetached()
    {
        return detached;
    }

    public final void setDetached(boolean detached)
    {
        this.detached = detached;
    }

    /** Whether the overlay text is shown on this series: its settings' "Show overlay text". */
    public final boolean isPresentedIn()
    {
        return getSeriesSettings().isShowOverlay();
    }

    /** Sets the flag on every image the series shows (on the image of the dataset it comes from). */
    public final void applyFlag(ImageFlag flag)
    {
        DatasetSeries series = getSeriesData();
        for (Iterator i = series.getImageIds().iterator(); i.hasNext(); ) {
            ImageId id = (ImageId) i.next();
            series.resolveSeries(id).getImageStats(series.resolveImageId(id)).getStatistics().setFlag(flag, true);
        }
    }

    /** Whether the images' display shutters are applied in this view (its dataset's shutter setting). */
    public final boolean isAutoAdjust()
    {
        return getZoomState().shutterEnabled;
    }

    /**
     * Ends a drag over the grid (a mouse tool or the slice slider is released): the views are
     * redrawn as they are, keeping their zoom, pan and window (Reset is revertSettings).
     */
    public final void applyViewDefaults()
    {
        refreshImages();
    }

    public final void revertSettings()
    {
        for (int i = 0; i < views.size(); i++) {
            getView(i).reset();
        }
        refreshAll();
    }

    public final void refreshImages()
    {
        for (int i = 0; i < views.size(); i++) {
            getView(i).refreshIfShowing();
        }
    }

    /** Redraws the image view at the index. */
    public final void refreshViewAt(int i)
    {
        if (i >= 0 && i < views.size()) {
            getView(i).refreshIfShowing();
        }
    }

    /** Reloads each view's annotations for the image it now shows. */
    public final void refreshAnnotations()
    {
        for (int i = 0; i < views.size(); i++) {
            getView(i).getDisplayModel().reloadTools();
            getView(i).repaint();
        }
    }

    public final void refreshOverlays()
    {
        for (int i = 0; i < views.size(); i++) {
            getView(i).repaint();
        }
    }

    /**
     * Reads the reference lines flag again and puts the reference lines (when the flag is set) and
     * the 3-D cursor (in that linking mode) on every image view.
     */
    public final void updateOverlayFlags()
    {
        displayFlag = viewLayout.getDisplayFlag();
        boolean cursor = parentPanel.context.mainController.is3DCursor();
        for (int i = 0; i < views.size(); i++) {
            getView(i).updateOverlays(cursor, false, false, displayFlag != 0);
        }
        refreshOverlays();
    }

    /**
     * Once the view is laid out in its viewing area: starts following the window's linking mode
     * (its SyncListener puts the overlays on the views), or else updates the overlays.
     */
    public final void bindEvents()
    {
        if (binder == null) {
            binder = new ViewerEventBinder(this, multiImage);
            binder.refresh();
        }
        updateOverlayFlags();
    }

    public final void refreshAll()
    {
        refreshBorder();
        refreshAnnotations();
        refreshImages();
        repaint();
    }

    /** Tells every image view that the series' state changed. */
    public final void notifyViews()
    {
        for (int i = 0; i < views.size(); i++) {
            getView(i).getDisplayState().refresh();
        }
        refreshImages();
    }

    // ---- prefetch holders: one per dataset that a view of this series shows ----

    private ImagePrefetcher attachHolder(DatasetSeries dataset)
    {
        ImagePrefetcher holder = (ImagePrefetcher) holders.get(dataset);
        if (holder == null) {
            holder = new ImagePrefetcher(this, dataset, parentPanel.context instanceof ViewerWindow);
            holder.setEnabled(holdersEnabled);
            holders.put(dataset, holder);
        }
        return holder;
    }

    private DatasetSeries datasetOf(ImageView view)
    {
        DatasetSeries series = getSeriesData();
        ViewportModel model = view.getDisplayState();
        if (!model.isImageAvailable()) {
            return series;
        }
        return series.resolveSeries(model.getImageId());
    }

    public final ImagePrefetcher getHolderFor(DatasetSeries dataset)
    {
        return (ImagePrefetcher) holders.get(dataset);
    }

    /** The prefetcher of the dataset the view shows; made on first use. */
    public final ImagePrefetcher getHolderOf(ImageView view)
    {
        if (disposed) {
            return null;
        }
        return attachHolder(datasetOf(view));
    }

    public final void removeDataset(DatasetSeries dataset)
    {
        holders.remove(dataset);
    }

    public final void detachHolders()
    {
        for (Iterator i = holders.values().iterator(); i.hasNext(); ) {
            ((ImagePrefetcher) i.next()).dispose();
        }
        holders.clear();
    }

    public final void setHoldersEnabled(boolean enabled)
    {
        holdersEnabled = enabled;
        for (Iterator i = holders.values().iterator(); i.hasNext(); ) {
            ((ImagePrefetcher) i.next()).setEnabled(enabled);
        }
    }

    public final void stopStrategy()
    {
        setHoldersEnabled(true);
    }

    /** The image views that show images of the prefetcher's dataset. */
    public final List<ImageView> getViewsFor(ImagePrefetcher prefetcher)
    {
        List<ImageView> result = new ArrayList<ImageView>();
        DatasetSeries dataset = ImagePrefetcher.getDataset(prefetcher);
        for (int i = 0; i < views.size(); i++) {
            if (datasetOf(getView(i)) == dataset) {
                result.add(getView(i));
            }
        }
        return result;
    }

    /** The ids, in the prefetcher's dataset, of the images its views show. */
    public final List<ImageId> getStrategyViews(ImagePrefetcher prefetcher)
    {
        List<ImageId> result = new ArrayList<ImageId>();
        for (Iterator i = getViewsFor(prefetcher).iterator(); i.hasNext(); ) {
            ImageId id = ImagePrefetcher.getImageIdOf(prefetcher, (ImageView) i.next());
            if (id != null) {
                result.add(id);
            }
        }
        return result;
    }

    public final ViewKind getPresentationState()
    {
        ImageView view = getSelectedView();
        if (view == null || view.getSouthPanel() == null) {
            return null;
        }
        return view.getSouthPanel().displayMode;
    }

    /** How many image views show images of the dataset. */
    public final int countViewsOf(DatasetSeries dataset)
    {
        int count = 0;
        for (int i = 0; i < views.size(); i++) {
            if (datasetOf(getView(i)) == dataset) {
                count++;
            }
        }
        return count;
    }

    /** How many images of the series come from the given image of the dataset. */
    public final int countViewsOf(DatasetSeries dataset, ImageId imageId)
    {
        DatasetSeries series = getSeriesData();
        int count = 0;
        Collection ids = series.getImageIds();
        for (Iterator i = ids.iterator(); i.hasNext(); ) {
            ImageId id = (ImageId) i.next();
            if (series.resolveSeries(id) == dataset && imageId.equals(series.resolveImageId(id))) {
                count++;
            }
        }
        return count;
    }

    /** Takes the image views out of the panel and unregisters them; the holders stay. */
    private void removeViews()
    {
        for (int i = 0; i < views.size(); i++) {
            ImageView view = getView(i);
            view.hideSouthPanel();
            ImageView.unregister(view);
        }
        views.clear();
        removeAll();
    }

    /** Lets every image view be dragged (the grid's views are active: synced). */
    public final void releaseViews()
    {
        for (int i = 0; i < views.size(); i++) {
            getView(i).enableActivation();
        }
    }

    /** Stops the dragging of every image view. */
    public final void resetViews()
    {
        for (int i = 0; i < views.size(); i++) {
            getView(i).disableActivation();
        }
    }

    public final BaseViewerFrame getCurrentState()
    {
        return parentPanel.context;
    }

    public final void dispose()
    {
        if (disposed) {
            return;
        }
        if (binder != null) {
            binder.close();
        }
        removeViews();
        detachHolders();
        disposed = true;
    }

    /** Whether the 3-D cursor of linked views is shown on this series. */
    public final boolean isActive()
    {
        return cursorEnabled && !disposed;
    }

    /**
     * Sets the load quality of every dataset shown (the compression ratio as a fraction, 1 for
     * lossless); images below it are loaded again.
     */
    public final void setZoomLevel(double loadFactor)
    {
        for (Iterator i = new ArrayList(holders.keySet()).iterator(); i.hasNext(); ) {
            ((DatasetSeries) i.next()).applyThreshold(loadFactor);
        }
        getSeriesData().applyThreshold(loadFactor);
    }

    public final void dump(PrintStream out, int indent)
    {
        String spaces = StringPad.getIndentSpaces(indent);
        out.println(spaces + this + ": " + views.size() + " views, selected " + imageIndex);
        getSeriesData().dump(out, indent + 2);
    }

    public String toString()
    {
        return "SeriesView#" + selectedIndexHint + "[" + (context == null ? null : getSeriesData()) + "]";
    }
}
