/*
 * Keeps the image position of one series view in step with another whose image plane is roughly
 * parallel. refreshTransform caches each view's image grid in a weak map keyed by view, so entries
 * go away with their views. alignGrids reads both cached grids and maps the centre of the
 * destination's shown plane into the source grid. It then loads the source image nearest that
 * point whose orientation is within ten degrees.
 */
package MelvaVo;

import java.util.WeakHashMap;

public final class ImageTransformTracker {
	private static final double COS_PI_OVER_4 = Math.cos(Math.PI / 4.0);
	/**
	 * 0.17453292519943295 radians is 10 degrees, a tighter threshold than the 45 degrees above; it
	 * filters the candidate images in alignGrids.
	 */
	private static final double COS_10_DEGREES = Math.cos(0.17453292519943295);

	private WeakHashMap gridsByView = new WeakHashMap();

	public final void refreshTransform(SeriesView seriesView) {
		// The old entry is removed first, so a view that is no longer usable, or has no plane, is
		// left with no grid instead of a stale one.
		gridsByView.remove(seriesView);

		ViewportModel pane = seriesView.getView(0).getDisplayState();
		if (!isUsable(pane))
			return;
		Coordinate4D normal = getImageData(pane);
		if (normal == null)
			return;
		gridsByView.put(seriesView, pane.getImageBounds().grid);
	}

	private ImageGeometry getTransform(SeriesView seriesView) {
		return (ImageGeometry)gridsByView.get(seriesView);
	}

    private static Coordinate4D getImageData(ViewportModel pane) {
        BoundedPlane plane = pane.getRenderLayers();
        if (plane == null)
            return null;
        return plane.getNormal();
    }

    private static boolean isUsable(ViewportModel pane) {
        if (!pane.isImageAvailable())
            return false;
        return pane.getSeries().isContextReady();
    }

	// moves src to the image nearest the centre of the image shown in dst
	public final void alignGrids(SeriesView src, SeriesView dst) {
		ImageGeometry srcGrid, dstGrid;
		srcGrid = getTransform(src);
		dstGrid = getTransform(dst);
		if (srcGrid == null || dstGrid == null)
			return;

		Coordinate4D srcNormal = srcGrid.getBoundingBox().getNormal();
		Coordinate4D dstNormal = dstGrid.getBoundingBox().getNormal();
		OrientationParallelism parallelism = OrientationParallelism.getParallelism(COS_PI_OVER_4, srcNormal, dstNormal);
		if (parallelism == OrientationParallelism.NOT_PARALLEL)
			return;

		SeriesViewState state = src.context.getLayoutState();
		DatasetSeries series = state.series;

		// Starts at -1, so if the grid images differ or loading fails, -1 is the position applied
		// below and visibility follows isValidPosition(-1).
		StackPosition newTag = new StackPosition(-1);
		ViewportModel paneOriginal = dst.getView(0).getDisplayState();
		ImageGeometry paneGrid = paneOriginal.getImageBounds().grid;
		try {
			// Aligns only when the cached destination grid still belongs to the image the pane
			// shows now.
			if (dstGrid.image == paneGrid.image) {
				MatrixTransform xf = ImageIdFactory.computeTransform(dstGrid, srcGrid);
				BoundedPlane plane = paneGrid.getSizedBox();
				Coordinate4D srcLoc = xf.multiply(plane.getCenter());
				Coordinate4D sampleNormal = xf.computeDifference(plane.getNormal()).normalize();
				ItemFilter myFilter = new ItemFilter() {
					public boolean accepts(Coordinate4D normal) {
						OrientationParallelism parallelism = OrientationParallelism.getParallelism(getCos10Degrees(), sampleNormal, normal);
						if (parallelism == OrientationParallelism.NOT_PARALLEL) {
							return false;
						} else {
							return true;
						}
					}
				};
				ViewState nearest = new ViewState(srcGrid.image, srcLoc);
				newTag = series.loadImage(nearest, null, myFilter);
			}
		} catch (ImageLoadException x) {
			DebugLog.exception("Unable to calculate transformation between image grids ", x);
		}

		// Nothing changes when the source already sits at the found position.
		if (state.loader.getScale().equals(newTag)) {
			return;
		}
		state.visible = true;
		state.loader.applyTo(newTag);
		// Visibility ends up as whether the new position lies in the stack.
		state.visible = state.getContext().isValidPosition(newTag);
		src.notifyViews();
		src.refreshImages();
	}

    public static double getCos10Degrees() {
        return COS_10_DEGREES;
    }
}
