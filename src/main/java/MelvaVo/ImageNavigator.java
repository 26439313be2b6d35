/*
 * Contains two groups of code. The first is an abstract per-stack navigator that maps a clicked
 * position in space to a slice of its owning ImageStack. findNeighbour asks the navigation
 * strategy for a candidate image, and for the end slices searchInDirection projects past the
 * stack. The second is a set of static helpers that move ImageViews through a series. Stepping,
 * index jumps and page jumps all go through scrollByDelta, which saves the cursor's screen point,
 * moves the view, maps the cursor back and fires update events. Order navigation builds a
 * DatasetOrder from the study key of the selected cell and places the neighbouring datasets into
 * matching cells of a ViewerWindow.
 */
package MelvaVo;

import SolneRix.ImageId;

import java.io.PrintStream;
import Viewer.Gui.ViewingArea.ImageView;
import com.syrobex.lib.dicomtools.Modality;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.apache.commons.collections.Predicate;

public abstract class ImageNavigator {

	/**
	 * The stack whose positions and images every lookup in this class resolves against.
	 */
	public final ImageStack owner;

	public ImageNavigator(ImageStack owner) {
		this.owner = owner;
	}

	public abstract void applyState(ImageGeometry geometry);

	public abstract void dump(PrintStream out, int x);

	public abstract NavigationStrategy getStrategy();

	public abstract ImageGeometry stateFor(ImageId id);

	/*
	 * Returns the non-scaled distance to the given image.
	 */
	public abstract double distanceTo(ImageId id);

	public abstract boolean isBusy();

	public abstract boolean isReady();

	public abstract boolean canNavigate();

	public final ImageStack getOwner() {
		return owner;
	}

	public abstract void reset();

	/*
	 * Find a neighbour of this position. Returns position -1 when none is
	 * found.
	 */
	public final StackPosition findNeighbour(ViewState position, ImageId reference,
			ItemFilter requirements) {
		// Position -1 is the "no neighbour" result used by every failing branch below.
		StackPosition notFound = new StackPosition(-1);
		NavigationStrategy mValue = getStrategy();
		FrameOfReference velocity = position.controller;
		// A stack with no transform (SeriesIndexing: not a calibrated box of slices) has no
		// neighbour to find.
		if (mValue == null || !mValue.matchesKey(velocity)) {
			return notFound;
		}
		// The strategy picks a candidate image for the clicked position; a null means no
		// neighbour.
		ImagePosition requestedPosition = mValue.findImage(position, reference,
				requirements);
		if (null == requestedPosition) {
			return notFound;
		} else {
			ImageId imageId = requestedPosition.imageId;
			StackPosition slice = owner.getPosition(imageId);
			ImageGeometry geo = stateFor(imageId);
			double dimension = mValue.getScale(imageId);
			// A click within half a slice scale of the candidate's bounding box counts as on that
			// slice: with a scale of 3.0, a distance of 1.2 is at most 1.5, so the slice is
			// returned.
			if (geo.getBoundingBox().distanceTo(position.getPosition()) <= dimension / 2) {
				return slice;
			}
			// A candidate outside the stack's valid range is returned unchanged rather than
			// searched from.
			if (!owner.isValidPosition(slice)) {
				return slice;
			}
			if (!canNavigate()) {
				return notFound;
			}
			// only the first and last slices of the stack are searched further
			if (slice.value == 0) {
				// From the first slice the neighbour lies at index 1, one step into the stack.
				return searchInDirection(position, geo, dimension, slice, 1);
			}
			if (slice.value == owner.size() - 1) {
				return searchInDirection(position, geo, dimension, slice, -1);
			}
			return notFound;
		}
	}

	private StackPosition searchInDirection(ViewState location,
			ImageGeometry geo, double sliceWidth, StackPosition start,
			int direction) {
		// The adjacent slice is used only to find which way the stack runs from the end slice.
		StackPosition altPosition = start.offsetBy(direction);
		ImageId altImageId = owner.getImage(altPosition);
		ImageGeometry altGeometry = stateFor(altImageId);
		Coordinate4D altOrigin = altGeometry.getOriginCopy();
		Coordinate4D baseOrigin = geo.getOriginCopy();
		Coordinate4D clickedRef = location.getPosition();
		Coordinate4D baseToAltOrigin = altOrigin.subtract(baseOrigin);
		Coordinate4D baseToClickRef = clickedRef.subtract(baseOrigin);
		double pseudoNormalAdjustment = 0.0;
		OrientationParallelism parallel = OrientationParallelism
				.getParallelism(pseudoNormalAdjustment, baseToClickRef,
						baseToAltOrigin);
		// Only ANTI_PARALLEL continues, meaning the click and the adjacent slice lie on opposite
		// sides of the end slice, so the click is beyond the end of the stack.
		if (parallel != OrientationParallelism.ANTI_PARALLEL) {
			// don't navigate in this case.
			return new StackPosition(-1);
		}
		double distance = geo.getBoundingBox().distanceTo(location.getPosition());
		// The distance is turned into whole slice widths and applied away from the stack. From
		// slice 0 with direction 1, a distance of 7.4 and a width of 3 round to 2, giving position
		// -2, outside the stack.
		long integerSlices = Math.round(distance / sliceWidth);
		return start.offsetBy(-direction * (int) integerSlices);
	}

    // ---- static navigation of the views (from ImageNavigator.2.java)


    //---------------------------
    // image paging
    //---------------------------

    /**
     * Shows the next or previous image in a series.
     *
     * @param childView The ImageView to step through
     * @param goNext    True if the ImageView is to step to the next image, false to step to the previous image.
     * @param animate   Whether the step is animated
     * @return false if the view has a repaint pending and was not stepped
     */
    public static boolean stepView(ImageView childView, boolean goNext, boolean animate) {
        // A view still waiting to repaint is not stepped, so fast repeated steps cannot pile up
        // ahead of the display.
        if (childView.repaintPending) {
            return false;
        }
        int delta = goNext ? 1 : -1;

        scrollByDelta(childView, delta, animate);
        return true;
    }

    public static void scrollToPosition(ImageView view, StackPosition position) {
        // The position's distance from the view's current position is passed on as the delta,
        // always animated.
        double delta = position.distanceTo(view.getStackPosition());
        scrollByDelta(view, delta, true);
    }

    public static void scrollToIndex(ImageView childView, int idx) {
        // The delta is relative to the view's current index: for target 5 from index 2, the view
        // scrolls by 3.
        int delta = idx - (childView.getStackPosition()).value;
        scrollByDelta(childView, delta, true);
    }

    public static void scrollByDelta(ImageView childView, double delta, boolean animate) {
        SeriesView lp = childView.presentation;
        // Only views whose presentation is linked are moved; otherwise the call does nothing.
        if (!lp.isLinked) {
            return;
        }
        // The cursor's view and screen point are captured before the move, so they can be mapped
        // back afterwards.
        CursorPosition positionInCursorSlice = findCursorView(lp);
        ViewportModel oldImageState = childView.getDisplayState();
        StackPosition oldSlicePosition = oldImageState.getStackPosition();

        SeriesViewState viewState = childView.getZoomState();
        // The view is marked visible before its loader is transformed.
        viewState.visible = true;
        // The view's stack offset (ViewportModel.stackOffset) is kept across the step. The
        // one-argument transform first takes the step back to what stays inside the stack, so
        // a drag past either end stops at the first or last image.
        viewState.loader.transform(delta);
        viewState.loader.transform(delta, animate);

        // The cursor is restored only if some view contained it before the step.
        if (positionInCursorSlice != null) {
            restoreCursor(positionInCursorSlice);
        }

        childView.refreshIfShowing();
        childView.attachDataSource();

        // Notify views if layout position changed
        if (!oldImageState.getStackPosition().equals(oldSlicePosition)) {
            lp.parentPanel.context.fireEvent(new UpdateRequest(childView));
            lp.parentPanel.context.fireEvent(new ImageViewChangedEvent(childView));
            lp.notifyViews();
        }
    }

    /**
     * Finds the view in ==lp== whose image bounds are near the location of the cursor
     *
     * @param lp SeriesView which contains the view we're looking for
     * @return the view together with the cursor's position in its frame, or null if no view contains the cursor
     */
    private static CursorPosition findCursorView(SeriesView lp) {
        ViewingArea parentPanel = lp.parentPanel;
        ViewState cursorState = parentPanel.getImageState();

        // Views are checked in index order and the first one whose bounds are near the cursor
        // wins.
        for (int i = 0; i < lp.getViewCount(); i++) {
            ImageView view = lp.getView(i);
            ViewportModel imageState = view.getDisplayState();
            ImageSlice imageBounds = imageState.getImageBounds();
            if (imageBounds.isNearSlice(cursorState)) {
                ImageViewTransform screenMatrix = imageState.geometry;
                // The cursor is saved in screen coordinates, which stay valid after the view's
                // image changes.
                Point2D cursorScreen = screenMatrix.fromImageCoordinate(cursorState.getPosition());
                return new CursorPosition(view, cursorScreen, null);

            }
        }
        return null;
    }

    private static void restoreCursor(CursorPosition positionInCursorSlice) {
        ImageView cursorView = CursorPosition.viewOf(positionInCursorSlice);
        ViewportModel cursorImageState = cursorView.getDisplayState();
        final ImageSlice imageBounds = cursorImageState.getImageBounds();
        FrameOfReference imageId = imageBounds.getFrame();
        ImageViewTransform screenMatrix = cursorImageState.geometry;
        // The saved screen point is converted back through the view's current geometry, so the
        // cursor keeps its screen spot on the new slice.
        ViewState cursorState = new ViewState(imageId,
                screenMatrix.toImageCoordinate(CursorPosition.cursorPointOf(positionInCursorSlice)));
        cursorView.presentation.parentPanel.applyImageState(cursorView, cursorState);
    }

    public static void previousPage(SeriesView lp) {
        ViewLayout layout = lp.getLayoutSettings();
        // The layout padding is the page size, and the last view on the page is at padding - 1.
        int pageSize = layout.getPadding();
        ImageView lastView = lp.getView(pageSize - 1);
        // For a page size of 4, a last view at index 9 moves back by 4 to index 5, while a last
        // view at index 2 would go below 0, so nothing happens.
        if (lastView.getStackPosition().value - pageSize < 0) {
            return;
        }
        scrollByDelta(lastView, -pageSize, true);
        lp.refreshImages();
    }

    public static void nextPage(SeriesView lp) {
        ViewLayout layout = lp.getLayoutSettings();
        int pageSize = layout.getPadding();
        ImageView firstView = lp.getView(0);
        // The page does not advance if the first view would land at or past the image total: for
        // first index 8, page size 4 and 10 images, 12 >= 10, so no move.
        if (firstView.getStackPosition().value + pageSize >= lp.getSeriesData().getImageTotal()) {
            return;
        }
        scrollByDelta(firstView, pageSize, true);
        lp.refreshImages();
    }

    public static void firstPage(SeriesView lp) {
        ImageView firstView = lp.getView(0);
        // Moving the first view to index 0 is enough, since the linked views follow through
        // scrollByDelta.
        scrollToIndex(firstView, 0);
        lp.refreshImages();
    }

    public static void lastPage(SeriesView lp) {
        ViewLayout layout = lp.getLayoutSettings();
        ImageView lastView = lp.getView(layout.getPadding() - 1);
        // The last view is moved to the last image index, total - 1.
        scrollToIndex(lastView, lastView.getDataset().getImageTotal() - 1);
        lp.refreshImages();
    }

    // Fills the cells matching the order's kind with consecutive datasets of the order,
    // starting at index i; matching cells beyond the end of the order are reset.
    private static void placeInOrder(ViewerWindow m, int i, DatasetOrder o) {
        ViewingArea area = m.imageArea;
        int j = i;
        DatasetItem[] cells;
        int l = (cells = area.getCellsArray()).length;
        for (int k = 0; k < l; k++) {
            DatasetItem cell = cells[k];
            // Cell positions in the array are relative to the area's first index, and this sum
            // gives the absolute index that placeSeries and replaceSeries expect.
            int cellIndex = area.getFirstIndex() + k;
            assert cell != null || cell.loader.getSeriesData().isEmpty();
            if (ImageNavigator.matchesOrderFilter(m.layoutManager, DatasetOrder.kindOf(o), cell.orderDataId)) {
                if (j < DatasetOrder.sizeOf(o)) {
                    placeSeries(m, cellIndex, DatasetOrder.datasetAt(o, j));
                    j++;
                    continue;
                }
                // A matching cell with no dataset left in the order is reset with the default
                // search configuration.
                area.replaceSeries(cellIndex, DefaultSearchConfig.getInstance(), cell.context);
            }
        }
    }

    public static void rewindOrderFrom(ViewerWindow m, SeriesView lp) {
        DatasetOrder o;
        if ((o = currentOrder(lp)) == null || DatasetOrder.sizeOf(o) == 0) {
            return;
        }
        int i;
        // Rewinding starts a full page back: the lowest index shown in the order minus the number
        // of matching cells. For a lowest index of 6 and 3 cells it starts at 3, and for a lowest
        // index of 1 it clamps to 0.
        if ((i = DatasetOrder.minIndexOf(o, m.imageArea.getCellsArray()) - DatasetOrder.countMatchingIn(o, m)) < 0) {
            i = 0;
        }
        placeInOrder(m, i, o);
    }

    public static void rewindOrder(ViewerWindow m) {
        rewindOrderFrom(m, m.imageArea.getSelectedSeriesView());
    }

    private static DatasetOrder currentOrder(SeriesView lp) {
        // A view not placed in its parent has no cell, and therefore no order.
        if (lp.getIndexInParent() == -1) {
            return null;
        }
        ViewingArea area = lp.parentPanel;
        int dsIndex = area.getFirstIndex() + lp.getIndexInParent();
        DatasetItem cell = area.getCell(dsIndex);
        StudyKey kind = cell.orderDataId;
        // A cell keyed CURRENT takes the window's current layout key; if the key is still CURRENT
        // afterwards, no order is built.
        if (kind == StudyKey.CURRENT && area.context instanceof ViewerWindow) {
            ViewerWindow m = (ViewerWindow) area.context;
            kind = m.layoutManager.currentLayoutKey;
        }
        if (kind != StudyKey.CURRENT) {
            // The order uses the main controller's active filter, so filtered-out series are
            // skipped.
            return new DatasetOrder(area.headerSource, kind, area.context.mainController.filter.getPredicate(), null);
        }
        return null;
    }

    private static DatasetOrder createOrder(SeriesSet v, DatasetSeries ds, Predicate predicate) {
        return new DatasetOrder(v, new StudyKey(ds.getSeriesHeader()), predicate, null);
    }

    public static void advanceOrderFrom(ViewerWindow m, SeriesView lp) {
        DatasetOrder o;
        if ((o = currentOrder(lp)) == null || DatasetOrder.sizeOf(o) == 0) {
            return;
        }
        int i;
        // Advancing starts just after the highest index shown; if that reaches the order's size,
        // nothing moves. For example, with a size of 10 and a highest index of 9, the start would
        // be 10.
        if ((i = DatasetOrder.maxIndexOf(o, m.imageArea.getCellsArray()) + 1) >= DatasetOrder.sizeOf(o)) {
            return;
        }
        placeInOrder(m, i, o);
    }

    public static void advanceOrder(ViewerWindow m) {
        advanceOrderFrom(m, m.imageArea.getSelectedSeriesView());
    }

    public static void previousImage(SeriesView lp) {
        if (usesSeriesOrder(lp)) {
            // The cast is covered because usesSeriesOrder returns true only when the context is a
            // ViewerWindow.
            rewindOrderFrom((ViewerWindow) lp.parentPanel.context, lp);
            return;
        } else {
            previousPage(lp);
            return;
        }
    }

    public static void nextImage(SeriesView lp) {
        if (usesSeriesOrder(lp)) {
            advanceOrderFrom((ViewerWindow) lp.parentPanel.context, lp);
            return;
        } else {
            nextPage(lp);
            return;
        }
    }

    private static boolean usesSeriesOrder(SeriesView lp) {
        BaseViewerFrame context;
        if (!((context = lp.parentPanel.context) instanceof ViewerWindow)) {
            return false;
        }
        DatasetSeries ds;
        // An empty view has no modality of its own, so the decision falls to whether any view in
        // the area holds a supported modality.
        if ((ds = lp.getSeriesData()).isEmpty()) {
            return hasOrderableModality(context.imageArea);
        } else {
            return isSupportedModality(ds);
        }
    }

    private static boolean hasOrderableModality(ViewingArea area) {
        for (SeriesView lp : (List<SeriesView>) area.getSeriesViews()) {
            if (isSupportedModality(lp.getSeriesData())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSupportedModality(DatasetSeries ds) {
        Modality modality;
        // For a presentation state, the modality of the series referenced by the current image
        // decides instead.
        if ((modality = ds.getModality()) == Modality.PR) {
            modality = ds.resolveSeries(ds.getCurrentImageId()).getModality();
        }
        return DatasetSeries.isProjectionModality(modality);
    }

    public static void moveToPreviousDataset(SeriesView lp) {
        DatasetOrder o;
        if ((o = currentOrder(lp)) == null || DatasetOrder.sizeOf(o) == 0) {
            return;
        }
        SeriesKey x = new SeriesKey(lp.getSeriesData());
        int j = o.indexOf(x);
        ViewingArea area = lp.parentPanel;
        BaseViewerFrame context = area.context;
        // If the series is not in the cell's order, the order of its own study is used; if it is
        // missing there too, an IllegalStateException is thrown.
        if (j < 0) {
            DebugLog.warn((new StringBuilder()).append("Could not find ").append(x).append(" in SeriesView order ").append(o).append(": using Dataset order instead").toString());
            o = createOrder(area.headerSource, lp.getSeriesData(), context.mainController.filter.getPredicate());
            if ((j = o.indexOf(x)) < 0) {
                throw new IllegalStateException((new StringBuilder()).append("Could not find ").append(x).append(" in Dataset order").toString());
            }
        }
        // At the first dataset the index clamps to 0, so the same dataset is placed again.
        if (--j < 0) {
            j = 0;
        }
        // The dataset goes into the cell given by the view's selectedIndexHint.
        placeSeries((ViewerWindow) context, lp.selectedIndexHint, DatasetOrder.datasetAt(o, j));
    }

    public static void moveToNextDataset(SeriesView lp) {
        DatasetOrder o;
        if ((o = currentOrder(lp)) == null || DatasetOrder.sizeOf(o) == 0) {
            return;
        }
        SeriesKey x = new SeriesKey(lp.getSeriesData());
        int j = o.indexOf(x);
        BaseViewerFrame context = lp.parentPanel.context;
        if (j < 0) {
            DebugLog.warn((new StringBuilder()).append("Could not find ").append(x).append(" in SeriesView order ").append(o).append(": using Dataset order instead").toString());
            o = createOrder(lp.parentPanel.headerSource, lp.getSeriesData(), context.mainController.filter.getPredicate());
            if ((j = o.indexOf(x)) < 0) {
                throw new IllegalStateException((new StringBuilder()).append("Could not find ").append(x).append(" in Dataset order").toString());
            }
        }
        // At the last dataset the index clamps to size - 1 instead of moving past the end.
        if (++j >= DatasetOrder.sizeOf(o)) {
            j = DatasetOrder.sizeOf(o) - 1;
        }
        placeSeries((ViewerWindow) context, lp.selectedIndexHint, DatasetOrder.datasetAt(o, j));
    }

    private static void placeSeries(ViewerWindow m, int i, SeriesKey x) {
        // A key whose series the main controller does not hold is ignored.
        if (m.mainController.getSeries(x.seriesUid) == null) {
            return;
        } else {
            m.layoutManager.displaySeries(-1, m.mainController.getSeries(x.seriesUid), i, false);
            return;
        }
    }

    public static boolean matchesOrderFilter(SeriesLayoutManager i, StudyKey kw1, StudyKey kw2) {
        // kw1 must be a concrete study key. CURRENT matches only the current study, PRIOR matches
        // any other study, and any other kw2 must equal kw1.
        assert kw1 != StudyKey.CURRENT && kw1 != StudyKey.PRIOR;
        if (kw2 == StudyKey.CURRENT) {
            return kw1.equals(i.currentStudy);
        }
        if (kw2 == StudyKey.PRIOR) {
            return !kw1.equals(i.currentStudy);
        } else {
            return kw1.equals(kw2);
        }
    }

    //Gets the SeriesKey's in this study matching the datasetorder for this cell
    private static List buildInstanceList(SeriesSet v, StudyKey studyKey, Predicate predicate) {
        List studySeries = studyKey.filterSorted(v.getAllSeries(), predicate);
        List instances = new ArrayList();
        for (Iterator it = studySeries.iterator(); it.hasNext(); ) {
            DicomSeries series = (DicomSeries) it.next();

            for (int ii = 0; ii < series.getImageCount(); ii++) {
                // One key is made per image index, so a series of 3 images yields keys for indexes
                // 0, 1 and 2.
                instances.add(new SeriesKey(series.header.getSeriesInstanceUid(), ii));
            }
        }
        return instances;
    }

    public static List getInstances(SeriesSet v, StudyKey studyKey, Predicate predicate) {
        return buildInstanceList(v, studyKey, predicate);
    }
}
