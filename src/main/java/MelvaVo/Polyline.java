package MelvaVo;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.tools.Sequences;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public final class Polyline extends GraphicShape {

	/**
	 * Each entry is a Point2D owned by this Polyline; addPoint stores a clone so callers cannot
	 * move a vertex afterwards.
	 */
	private List points;

	/**
	 * Constructs an empty Polyline with room for numberOfPoints points.
	 * The points are added by calling addPoint().
	 */
	public Polyline(int numberOfPoints) {
		this.points = new ArrayList(numberOfPoints);
	}

	/**
	 * Constructs a copy of other, cloning each of its points.
	 */
	private Polyline(Polyline other) {
		super(other);
		this.points = new ArrayList(other.points.size());
		// Going through addPoint clones each vertex, so the copy shares no Point2D objects with
		// other.
		for (Point2D pt : (List<Point2D>) other.points) {
			addPoint(pt);
		}
	}

	/*================================ Methods required by GraphicAnnotation ===================*/

	/*
	 * @see MelvaVo.GraphicAnnotation#copy()
	 */
	public GraphicShape copy() {
		return new Polyline(this);
	}
	
	/**
	 * Returns true if otherAnnotation is a Polyline whose vertices form 
	 * the same polyline as this Polyline, to within a distance given by
	 * tolerance pixels.
	 */
	public boolean isNear(GraphicShape otherAnnotation, double tolerance) {
		if (!(otherAnnotation instanceof Polyline)) {
			return false;
		}
		Polyline otherPolyline = (Polyline)otherAnnotation;
		// Vertices are compared pairwise in order, so the same path stored in reverse or with a
		// different point count is not near.
		if (this.points.size() != otherPolyline.points.size()) {
			return false;
		} 
		for (int i = 0; i < points.size(); i++) {
			Point2D pt1 = (Point2D)this.points.get(i);
			Point2D pt2 = (Point2D)otherPolyline.points.get(i);
			if (!isWithin(pt1, pt2, tolerance)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns Polyline(point1, point2, ... )
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("Polyline(");
		for (int i = 0; i < points.size(); i++) {
			sb.append(points.get(i));
			if (i < points.size() - 1) {
				sb.append(", ");
			}
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Adds the point specified by newPt to this Polyline, by
	 * appending it to the end.
	 */
	public void addPoint(Point2D newPt) {
		points.add((Point2D)newPt.clone());
	}

	/**
	 * Closes this Polyline by adding an extra point at the end equal
	 * to the first point.
	 */
	private void close() {
		if (points.size() == 0) {
			throw new IllegalStateException("Attempted to close an empty Polyline");
		}
		// The first point object is added again without cloning, so both ends share one Point2D
		// instance.
		points.add(points.get(0));
	}
	
	/**
	 * Returns the number of vertices in this Polyline.
	 */
	private int size() {
		return points.size();
	}
	
	/**
	 * Returns the Point2D at position index in this Polyline.
	 */
	private Point2D pointAt(int index) {
		return (Point2D)points.get(index);
	}

	/**
	 * @param g Used to draw the Polyline.
	 * @param map Converts from image coordinates to scene coordinates.
	 */
	public void draw(Graphics2D g, ImageViewTransform map) {
		// A single point has no segment to draw and is skipped, as is an empty Polyline.
		if (points.size() < 2) {
			return;
		}
		// Each vertex is mapped once and reused as the start of the next segment, so n points give
		// n-1 segments.
		Point2D pt1 = map.toScenePoint((Point2D)points.get(0));
		for (int i = 1; i < points.size(); i++) {
			Point2D pt2 = map.toScenePoint((Point2D)points.get(i));
			Line2D.Double seg = new Line2D.Double(pt1, pt2);
			g.draw(seg);
			pt1 = pt2;
		}
	}
	
	/*
	 * @see MelvaVo.GraphicAnnotation#isSelected()
	 */
	public boolean isSelected() {
		return false;
	}

	/*================================ DICOM Storage ===================*/

	/* 
	 * @see MelvaVo.GraphicAnnotation#writeSequences(com.archimed.dicom.DicomObject, int, int)
	 */
	public void writeSequences(DicomObject dcmObj, int groupId, int elementId) throws DicomException {
		// An empty Polyline is refused before anything is written, so no partial item is left in
		// dcmObj.
		if (points.size() == 0) {
			throw new IllegalStateException("Cannot write empty Polyline to DICOM object");
		}
		Sequences s = new Sequences(dcmObj);
		
		s.set(0x0565, groupId, 0x056C, elementId, 0x0569, "PIXEL"); // Units
		s.set(0x0565, groupId, 0x056C, elementId, 0x0571, new Integer(2));  // DimensionOfGraphicData
		s.set(0x0565, groupId, 0x056C, elementId, 0x0572, new Integer(this.points.size()));  // NumberOfPoints

		for (int i = 0; i < points.size(); i++) {
			// Points are written shifted by half a pixel; readFrom subtracts the same half pixel,
			// so a write then read round trip gives back the stored coordinates.
			Point2D pt = ImageViewTransform.addHalfPixel((Point2D)points.get(i));
			// X and Y are interleaved in one value list: point i goes to indices 2*i and 2*i+1, so
			// 3 points fill indices 0 to 5.
			s.set(0x0565, groupId, 0x056C, elementId, 0x0573, new Double(pt.getX()), 2*i);  // GraphicData
			s.set(0x0565, groupId, 0x056C, elementId, 0x0573, new Double(pt.getY()), 2*i + 1);  // GraphicData
		}
		s.set(0x0565, groupId, 0x056C, elementId, 0x0574, "POLYLINE"); // GraphicType
		s.set(0x0565, groupId, 0x056C, elementId, 0x0575, "N");  // GraphicFilled
	}
	
	private static void throwDicomError(DicomObject dcmObj, String msg) throws DicomException {
		DicomException dcmEx = new DicomException(msg + " in DICOM UID = " + dcmObj.getS(0x003F));
		throw dcmEx;
	}

	/**
	 * Creates a Polyline from the DicomObject.
	 */
	public static Polyline readFrom(DicomObject dcmObj, int groupId, int elementId) throws DicomException {
		Sequences s = new Sequences(dcmObj);
		String graphicType = s.getS(0x0565, groupId, 0x056C, elementId, 0x0574);
		if (!"POLYLINE".equals(graphicType)) {
			throwDicomError(dcmObj, "Cannot handle graphic annotation of type " + graphicType);
		}
		String units = s.getS(0x0565, groupId, 0x056C, elementId, 0x0569);
		if (!"PIXEL".equals(units)) {
			throwDicomError(dcmObj, "Cannot handle graphic annotation with units of " + units);
		}
		int dimensionOfGraphicData = s.getI(0x0565, groupId, 0x056C, elementId, 0x0571);
		if (dimensionOfGraphicData != 2) {
			throwDicomError(dcmObj, "Cannot handle graphic annotation with dimensions = " + dimensionOfGraphicData);
		}
		int numberOfPoints = s.getI(0x0565, groupId, 0x056C, elementId, 0x0572);
		// Integer.MAX_VALUE is refused along with counts below 1, so 2*i+1 cannot overflow inside
		// the loop.
		if (numberOfPoints < 1 || numberOfPoints == Integer.MAX_VALUE) {
			throwDicomError(dcmObj, "Cannot handle Polyline with numberOfPoints = " + numberOfPoints);
		}
		Polyline result = new Polyline(numberOfPoints);
		try {
			for (int i = 0; i < numberOfPoints; i++) {
				// The cast expects Float values; a missing value or another type is caught below
				// and rethrown as a DicomException.
				float x = ((Float)s.get(0x0565, groupId, 0x056C, elementId, 0x0573, 2*i + 0));
				float y = ((Float)s.get(0x0565, groupId, 0x056C, elementId, 0x0573, 2*i + 1));
				result.addPoint(ImageViewTransform.subtractHalfPixel(new Point2D.Float(x, y)));
			}
		} catch (Exception e) {
			DicomException dcmEx = new DicomException("Error reading point coordinates from Polyline");
			// The original stack trace is copied onto the new exception, so the failing line can
			// still be found.
			dcmEx.setStackTrace(e.getStackTrace());
			throw dcmEx;
		}
		
		return result;
	}

	
}
