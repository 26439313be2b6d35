package MelvaVo;

import SolneRix.SeriesHeader;

import StringUtilities.StringPad;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A container component to house a grid of SeriesView viewports.
 */
public final class ViewingArea extends JPanel implements Printable {

    /**
     * Delay in milliseconds before a scheduled refresh runs; each new request within it restarts
     * the wait.
     */
    private static final int REFRESH_DELAY = 500;
    /**
     * The smallest float epsilon that we are concerned with when comparing if state positions match.
     */
    private static final double EPSILON = 1E-4;

    public final String name;
    public final BaseViewerFrame context;
    private final AbstractViewerLayout settings;
    private final boolean listening;

    public SeriesSet headerSource;

    /**
     * Holds the layout (cursor), the scroll offset (index), the image state (selection), the
     * display mode and the active flag.
     */
    private ViewerSettings gridState;
    /**
     * A slot index in the whole list, not relative to the offset; selectCell clamps it into the
     * visible range.
     */
    public int selectedIndex;
    /**
     * Set false by installGrid and changed afterwards only through setReady.
     */
    public boolean ready;
    /**
     * Timer that delays a refresh of the series views.
     */
    private Timer refreshTimer;

    private SelectionHandler selectionListener;

    /**
     * Construct a new viewing area.  The grid layout of new viewers will be loaded using the settings in
     * <code>settings</code>.
     *
     * @param name     The name of this viewer.
     * @param context  parent ViewerFrame
     * @param settings Layout settings for this ViewerArea
     */
    public ViewingArea(String name, BaseViewerFrame context, AbstractViewerLayout settings) {
        this(name, context, settings, true);
    }

    /**
     * Construct a ViewingArea with a context to potentially listen to events.  Whether or not the context responds
     * to events should be controlled by the param listening.
     *
     * @param name      The name to use for the ViewingArea
     * @param context   The parent viewing frame
     * @param settings  The settings specifying how to layout the grid.
     * @param listening True if the context will listen for events for this area.
     */
    public ViewingArea(final String name, BaseViewerFrame context, AbstractViewerLayout settings, boolean listening) {
        // The initial layout has to be a ViewLayout, because the overridden setLayout rejects any
        // other layout manager.
        super(new GridLayoutSpec(1, 1), true);
        setBackground(Color.BLACK);

        this.context = context;
        this.name = name;
        this.settings = settings;
        this.listening = listening;

        ViewerSettings gs = new ViewerSettings();
        gs.setLayout(new GridView(this, this.settings));

        // The first layout is the toolbar settings' default layout.
        gs.setCursor(context.getToolbarSettings().getDefaultLayout());

        // Headers come from the session's state tracker until setHeaderSource replaces it.
        this.headerSource = context.session.stateTracker;
        this.selectionListener =
                new SelectionHandler() {
                    public void handle(DataModelEvent event) {
                        // Any data-model event refreshes only the selected view's overlays; with
                        // no view at the selected index nothing happens.
                        final SeriesView view = getSelectedSeriesView();
                        if (view != null)
                            view.refreshOverlays();
                    }
                };

        // The listener is added to the shared event bus and is removed again only in dispose.
        final DataSourceManager dataStore = ViewerDataModel.getInstance().getDataStore();
        dataStore.host.addListener(selectionListener);
        // Runs last: its relayout resolves series through headerSource and creates cells from
        // settings, so both must be set first.
        installGrid(gs);
    }

    /**
     * Return true if this is the primary imagegrid that is listening to events.
     */
    private boolean isListening() {
        return listening;
    }

    /**
     * Dump this object to a stream.
     */
    public void dump(PrintStream stream, int level) {
        String indent = StringPad.getIndentSpaces(level);
        stream.println(indent + this);

        final DatasetItem[] images = getCellsArray();
        for (int i = 0; i < images.length; i++) {
            stream.println(indent + i + ":");
            images[i].dump(stream, level + 1);
        }
    }

    public void setHeaderSource(SeriesSet headerSource) {
        this.headerSource = headerSource;
    }

    /**
     * Retrieve the current {@link SeriesSet} for this image grid.
     */
    public SeriesSet getHeaderSource() {
        return headerSource;
    }

    /**
     * Installs the given grid as a our own, mutating to suit the current viewport configuration.
     *
     * @param g The layout
     */
    private void installGrid(ViewerSettings g) {
        // Selection and readiness are reset before the cells are rebound and the layout is
        // applied.
        gridState = g;

        selectedIndex = 0;
        ready = false;
        // Cells are bound to their loaders before applyLayout, which relays the grid out and
        // rebuilds the child components.
        refreshCells();
        // Not a reset, so series already in the slots are kept.
        applyLayout(gridState.getCursor(), false);
    }

    /**
     * Refresh each of the cells.
     */
    private void refreshCells() {
        // Cells are taken by child component position, one per child.
        for (int i = 0; i < getComponentCount(); i++) {
            bindCellSettings(i);
        }
    }

    /**
     * Bind the series view present at cell location <code>cellLocation</code>
     * with the viewing settings for the same location.
     */
    private void bindCellSettings(int cellLocation) {
        final SeriesView view = getSeriesView(cellLocation);
        view.assignContext(getCell(cellLocation).loaderHandle);
    }

    private GridView getGridView() {
        return gridState.getLayout();
    }

    private void setGridLayout(ViewLayout g) {
        gridState.setCursor(g);
    }

    private ViewLayout getGridLayout() {
        return gridState.getCursor();
    }

    private void setOffset(int index) {
        // Not clamped here; scrollTo and applyLayoutAtOffset compute the value.
        gridState.setIndex(index);
    }

    public int getFirstIndex() {
        return gridState.getIndex();
    }

    public String getName() {
        return name;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer("ViewingArea " + name);
        buffer.append(getGridLayout());

        buffer.append(": Viewing Grid = [ ");
        // Lists every slot, visible or not.
        for (int i = 0; i < getGridView().getSize(); i++) {
            if (i > 0)
                buffer.append(", ");
            buffer.append(getCell(i));
        }
        buffer.append(" ]");

        return buffer.toString();
    }

    /**
     * Return the datasetLoader handle for the specified cell location
     */
    public DatasetItem getCell(int cellLocation) {
        return getGridView().getImage(cellLocation);
    }

    /**
     * Return the series view at the specified cell location
     */
    public SeriesView getSeriesView(int loc) {
        // The bound is the size of the slot list, not the visible window, so cells scrolled out of
        // view are still returned.
        if (loc < 0 || loc >= getSeriesCount()) {
            // An out-of-range request is logged and answered with null instead of an exception.
            DebugLog.error("Requested invalid series view " + loc + " of " + getSeriesCount());
            return null;
        }

        final DatasetItem info = getCell(loc);
        return info == null ? null : info.loader;
    }

    public void setInteractive(boolean interactive) {
        // The layout settings' synced flag and every slot's active state take the same value;
        // swapCells reads the synced flag.
        settings.setSynced(interactive);
        getGridView().setAllActive(interactive);
    }

    /**
     * Swap the location of two cells in this viewing area
     */
    public void swapCells(int from, int to) {
        // Swapping is allowed only while the layout settings are synced.
        if (!settings.isSynced())
            return;

        DebugLog.debug("ViewingArea swapping between " + from + " and " + to);

        // The selection moves with the swapped cell to its new location.
        getGridView().swapSlots(from, to);

        SeriesView target;
        if ((target = getSeriesView(to)) != null) {
            // The moved view keeps its current image selected.
            selectCell(to, target.imageIndex);
        } else {
            DebugLog.error("Source location " + from +
                    " does not have a series view; cannot set selection.");
        }
        relayout();
    }

    /**
     * Convenience method to return the SeriesView of the selected cell.
     */
    public SeriesView getSelectedSeriesView() {
        // Null when the selected slot has no view or lies outside the slot list.
        return getSeriesView(selectedIndex);
    }

    /**
     * Convenience method to return the {@link DatasetItem} representing the selected cell.
     */
    public DatasetItem getSelectedCell() {
        return getCell(selectedIndex);
    }

    /**
     * Return all of the series views currently contained in this area.
     * <p/>
     * This method is a little more intensive than the others because it must iterate over a temp array
     * and check for emptiness.
     */
    public List getSeriesViews() {
        ArrayList views = new ArrayList();
        // Visible range is [first index, first index + cell count), cut short when the slot list
        // is shorter.
        int length = Math.min(getFirstIndex() + getCellCount(), getGridView().getSize());

        for (int i = getFirstIndex(); i < length; i++) {
            final SeriesView view = getSeriesView(i);
            if (view != null) {
                views.add(view);
            }
        }

        return views;
    }

    /**
     * Return the series views held by the grid view, visible or not.
     */
    public List getCellList() {
        return getGridView().collectLayers();
    }

    public void reset() {
        // Gaps in the slot list are closed before the grid is rebuilt.
        getGridView().compactSlots();
        relayout();
    }

    private void openSeries(int loc, DatasetSeries ds, SeriesViewDescription loadInfo) {
        // Only visible locations can be opened; any other location is silently ignored.
        if (!isValidIndex(loc)) {
            return;
        }
        // Grow the slot list so that setImage at loc has a slot to fill.
        getGridView().ensureSize(loc + 1);

        try {
            // The cell key is read from the old item at loc, before setImage replaces it, unless
            // the series supplies its own header key.
            final DatasetItem img = new DatasetItem(ds, loadInfo, resolveCellState(ds, loc));
            getGridView().setImage(loc, img);
            loadSeries(loc, ds);
            notifySeriesChanged(loc, img, true);
            relayout();
        } catch (OutOfMemoryError oome) {
            // Only OutOfMemoryError is caught; it is logged and reported to the user, not
            // rethrown.
            final DatasetItem img = getCell(loc);
            final SeriesHeader header = headerSource.getSeriesHeader(img.getUid());
            DebugLog.exception("Out of memory when opening series " + img.getUid(), oome);
            ErrorNotifier.getInstance().notifyInsufficientMemory(context.session, header);
        }
    }

    private boolean loadSeries(int loc, DatasetSeries ds) {
        final boolean loaded = getGridView().loadImage(loc, ds);
        // Marks the frame busy through updateBusy(true) after every load.
        updateBusy(true);
        // Each load also registers the series with the frame's main controller.
        context.mainController.addSeries(ds.datasetSeries);
        return loaded;
    }

    /**
     * Return the location after the last non-empty visible cell, or the first visible
     * location if all visible cells are empty.
     */
    public int findNextFreeIndex() {
        // Scans the visible cells from last to first, so the result follows the last occupied cell
        // even when there are gaps before it.
        for (int i = getCellCount() - 1 + getFirstIndex(); i >= getFirstIndex(); i--) {
            // For example, offset 0 and 4 cells with cells 0 and 2 occupied give 3; an occupied
            // last visible cell gives 4, one past the visible range.
            DatasetItem img = getCell(i);
            // Cells holding the default key count as free.
            if (img != null && !img.datasetId.equals(SeriesKey.DEFAULT_KEY)) {
                return i + 1;
            }
        }
        return getFirstIndex();
    }

    /**
     * Find the first source location that is displaying the series specified by <code>x</code>
     *
     * @param x The key of the series to search for.
     * @return The zeroth source location that is displaying the given series.
     */
    public int indexOfSeriesKey(SeriesKey x) {
        // Searches the whole slot list, visible or not; the first match wins.
        for (int i = 0; i < getGridView().getSize(); i++) {
            final DatasetItem img = getCell(i);
            if (img != null && x.equals(img.datasetId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Finds the index of the *last* mapping to <code>key</code>.  Basically the opposite of {@link #indexOfSeriesKey}
     *
     * @param key The key to search for.
     * @return The index of the last occurrence of <code>key</code>, or -1.
     * @see #indexOfSeriesKey
     */
    private int lastIndexOfSeriesKey(SeriesKey key) {
        for (int i = getGridView().getSize() - 1; i >= 0; i--) {
            DatasetItem img = getCell(i);
            if (img != null && key.equals(img.datasetId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Return the minimum index of any of the given cells.
     *
     * @param cells cells whose location is to be searched for.
     * @return the minimum of all the indices for which the cells appear.  For example,
     * if cells contains a cell with index 3 in the grid, and a cell with index
     * 5 in the grid, then minIndexOfCells will return 3.
     */
    private int minIndexOfCells(DatasetItem[] cells) {
        if (cells.length == 0) {
            return -1;
        }
        // MAX_VALUE means no match so far and becomes -1 if no cell is found.
        int minIndex = Integer.MAX_VALUE;
        for (int i = 0; i < cells.length; i++) {
            // First occurrences are used, so a series shown twice counts at its earlier slot.
            final int currIndex = indexOfSeriesKey(cells[i].datasetId);
            if (currIndex != -1 && currIndex < minIndex) {
                minIndex = currIndex;
            }
        }
        if (minIndex == Integer.MAX_VALUE) {
            return -1;
        }
        return minIndex;
    }

    /**
     * Return the maximum index of any of the given cells.
     *
     * @param cells cells whose location is to be searched for.
     * @return the maximum of all the indices for which the cells appear.  For example,
     * if cells contains a cell with index 3 in the grid, and a cell with index
     * 5 in the grid, then maxIndexOfCells will return 5.
     */
    private int maxIndexOfCells(DatasetItem[] cells) {
        if (cells.length == 0) {
            return -1;
        }
        // Stays -1 when none of the keys is found.
        int maxIndex = -1;
        for (int i = 0; i < cells.length; i++) {
            // Uses the last occurrence of each key, so a series shown twice counts at its later
            // slot.
            final int currIndex = lastIndexOfSeriesKey(cells[i].datasetId);
            if (currIndex > maxIndex) {
                maxIndex = currIndex;
            }
        }
        return maxIndex;
    }

    /**
     * @param uid   The UID to check against.
     */
    public int indexOfSeriesUid(int startAt, String uid) {
        // Searches the whole slot list from startAt, including cells that are not visible.
        for (int i = startAt; i < getGridView().getSize(); i++) {
            final DatasetItem img = getCell(i);
            // Assumes every non-null cell has a non-null UID.
            if (img != null && img.getUid().equals(uid))
                return i;
        }
        return -1;
    }

    /**
     * Return the zeroth location that is displaying the given series.
     *
     * @param series the series to search for.
     * @return -1 if the series is not found, otherwise the index of a location that is
     * displayig the series.
     */
    public int indexOfSeries(DicomSeries series) {
        // Searches from slot 0, including cells outside the visible range.
        return indexOfSeriesUid(0, series.seriesInstanceUid);
    }

    /**
     * Relayout a new grid configuration, reloading data and repainting appropriately.
     */
    public void setLayoutAndRefresh(ViewLayout g, boolean reset, Object source) {
        // The layout is stored in the grid state and also installed as the Swing layout before the
        // cells are rebuilt.
        setGridLayout(g);
        // Also installs g as the panel's layout manager, which setLayout accepts because it is a
        // ViewLayout.
        setLayout(g);
        relayout();

        // A reset reopens every visible cell whose view is showing different data.
        if (reset) {
            refillCells();
        }

        // Only the listening grid posts layout changes to the frame.
        if (listening) {
            context.fireEvent(new ViewerNode(this, source));
        }
    }

    /**
     * Apply the given {@link ViewLayout}, preserving the cells that reside currently in
     * the viewing area.
     *
     * @param g     The new grid layout to apply.
     * @param reset (Optional) If true, the series currently in the display are 'reset', not preserved
     */
    public void applyLayout(ViewLayout g, boolean reset) {
        setLayoutAndRefresh(g, reset, null);
    }

    /**
     * Equivalent to {@link #applyLayout}, but first moves the offset so that the selected
     * index stays within the new layout.
     */
    public void applyLayoutAtOffset(ViewLayout g, boolean reset) {
        // move the offset so that the selected view stays within the new layout
        int offset = Math.max(0, selectedIndex - (g.getPadding() - 1));
        // For example, selected index 7 with a 4-cell layout gives offset 4, so slots 4 to 7 show
        // and 7 is the last; selected index 2 gives offset 0.
        this.setOffset(offset);

        applyLayout(g, reset);
    }

    /**
     * Return a new, squarish grid layout with enough cells to hold at least <code>numCells</code>
     * cells.
     */
    public static ViewLayout createGridLayout(int numCells) {
        int rows = 1;
        int cols = 1;

        if (numCells > 1) {
            // Rows grow first. For example, 5 cells give 3 rows and 2 columns, and 10 cells give 4
            // rows and 3 columns. A value of 1 or less gives a 1x1 grid.
            rows = (int) Math.ceil(Math.sqrt(numCells));
            cols = (int) Math.ceil(numCells / (double) rows);
        }

        // Columns come first, then rows, so 5 cells give a grid of 2 columns and 3 rows.
        ViewLayout g = new GridLayoutSpec(cols, rows);
        return g;
    }

    /**
     * Notify listeners that the series selection has changed
     */
    private void notifySeriesChanged(int location, DatasetItem img, boolean success) {
        // Events are posted only by a listening grid whose frame already has an image area.
        if (context.imageArea == null || !listening) {
            return;
        }

        context.fireEvent(new GridSeriesChangedEvent(this, location, img.datasetId, success));
    }

    /**
     * Assign one series loader per available cell, removing all previous series
     * views and and recreating new ones.
     */
    private void relayout() {
        // After this loop every visible slot holds an item with a loader, which refillCells and
        // showErrorStatus rely on.
        getGridView().ensureSize(getFirstIndex() + getCellCount());

        for (int i = getFirstIndex(); i < getCellCount() + getFirstIndex(); i++) {
            DatasetItem img = getCell(i);
            if (img == null) {
                // An empty visible slot gets a default cell from the layout settings, reported as
                // a successful change.
                img = createCell(i);
                getGridView().setImage(i, img);
                notifySeriesChanged(i, img, true);
            }

            SeriesView loader = img.loader;
            // An item placed by addSeries or insertSeries has no view yet; loadSeries attaches
            // one, which is read back below.
            if (loader == null) {
                final DatasetSeries ds = resolveSeries(img);
                final boolean loaded = loadSeries(i, ds);
                notifySeriesChanged(i, img, loaded);
                loader = img.loader;
            }
            // Keeps each loader's hint in step with its current slot after swaps, inserts and
            // scrolling.
            loader.selectedIndexHint = i;
        }

        // The old children are kept so that views dropped from the grid can be told to refresh
        // after they are removed.
        final Component[] oldViews = getComponents();
        // Only visible views become children; views of slots outside the visible range are not in
        // the panel.
        removeAll();

        final List views = getSeriesViews();
        for (Iterator it = views.iterator(); it.hasNext(); ) {
            SeriesView loader = (SeriesView) it.next();
            add(loader);
        }

        // refresh any views that were removed
        for (int i = 0; i < oldViews.length; i++) {
            SeriesView loader = (SeriesView) oldViews[i];
            // Every child component is assumed to be a SeriesView.
            if (!views.contains(loader))
                loader.refreshAll();
        }

        // Reapplies the synced flag to every slot, including the newly created ones.
        setInteractive(settings.isSynced());
        // Selection is restored after the children are re-added, because selecting a cell works on
        // the live views.
        restoreSelection();
        revalidate();
        repaint();

        // Borders and event bindings are set on the views now in the panel, after the selection is
        // restored.
        activateSeriesViews();
    }

    private void activateSeriesViews() {
        for (Iterator it = getSeriesViews().iterator(); it.hasNext(); ) {
            SeriesView loader = (SeriesView) it.next();
            loader.refreshBorder();
            loader.bindEvents();
        }
    }

    /**
     * Return the largest offset that does not allow the end of the viewing area
     * to reside within the middle of the grid.
     */
    private int maxOffset() {
        // For example, 10 slots and 4 cells give a maximum offset of 6. It is never negative.
        final int maxOffset = Math.max(0, getGridView().getSize() - getCellCount());
        return maxOffset;
    }

    /**
     * Scroll the grid by the desired number of serieses.
     *
     * @param by The new grid scroll position should be currOffset + by
     * @see #scrollTo
     */
    public void scrollBy(int by) {
        // For example, offset 2 scrolled by -5 lands at 0, because scrollTo clamps.
        scrollTo(getFirstIndex() + by);
    }

    /**
     * Scroll the grid to the desired offset, clamped to the valid range of offsets.
     *
     * @param to The new scroll offset.
     */
    public void scrollTo(int to) {
        int newOff;
        final int maxOff = maxOffset();

        // The offset is clamped to [0, maxOffset]. Cells are refilled only when the offset
        // actually changes.
        newOff = Math.max(0, to);
        newOff = Math.min(newOff, maxOff);

        if (newOff != getFirstIndex()) {
            setOffset(newOff);
            refillCells();
        }
    }

    /**
     * Reopen the series of each visible cell whose series view shows other data than
     * the series that resides at the cell location in the grid.
     */
    public void refillCells() {
        for (int i = getFirstIndex(); i < getFirstIndex() + getCellCount(); i++) {
            final DatasetItem img = getCell(i);
            // Assumes every visible slot holds an item, which relayout ensures.
            SeriesView view = img.loader;

            if (view == null) {
                continue;
            }
            DatasetSeries ds = resolveSeries(img);
            // Compares by identity, so only a different series object causes a reopen.
            if (view.getSeriesData() != ds) {
                DebugLog.trace(this + ": filling in SeriesView at " + i);
                openSeries(i, ds, img.context);
            }
        }
        // The grid is rebuilt even when no cell was reopened.
        relayout();
    }

    /**
     * Show an error built from the given details in each of the visible cells.
     *
     * @param seriesUid The series UID (for display purposes)
     * @param location  The subindex of the dataset (for display purposes)
     * @param message   The message to convey
     */
    public void showMessage(String seriesUid, String location, String message) {
        showErrorStatus(new ErrorState(seriesUid, location, message));
    }

    public void showStatusMessage(String message) {
        showErrorStatus(new ErrorState(message));
    }

    /**
     * Show an error status on each of the cells currently displayed
     * @param series The {@link DatasetSeries} holding the error status
     */
    private void showErrorStatus(ErrorState series) {
        for (int i = getFirstIndex(); i < getCellCount() + getFirstIndex(); i++) {
            final DatasetItem img = getCell(i);
            final SeriesView loader = img.loader;

            // Cells already showing this exact status node are skipped, so repeated calls do not
            // reopen them.
            if (loader == null ||
                loader.getSeriesData() == series)
                continue;

            DebugLog.trace(this + ": filling in SeriesView with error at " + i );
            // Every visible cell is opened with the same ErrorState object, which the identity
            // check above depends on.
            openSeries(i, series, img.context);
        }
        // Clears the busy flag that openSeries set through loadSeries.
        updateBusy(false);
        relayout();
    }

    /**
     * Resolve the {@link DatasetSeries} that represents the current {@link DatasetItem} in
     * <code>i</code>.
     */
    private DatasetSeries resolveSeries(DatasetItem i) {
        // Looked up by the cell's UID in the header source, not in the main controller.
        final DicomSeries remote = headerSource.getSeries(i.getUid());
        // The finally block releases the view reference even if onSeriesLoaded throws.
        try {
            if (remote != null) {
                context.mainController.addSeries(remote);
            }
        } finally {
            if (remote != null)
                remote.releaseViewReference();
        }
        // An unknown series, or one without a reader, resolves to the default placeholder series.
        if (remote != null && remote.hasReader())
            return remote.getImageAt(i.getDatasetIndex());
        else
            return DefaultSearchConfig.getInstance();
    }

    /**
     * Clear the datasetLoader at the given location, replacing it with a new, empty datasetLoader.
     */
    public void removeCell(int loc) {
        // The slot is emptied, and relayout then fills it with a fresh default cell if it is
        // visible.
        getGridView().releaseSlot(loc);
        relayout();
    }

    /**
     * Opens the series in the cells bound to it: the step after a binder's bindItem, as every
     * binder's removeItem does.
     */
    public void removeSeries(DicomSeries series) {
        layoutDatasets(series);
    }

    /**
     * Clear the currently selected cell, and relayout the contents of the viewing area.
     */
    public void reloadSelected() {
        // Empties the selected slot; relayout then gives it a fresh default cell.
        removeCell(selectedIndex);
    }

    public void clearGrid() {
        // Slots and children are dropped with no relayout, so the area stays empty until the next
        // one.
        getGridView().clearAll();
        this.removeAll();
    }

    public void dispose() {
        final DataSourceManager dataStore = ViewerDataModel.getInstance().getDataStore();
        // Must be called when the grid is discarded, or the shared bus keeps the listener and this
        // grid reachable.
        dataStore.host.removeListener(selectionListener);
        getGridView().release();
        this.removeAll();
    }

    /**
     * Returns a reference to the context that this VieweingArea is within.
     */
    public BaseViewerFrame getContext() {
        return context;
    }

    /**
     * Tell all of the visible series views to refresh their images.
     */
    public void updateSeriesViews() {
        for (Iterator it = getSeriesViews().iterator(); it.hasNext(); ) {
            SeriesView loader = (SeriesView) it.next();
            loader.refreshImages();
        }
    }

    public void pauseSeries() {
        for (Iterator it = getSeriesViews().iterator(); it.hasNext(); ) {
            final SeriesView loader = (SeriesView) it.next();
            loader.applyViewDefaults();
        }
    }

    public void resumeSeries() {
        for (Iterator it = getSeriesViews().iterator(); it.hasNext(); ) {
            SeriesView loader = (SeriesView) it.next();
            loader.resetSelections();
        }
    }

    /**
     * Schedules a refresh of the ViewingArea after the standard delay, {@link #REFRESH_DELAY}.
     */
    public void scheduleRefresh() {
        // One non-repeating timer is created lazily. Later calls restart it, so a burst of
        // requests leads to a single refresh.
        if (refreshTimer == null) {
            ActionListener al = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A javax.swing.Timer fires on the event dispatch thread, so the views are
                    // refreshed there.
                    updateSeriesViews();
                }
            };
            refreshTimer = new Timer(REFRESH_DELAY, al);
            refreshTimer.setRepeats(false);
            refreshTimer.start();
        } else {
            refreshTimer.restart();
        }
    }

    /**
     * Stops the repaint timer.  This will stop any pending repaint or prevent any new ones.
     */
    public void stopRefreshTimer() {
        // A later scheduleRefresh restarts this same timer.
        if (refreshTimer != null)
            refreshTimer.stop();
    }

    public void toggleDisplayMode() {
        // Throws if no series view is selected.
        boolean inactive = !getSelectedSeriesView().isPresentedIn();
        // A presented selected view gives MODE_THREE, any other MODE_TWO; isDisplayEnabled then
        // answers false or true.
        gridState.setMode(inactive ? ViewMode.MODE_TWO : ViewMode.MODE_THREE);
        repaint();
    }

    public void toggleEditable() {
        // isInteractive is read after setEditable, so the tools follow the new value.
        setEditable(!isInteractive());
        final ModalityToolConfig settings = context.getToolbarSettings();
        settings.setToolsEnabled(isInteractive());
    }

    /**
     * Shows or hides the overlay text of every series view, following the selected one; throws if
     * no series view is selected.
     */
    public void toggleOverlay() {
        // Applies to every view held by the grid view, visible or not.
        boolean show = !getSelectedSeriesView().isPresentedIn();
        for (Iterator i = getCellList().iterator(); i.hasNext(); ) {
            SeriesView view = (SeriesView) i.next();
            view.getSeriesSettings().setShowOverlay(show);
            view.refreshOverlays();
        }
    }

    public void resetSeriesViews() {
        for (Iterator i = getCellList().iterator(); i.hasNext(); ) {
            SeriesView view = (SeriesView) i.next();
            view.updateOverlayFlags();
        }
    }

    public DatasetItem[] getCellsArray() {
        // One entry per visible cell, starting at the current offset. Entries may be null.
        final DatasetItem[] locs = new DatasetItem[getCellCount()];

        for (int i = 0; i < locs.length; i++) {
            locs[i] = getCell(getFirstIndex() + i);
        }
        return locs;
    }

    /**
     * Return true if the given series resides in the series loader.
     */
    public boolean containsSeries(DatasetSeries ds) {
        for (Iterator it = getSeriesViews().iterator(); it.hasNext(); ) {
            final SeriesView view = (SeriesView) it.next();
            // Compared by identity, over the visible views only.
            if (ds == view.getSeriesData()) {
                return true;
            }
        }
        return false;
    }

    public boolean containsImageSource(StudyEntry source) {
        final List views = getSeriesViews();

        for (Iterator it = views.iterator(); it.hasNext(); ) {
            final DicomSeries series = ((SeriesView) it.next()).getDatasetMetadata();
            // Also by identity: the view's series must hold this very StudyEntry.
            if (series != null && source == series.study) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return the current image state of this grid.
     */
    public ViewState getImageState() {
        return gridState.getSelection();
    }

    public void applyImageState(ImageView view, final ViewState state) {
        final ViewState prevState = getImageState();
        // The previous state is kept for the event, which carries both old and new.
        gridState.setSelection(state);

        // An update event is posted only when the position or controller changes by more than
        // EPSILON. The views are refreshed either way.
        if (listening && !statesEqual(state, prevState, EPSILON)) {
            Cursor3DMoveEvent upd = new Cursor3DMoveEvent(view, prevState, state);
            context.fireEvent(upd);
        }
        updateSeriesViews();
    }

    /**
     * Tests if two states have equal positions
     */
    private static boolean statesEqual(ViewState newState, ViewState prevState, double epsilon) {
        // Two null states count as equal; a single null state never does.
        if (prevState == null && newState == null)
            return true;

        if (prevState == null || newState == null)
            return false;

        if (!prevState.controller.equals(newState.controller) ||
            !prevState.getPosition().isEqualWithin(newState.getPosition(), epsilon))
            return false;

        return true;
    }

    /**
     * Return a default series loader compatible with the settings stored for this viewing area.
     */
    private DatasetItem createCell(int location) {
        SeriesView view = settings.createDefaultViewport(this, location);
        // The key comes from the item now at location, or CURRENT when there is none.
        final DatasetItem info = new DatasetItem(view.getSeriesData(),
                view.getSeriesSettings(), getCellState(location));
        // The hint must match the slot the view is placed in.
        view.selectedIndexHint = location;
        info.setLoader(view);
        return info;
    }

    /**
     * Resolve the {@link StudyKey} for a cell given a series UID and the index of a dataset in it.
     * <p/>
     * If the series is not known, {@link StudyKey#CURRENT} is returned.
     *
     * @param seriesUid    The series UID to check
     * @param subindex     The index of the dataset within the series
     * @param cellLocation The numeric location to grab the ordering from, if applicable
     */
    private StudyKey resolveCellData(String seriesUid, int subindex, int cellLocation) {
        final DicomSeries series = context.mainController.getSeries(seriesUid);

        if (series == null) {
            return StudyKey.CURRENT;
        }
        final DatasetSeries ds = series.getImageAt(subindex);
        return resolveCellState(ds, cellLocation);
    }

    /**
     * Resolve the state of a cell.  If the series is neither empty nor loadable, a key is built
     * from its series header; otherwise the key of the cell at the given location is used.
     */
    private StudyKey resolveCellState(DatasetSeries ds, int cellLocation) {
        if (!ds.isEmpty() && !ds.isLoadable()) {
            return new StudyKey(ds.getSeriesHeader());
        } else {
            return getCellState(cellLocation);
        }
    }

    private StudyKey getCellState(int cellLocation) {
        final DatasetItem img = getCell(cellLocation);
        // A missing cell falls back to StudyKey.CURRENT.
        return img != null ? img.orderDataId : StudyKey.CURRENT;
    }

    /**
     * Find the index of the last loaded series.
     * <p/>
     * Unlike {@see findNextFreeIndex}, this does not assume that the loaded series are contiguous.
     */
    public int findLastLoadedIndex() {
        int i;
        // Scans indices 0 to cellCount-1 without the offset. Returns -1 if every cell is empty.
        // Throws if any of these slots has no view.
        for (i = getCellCount() - 1; i >= 0; i--) {
            SeriesView loader = getSeriesView(i);
            DatasetSeries ds = loader.getSeriesData();
            if (!ds.isEmpty()) {
                break;
            }
        }
        return i;
    }

    public void selectCell(int cellLocation, int imageIndex) {
        if (cellLocation < 0)
            return;

        // Read before selectedIndex changes, so the view selected until now is the one cleared.
        final SeriesView current = getSelectedSeriesView();
        // Locations past the visible range are clamped to the nearest visible cell. Negative
        // locations were already rejected above.
        final int selection = clampIndex(cellLocation);
        final SeriesView target = getSeriesView(selection);

        // The old view is cleared only when the selection really moves to a different view.
        if (current != null && target != current)
            current.clearSelection();
        // selectedIndex moves even when the target slot has no view.
        selectedIndex = selection;
        if (target != null) {
            target.selectImage(true, imageIndex);
        } else {
            DebugLog.error("New selection location " + selection +
                    " does not have a series view; cannot set selection.");
        }
        refreshOwnerSelection();
    }

    /**
     * Hint to the hosting ViewerFrame that the owner of this image grid (if any) needs to be updated
     * to show the new selected series view.
     */
    void refreshOwnerSelection() {
        if (context == null)
            return;

        // Refreshes the frame's primary grid, which may be a different grid from this one.
        ViewingArea area = context.imageArea;
        if (area == null)
            return;

        SeriesView selected = area.getSelectedSeriesView();
        if (selected == null)
            return;
        selected.refreshOverlays();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Return the current grid layout.
     */
    public ViewLayout getLayoutInfo() {
        return getGridLayout();
    }

    /**
     * Pass the busy flag on to the hosting frame and restore the cursor from the layout settings.
     */
    private void updateBusy(boolean readyOrBusy) {
        // The flag goes to the frame; the cursor is reset from the layout settings either way.
        context.applyEnabled(readyOrBusy);
        setCursor(settings.getCursor());
    }

    /**
     * Return the total number of cells.
     */
    public int getCellCount() {
        // Returns 0 while no layout has been set.
        return getGridLayout() == null ? 0 : getGridLayout().getPadding();
    }

    /**
     * Set the layout to <code>g</code>.
     *
     * @param g Instance of {@link ViewLayout}
     */
    public void setLayout(LayoutManager g) {
        // Any LayoutManager other than a ViewLayout is rejected, so getCellCount can always ask
        // the layout for its padding.
        if (!(g instanceof ViewLayout)) {
            throw new IllegalArgumentException(
                    "Tried to set the layout to a non-GridLayout");
        }
        super.setLayout(g);
    }

    /**
     * Return the number of cells held by the grid view.
     */
    public int getSeriesCount() {
        return getGridView().getSize();
    }

    /**
     * @return true if the provided source/series are the same as the one at loc
     */
    public boolean isSeriesLoaded(int loc, String seriesUid, int datasetIndex) {
        GridView slots;
        if (loc < 0 || loc >= (slots = getGridView()).getSize()) {
            return false;
        }

        final DatasetItem info = slots.getImage(loc);
        // A match requires the same UID and the same dataset index. A missing cell never matches.
        if (info == null || !info.getUid().equals(seriesUid) ||
            info.getDatasetIndex() != datasetIndex) {
            return false;
        }
        return true;
    }

    private boolean matchesSeries(int loc, DatasetSeries data) {
        // The series' current dataset index is what is compared with the slot's index.
        return isSeriesLoaded(loc, data.getSeriesHeader().getSeriesInstanceUid(), data.getCurrentIndex());
    }

    /**
     * Add source/series to loc and load if not already there
     */
    public void addSeries(int loc, String seriesUid, int index, SeriesViewDescription settings) {
        // A slot already holding the same UID and dataset index is left alone, with no relayout.
        if (isSeriesLoaded(loc, seriesUid, index)) {
            return;
        }
        // The slot list grows to cover loc before the item is placed.
        getGridView().ensureSize(loc + 1);
        // The new item has no view yet; relayout attaches one if the slot is visible.
        final DatasetItem info = new DatasetItem(seriesUid, index, settings, resolveCellData(seriesUid, index, loc));
        getGridView().setImage(loc, info);
        relayout();
    }

    private void addLoadedSeries(int loc, DatasetSeries ds, SeriesViewDescription loadInfo) {
        addSeries(loc, ds.getSeriesHeader().getSeriesInstanceUid(),
                ds.getCurrentIndex(), loadInfo);
    }

    /**
     * add source/series to loc
     */
    public void addSeriesAt(int loc, SeriesKey key, SeriesViewDescription settings) {
        addSeries(loc, key.seriesUid, key.number, settings);
    }

    public void insertSeries(int loc, String uid, int ptiIndex, SeriesViewDescription loadInfo) {
        // Inserting shifts the later cells instead of replacing the one at loc.
        getGridView().ensureSize(loc + 1);
        final DatasetItem info = new DatasetItem(uid, ptiIndex, loadInfo, resolveCellData(uid, ptiIndex, loc));
        getGridView().insertImage(loc, info);
        relayout();
    }

    /**
     * Open the datasets of the given series in each visible cell that is assigned to that series.
     *
     * @param series The series whose datasets are to be displayed
     */
    public void layoutDatasets(DicomSeries series) {
        String seriesUid = series.seriesInstanceUid;

        int loc = getFirstIndex();
        // The loop ends when no further cell uses the UID or the next match is outside the visible
        // range. Each pass advances loc, so the loop always moves forward.
        while (true) {
            loc = indexOfSeriesUid(loc, seriesUid);
            if (!isValidIndex(loc))
                return;

            final DatasetItem info = getCell(loc);
            int dataIndex = info.getDatasetIndex();
            // An index past the series length is logged and the cell is skipped, not opened.
            if (dataIndex >= series.getImageCount()) {
                DebugLog.error("requested layout of invalid dataset index (" + dataIndex + "); series " +
                               series + " has only " + series.getImageCount() + " datasets");
                loc++;
                continue;
            }

            final SeriesView view = getSeriesView(loc);
            if (view == null) {
                DebugLog.error("Viewing grid location " + loc + " does not have a SeriesView -- skipping.");
                loc++;
                continue;
            }

            final DatasetSeries d = series.getImageAt(dataIndex);
            if (d != view.getSeriesData()) {
                // Reopened only when the view shows a different series object.
                openSeries(loc, d, info.context);
            }
            loc++;
        }
    }

    public void openSeriesAt(int loc, DatasetSeries ds, SeriesViewDescription info) {
        // A negative location means the selected cell.
        if (loc < 0)
            loc = selectedIndex;
        openSeries(loc, ds, info);
    }

    public void replaceSeries(int loc, DatasetSeries series, SeriesViewDescription loadInfo) {
        if (loc < 0)
            loc = selectedIndex;
        // The slot is released first, so the series is opened into an empty cell.
        getGridView().releaseSlot(loc);
        openSeriesAt(loc, series, loadInfo);
    }

    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        // The grid prints as a single page.
        if (pageIndex != 0)
            return Printable.NO_SUCH_PAGE;

        // The children are painted into the graphics PrintHelper gives for the page.
        paintComponents(PrintHelper.printPage(context.session, this, g, pf));
        return Printable.PAGE_EXISTS;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isDisplayEnabled(boolean locked) {
        final ViewMode mode = gridState.getMode();

        // MODE_ONE follows the caller's lock flag. Otherwise only MODE_TWO enables the display.
        if (mode.equals(ViewMode.MODE_ONE))
            return locked;
        return mode.equals(ViewMode.MODE_TWO);
    }

    public boolean isInteractive() {
        return gridState.isActive();
    }

    /** Whether the scale rulers are drawn (isInteractive); a print of the area draws them too. */
    public boolean getParentPanelSize() {
        return isInteractive();
    }

    public void setEditable(boolean editable) {
        gridState.setActive(editable);
    }

    /**
     * Return true if the given index is a visible cell.
     */
    private boolean isValidIndex(int index) {
        // Any index outside the visible range clamps to a different value and is rejected,
        // including -1.
        if (clampIndex(index) == index)
            return true;
        else return false;
    }

    /**
     * Return <code>index</code> clamped inside the visible range of the viewing area's content.
     */
    private int clampIndex(int index) {
        // For example, offset 4 and 4 cells make 4 to 7 visible: 2 becomes 4, 9 becomes 7, and
        // isValidIndex accepts only 4 to 7.
        if (index < getFirstIndex())
            return getFirstIndex();

        // With zero cells this is first index - 1, so no index is valid.
        final int maxIndex = getCellCount() - 1 + getFirstIndex();
        if (index > maxIndex)
            return maxIndex;
        return index;
    }

    /**
     * Re-sets the active index.
     */
    private void restoreSelection() {
        // Clamped so the selection stays visible after a scroll or a smaller layout; a slot
        // without a view is logged and selectedIndex left unchanged.
        final int current = clampIndex(selectedIndex);
        SeriesView loader;
        if ((loader = getSeriesView(current)) != null) {
            // selectCell stores the clamped location as the new selectedIndex.
            selectCell(current, loader.imageIndex);
        } else {
            DebugLog.error("Selection location " + current + " does not have a series view; cannot set selection.");
        }
    }

}
