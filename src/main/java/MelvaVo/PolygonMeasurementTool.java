/*
 * Models a region measurement whose contours are lists of Coordinate4D vertices held as offsets
 * from the anchor. It is created whole, rejecting addPoint, and moves only as a body through its
 * anchor. Drawing, bounds and pixel statistics all use a PolygonGraphic. getRegion builds it by
 * projecting each vertex plus the anchor onto the image slice, and caches it against a copy of the
 * anchor. updateResults fills area, mean and standard deviation from that region, and
 * updateMeasurementUnits sets the unit text and factor. updateContours merges in a new contour,
 * replaces the stored list in place, drops the cache and recomputes the results.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import SolneRix.ImageId;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Transformer;

/**
 * A polygon region measurement that arrives with all its contours already built and cannot be
 * drawn point by point. Contour vertices are stored as offsets from anchor, and the projected
 * region is cached until anchor moves.
 */
public class PolygonMeasurementTool extends MeasurementAnnotation {

	public static final int DEFAULT_TYPE = 1;

	/**
	 * Deep-copies one vertex; wrapped by PolygonUtils.collectingTransformer when whole contours
	 * are copied.
	 */
	private final Transformer copier = new Transformer() {
		public final Object transform(Object source) {
			return new Coordinate4D((Coordinate4D) source);
		}
	};
	/**
	 * Contours of vertex offsets relative to anchor; final, but its contents are replaced by
	 * updateContours.
	 */
	private final List contours;
	private final MeasurementResults results;
	/**
	 * Copy of anchor taken at the last region build; null forces the next getRegion to rebuild.
	 */
	private Coordinate4D regionKey;
	private PolygonGraphic cachedRegion;

	/**
	 * The first element of the incoming list is taken as the anchor, and transformContours maps
	 * the list through slice points back to offsets from that anchor.
	 */
	public PolygonMeasurementTool(DatasetSeries dataSet, ImageId sourceId, List contours) {
		this(dataSet, sourceId, (Coordinate4D) contours.get(0),
							transformContours(contours, dataSet.getImageState(sourceId)));
	}

	public PolygonMeasurementTool(DatasetSeries dataSet, ImageId sourceId, Coordinate4D anchor, List contours) {
		super(dataSet, sourceId, anchor);
		regionKey = null;
		this.contours = contours;
		// Labels start empty and factors at 1.0, and updateResults fills them; it must run after
		// contours and results are assigned.
		results = new MeasurementResults("", 1.0D, "", 1.0D);
		setActiveHandle(MOVE_HANDLE);
		setSelectable(true);
		updateResults();
	}

	/**
	 * Contours are deep-copied and results copied rather than recomputed; the null key makes the
	 * first getRegion build a fresh region.
	 */
	public PolygonMeasurementTool(PolygonMeasurementTool other) {
		super(other);
		regionKey = null;
		Transformer contourCopier = PolygonUtils.collectingTransformer(copier);
		contours = CollectionUtilities.collect(other.contours, contourCopier);
		setSelectable(true);
		results = new MeasurementResults(other.results);
	}

	/**
	 * An unplaced tool counts as complete; a placed one needs at least one contour.
	 */
	public final boolean isComplete() {
		return isPlaced() ? (!contours.isEmpty()) : true;
	}

	public final void addPoint(Coordinate4D coordinate) {
		throw new UnsupportedOperationException("PolygonlMeasurementTools are created fully formed.");
	}

	/**
	 * With no contours the layer holds only the anchor and the style.
	 */
	public final RenderableLayer createShape(ImageViewTransform transform) {
		RenderableLayer layer = new RenderableLayer(anchor);
		if (!contours.isEmpty()) {
			layer.addShape(getRegion());
		}

		layer.setStyle(style);
		return layer;
	}

	public final void drawBody(Graphics2D graphics, ImageViewTransform transform) {
		RenderableLayer layer = createShape(transform);
		layer.paintShapes(graphics, transform);
	}

	public final Coordinate4D getHandleAt(ImageViewTransform transform, double x, double y) {
		return anchor;
	}

	/**
	 * Pads the region's bounds by the handle radius on every side: bounds (10, 20, 30, 40) with
	 * radius 4 give (6, 16, 38, 48), with int casts truncating any fraction.
	 */
	public final Rectangle getBodyBounds(Graphics2D graphics, ImageViewTransform transform) {
		PolygonGraphic graphic = getRegion();
		Rectangle graphicBounds = graphic.getBounds(transform);
		float handleRadius = MeasurementAnnotation.getHandleRadius();
		graphicBounds = new Rectangle((int) ((float) graphicBounds.x - handleRadius),
							(int) ((float) graphicBounds.y - handleRadius),
							(int) ((float) graphicBounds.width + 2.0F * handleRadius),
							(int) ((float) graphicBounds.height + 2.0F * handleRadius));
		return graphicBounds;
	}

	public final Coordinate4D getHandlePoint(HandleType handle) {
		return anchor;
	}

	public final HandleType getHandle(int index) {
		return MOVE_HANDLE;
	}

	/**
	 * No individual handles are exposed, so every drag goes through MOVE_HANDLE and the anchor.
	 */
	public final int getHandleCount() {
		return 0;
	}

	public final boolean hitsBody(Coordinate4D point, double tolerance) {
		// Contours are stored relative to anchor, so the probe point is shifted into the same
		// frame before the segments are tested.
		point = point.minus(anchor);
		Iterator contourIter = contours.iterator();

		while (contourIter.hasNext()) {
			List contour = (List) contourIter.next();
			int contourIndex = 0;

			// Tests each edge in turn and returns at the first within tolerance: three vertices
			// give edges 0-1, 1-2 and 2-0, and a single vertex gives a zero-length edge to itself.
			while (true) {
				if (contourIndex < contour.size()) {
					Coordinate4D vertex1 = (Coordinate4D) contour.get(contourIndex);
					// The last vertex connects back to the first one to close the contour.
					Coordinate4D vertex2 = (Coordinate4D) contour.get(contourIndex == contour.size() - 1 ? 0 : contourIndex + 1);
					BoundedLine line = new BoundedLine(vertex1, vertex2);
					if (!line.isNearSegment(point, tolerance)) {
						++contourIndex;
						continue;
					}

					return true;
				}
				break;
			}
		}

		return false;
	}

	/**
	 * Ignored unless MOVE_HANDLE is active, which the main constructor sets.
	 */
	public final void moveBody(Coordinate4D coordinate) {
		assert isPlaced();
		if (activeHandle != MOVE_HANDLE) {
			return;
		}
		updateFromAnchor(coordinate);
	}

	/**
	 * The count comes from MeasurementResults itself, so it is the same for every instance.
	 */
	public int getResultCount() {
		return MeasurementResults.getResultCount();
	}

	public String getResultLabel(int index) {
		return results.getLabel(index);
	}

	/**
	 * Returns the unit string for the result, after refreshing the units from the current scale.
	 */
	public String getResultValue(int index) {
		updateMeasurementUnits();
		return results.getUnit(index);
	}

	public double getResultNumber(int index) {
		updateMeasurementUnits();
		return results.getValue(index);
	}

	/**
	 * The four methods below forward to the result accessors, so both naming schemes give the same
	 * values.
	 */
	public int getDimensionCount() {
		return getResultCount();
	}

	public String getMeasurementName(int index) {
		return getResultLabel(index);
	}

	public double getMeasurementValue(int index) {
		return getResultNumber(index);
	}

	public String getMeasurementUnit(int index) {
		return getResultValue(index);
	}

	public final Coordinate4D normalizePoint(Coordinate4D coordinate) {
		return coordinate;
	}

	public final boolean isClosed() {
		return true;
	}

	public Annotation copy() {
		return new PolygonMeasurementTool(this);
	}

	/**
	 * Empty contours leave the previous values untouched. The area is taken in the projected
	 * region's point units, and the unit factor is set separately.
	 */
	public final void updateResults() {
		if (contours.isEmpty()) {
		} else {
			PixelStatistics statistics = computeMeasurementValues();
			results.area = getRegionArea();
			results.mean = statistics.getMean();
			results.stdDev = statistics.getStandardDeviation();
			updateMeasurementUnits();
		}
	}

	private PixelStatistics computeMeasurementValues() {
		ImageListSource imageSource = RegionMetrics.createSource(getRegion());
		return PixelStatistics.compute(owner, imageId, imageSource);
	}

	/**
	 * Area of one pixel: the product of the two spacings times the length of the cross product of
	 * the real height and width vectors; spacings 0.5 and 0.5 with perpendicular unit vectors give
	 * 0.25.
	 */
	private double computeScaledArea() {
		ImageSlice imageData = getImageData();
		double factor = imageData.getRealHeight().cross(imageData.getRealWidth()).length();
		return imageData.getYSpacing() * imageData.getXSpacing() * factor;
	}

	private double getRegionArea() {
		return getRegion().getArea();
	}

	/**
	 * A pixel area of 0.25 and a scale of 1 give a factor of 0.25 x (1 / 10)^2 = 0.0025 in sq. cm;
	 * a tool that is not displayable reports sq. pixels with factor 1.
	 */
	public final void updateMeasurementUnits() {
		if (isDisplayable()) {
			results.setUnits("sq. cm", computeScaledArea() * Math.pow(getScale() / 10.0D, 2.0D));
		} else {
			results.setUnits("sq. pixels", 1.0D);
		}

	}

	public final boolean isMeasurable() {
		return true;
	}

	/**
	 * Gives a deep copy, so callers cannot alter the stored vertices.
	 */
	public final List copyContours() {
		return CollectionUtilities.collect(contours, PolygonUtils.collectingTransformer(copier));
	}

	private void updateFromAnchor(Coordinate4D coordinate) {
		// Only the anchor is shifted, by the distance from anchor to coordinate, and the vertices
		// stay relative to it.
		anchor.subtractInPlace(anchor).addInPlace(coordinate);
		// Changing anchor makes it differ from regionKey, so the next getRegion rebuilds the
		// projection.
		setAnchor(coordinate);
	}

	/**
	 * This method is synchronized so that regionKey and cachedRegion are always replaced together.
	 * The region is rebuilt whenever anchor differs from the key captured at the last build.
	 */
	private synchronized PolygonGraphic getRegion() {
		// A null key never equals the anchor, so an invalidated cache always rebuilds here.
		if (isRegionCurrent()) {
			return cachedRegion;
		} else {
			// A copy is stored because anchor is mutated in place by updateFromAnchor, and keeping
			// the reference itself would make the cache look current forever.
			regionKey = new Coordinate4D(anchor);
			// The projection adds this anchor to each stored offset before mapping it to a slice
			// point.
			Transformer pointTransformer = createProjectionTransformer(getImageData(), anchor);
			Transformer contourTransformer = PolygonUtils.collectingTransformer(pointTransformer);
			List projectedContours = CollectionUtilities.collect(contours, contourTransformer);
			cachedRegion = new PolygonGraphic(projectedContours);
			return cachedRegion;
		}
	}

	private boolean isRegionCurrent() {
		return anchor.equals(regionKey);
	}

	private void invalidateRegion() {
		regionKey = null;
	}

	/**
	 * Maps absolute coordinates to slice points, then back to offsets from the first element of
	 * the list.
	 */
	private static List transformContours(List contours, ImageSlice slice) {
		Transformer toPoint = createTransformer(slice);
		Transformer fromPoint = createReverseTransformer(slice, (Coordinate4D) contours.get(0));
		return (new PolygonUtils()).transformPolygons(contours, toPoint, fromPoint);
	}

	/**
	 * Uses the slice and anchor passed in, so one region build sees a single fixed anchor.
	 */
	private Transformer createProjectionTransformer(final ImageSlice slice,
						final Coordinate4D offsetCopy) {
		return new Transformer() {
			public final Object transform(Object source) {
				Coordinate4D offset = ((Coordinate4D) source).plus(offsetCopy);
				ViewState state = new ViewState(slice.getFrame(), offset);
				return slice.toPoint(state);
			}
		};
	}

	/**
	 * Unlike the projection transformer, this reads anchor and the image data on every call.
	 */
	private Transformer createViewTransformer() {
		return new Transformer() {
			public final Object transform(Object source) {
				Coordinate4D offset = ((Coordinate4D) source).plus(anchor);
				ViewState state = new ViewState(getImageData().getFrame(), offset);
				return getImageData().toPoint(state);
			}
		};
	}

	/**
	 * Maps a slice point back to a frame position and subtracts offset, giving a vertex relative
	 * to it.
	 */
	private static Transformer createReverseTransformer(final ImageSlice slice,
						final Coordinate4D offset) {
		return new Transformer() {
			public final Object transform(Object point) {
				ViewState state = slice.toFrame((Point2D) point);
				return state.getPosition().minus(offset);
			}
		};
	}

	/**
	 * Maps absolute coordinates straight to slice points, without any anchor offset.
	 */
	private static Transformer createTransformer(final ImageSlice slice) {
		return new Transformer() {
			public final Object transform(Object coordinate) {
				ViewState state = new ViewState(slice.getFrame(), (Coordinate4D) coordinate);
				return slice.toPoint(state);
			}
		};
	}

	public final void updateContours(List newContour, boolean isToolOnScreen) {
		// Stored contours go out through offset plus anchor, while the new contour is treated as
		// absolute coordinates.
		Transformer fromImage = createViewTransformer();
		Transformer toImage = createTransformer(getImageData());
		// Merged points are mapped back as offsets from anchor so that they keep the stored
		// convention.
		Transformer reverseTransform = createReverseTransformer(getImageData(), anchor);
		PolygonUtils polygonUtils = new PolygonUtils();
		List mergedContours = polygonUtils.combinePolygons(contours, fromImage,
							Collections.singletonList(newContour), toImage, reverseTransform,
							isToolOnScreen);
		// The list is replaced in place because the field is final. The cached region must then be
		// dropped, since anchor alone would not reveal the change.
		contours.clear();
		contours.addAll(mergedContours);
		invalidateRegion();
		updateResults();
	}

}
