package MelvaVo;

import DataStructures.CollectionUtilities;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Transformer;

/**
 * This class provides an implementation for drawing objects shaped as polygons.
 * When an object is drawn, the coordinates that identify the shape of the object
 * are transformed (using the current transform) and the resulting area is filled
 * translucently.
 *
 */
public class PolygonGraphic extends GraphicShape {

	/**
	 * Constructor
	 * @param polygons the polygons, each a list of points; the points are copied
	 */
	public PolygonGraphic(List polygons) {
		// Each point is cloned so later changes to the caller's points do not move this shape.
		this.polygons = Collections.unmodifiableList(CollectionUtilities.collect(polygons,
				PolygonUtils.collectingTransformer(POINT_CLONER)));
		computeExtents();
	}

	// ================================================================================
	// + GraphicShape Implementation
	// ================================================================================

	/**
	 * Draw the object.
	 * @param g Graphics object associated with the canvas on which the object is painted.
	 * @param transform The current transform.
	 */
	public final void draw(Graphics2D g,final ImageViewTransform transform) {
		Transformer toScene = createTransformer(transform);
		paintTransformed(g,toScene);
	}

	/**
	 * Returns whether the given object is also a polygon graphic with the same
	 * number of polygons and points, each point lying within the tolerance of the
	 * corresponding point of this object.
	 * @param other The reference GraphicShape object.
	 * @param tolerance The allowed distance between corresponding points.
	 * @return True if the other object is near this one, false otherwise.
	 */
	public final boolean isNear(GraphicShape other, double tolerance) {
		if (!(other instanceof PolygonGraphic)) {
			return false;
		}

		PolygonGraphic that = (PolygonGraphic) other;
		// Polygons and points are compared pairwise in order; the same shape with a different
		// starting point is not near.
		if (polygons.size() != that.polygons.size()) return false;

		for (int i = 0; i < polygons.size(); i++) {
			List polygon = (List) polygons.get(i);
			List otherPolygon = (List) that.polygons.get(i);

			if (polygon.size() != otherPolygon.size()) return false;

			for (int j = 0; j < polygon.size(); j++) {
				Point2D myPoint = (Point2D) polygon.get(j);
				Point2D otherPoint = (Point2D) otherPolygon.get(j);
				if (!isWithin(myPoint, otherPoint, tolerance)) return false;
			}
		}

		return true;
	}

	public final boolean isSelected () {
		return false;
	}
	
	/**
	 * Returns a copy of the current GraphicShape object.
	 * @return A copy of the current GraphicShape object.
	 */
	public final GraphicShape copy() {
		return new PolygonGraphic(polygons);
	}

	/**
	 * Write these polygons into Overlay DICOM attribute sequences.
	 */
	public final void writeSequences(DicomObject overlay, int overlayNumber, int group) throws DicomException {
		int gi = group;
		for (Iterator it = polygons.iterator(); it.hasNext();) {
			List polygon = (List) it.next();

			// Capacity is one more than the points because the start point is appended again to
			// close the outline.
			Polyline line = new Polyline(polygon.size() + 1);
			for (Iterator it2 = polygon.iterator(); it2.hasNext();) {
				line.addPoint((Point2D) it2.next());
			}

			// draw a line from the end of the polygon back to its start
			line.addPoint((Point2D) polygon.get(0));
			// Each polygon is written to its own consecutive group number starting at group.
			line.writeSequences(overlay, overlayNumber, gi++);
		}
	}

	
	public final void paintTransformed(final Graphics2D g,Transformer toScene) {
		List scenePolygons = CollectionUtilities.collect(polygons, 
				PolygonUtils.collectingTransformer(toScene));
		new PolygonUtils();
		Area area = PolygonUtils.toArea(scenePolygons);
		
		Composite oldComposite = g.getComposite();
		// Fill at 25% opacity; the previous composite is restored so later drawing is unaffected.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
		
		g.fill(area);
		g.setComposite(oldComposite);
	}
	
	// ================================================================================
	// Public Collaborator Methods
	// ================================================================================

	public final double getArea() {
		// The sum keeps its sign, so differently wound polygons can offset each other before the
		// absolute value.
		return Math.abs(computeArea());
	}

	public final double computeArea() {
		double area = 0.0;

		for (Iterator it = polygons.iterator(); it.hasNext();) {
			area += shoelaceArea((List) it.next());
		}

		return area;
	}

	// ================================================================================
	// Getters Methods
	// ================================================================================

	public final Rectangle getBounds(ImageViewTransform transform) {
		Point2D min = transform.toScenePoint(minPoint);
		Point2D max = transform.toScenePoint(maxPoint);
		int x = (int)min.getX();
		int y = (int)min.getY();
		// The +1 makes the bounds include the max pixel. Scene corners (2.7, 3.1) and (10.2, 8.9)
		// give x 2, y 3, width 9, height 6.
		int width = (int)max.getX() - x + 1;
		int height = (int)max.getY() - y + 1;
		return new Rectangle(x, y, width, height);
	}
	
	/** The polygons, each a list of points in image coordinates. */
	public final List getPolygons() {
		return polygons;
	}

	public final Rectangle2D getRectangle() {
		// Extents in image coordinates; zero width or height when all points share a coordinate.
		return new Rectangle2D.Double(minPoint.getX(), minPoint.getY(),
				maxPoint.getX() - minPoint.getX(), maxPoint.getY() - minPoint.getY());
	}
	
	// ================================================================================
	// Private Methods
	// ================================================================================
	
	private void computeExtents() {
		// With no points the extents stay at the opposite limits, so min exceeds max.
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -(Double.MAX_VALUE);
		double maxY = -(Double.MAX_VALUE);

		for (Iterator pit = polygons.iterator(); pit.hasNext();) {
			List polygon = (List)pit.next();
			for (Iterator it = polygon.iterator(); it.hasNext();) {
				Point2D point = (Point2D)it.next();
				minX = Math.min(minX, point.getX());
				minY = Math.min(minY, point.getY());
				maxX = Math.max(maxX, point.getX());
				maxY = Math.max(maxY, point.getY());
			}
		}

		minPoint.setLocation(minX, minY);
		maxPoint.setLocation(maxX, maxY);
	}
	
	private Transformer createTransformer(ImageViewTransform transform) {
		return new Transformer() {
			public Object transform(Object o) {
				return transform.toScenePoint((Point2D) o);
			}
		};
	}
	

	private static final Transformer POINT_CLONER = new Transformer() {
		public Object transform(Object o) {
			return ((Point2D) o).clone();
		}
	};

	private static double shoelaceArea(List polygon) {
		// signed area by the shoelace formula
		assert polygon.size() > 1;

		// The first point is repeated at the end so the last edge back to the start is counted.
		List points = new ArrayList(polygon);
		points.add(points.get(0));
		Iterator it = points.iterator();
		Point2D previousPoint = (Point2D) it.next();

		double sum = 0;
		while (it.hasNext()) {
			Point2D currentPoint = (Point2D) it.next();
			sum += previousPoint.getX() * currentPoint.getY() - currentPoint.getX() * previousPoint.getY();
			previousPoint = currentPoint;
		}

		// Negated half sum. The square (0,0),(1,0),(1,1),(0,1) gives sum 2 and returns -1.
		return -sum / 2.0;
	}

	// ================================================================================
	// Member Variables
	// ================================================================================

	private float lineWidth;
	private final List polygons;
	private final Point2D minPoint = new Point2D.Double();
	private final Point2D maxPoint = new Point2D.Double();

}
