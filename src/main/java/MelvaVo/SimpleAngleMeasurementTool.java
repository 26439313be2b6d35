package MelvaVo;

import SolneRix.ImageId;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Angle annotation made of three handles: start, apex and end. The apex is the anchor, and the two
 * arms are stored as offsets from it, so moving the anchor carries the arms with it.
 */
public class SimpleAngleMeasurementTool extends MeasurementAnnotation {
	private static final HandleType startPoint = new HandleType("start point", HandleType.POINT);
	private static final HandleType apexPoint = new HandleType("apex point", HandleType.POINT);
	private static final HandleType endPoint = new HandleType("end point", HandleType.POINT);

	/**
	 * The order of this array is the order in which points are placed: addPoint uses pointCount as
	 * an index into it.
	 */
	private static final HandleType[] handles = { startPoint, apexPoint, endPoint };

	// Specify some ImageView-unit-independent constants.
	private static final double UNIT = 1.0;
	private static final double ARC_INSET = 0.2 * UNIT;
	private static final double ARC_HEIGHT = 0.4 * UNIT;

	private Coordinate4D arm1;
	private Coordinate4D arm2;
	private int pointCount;

	public SimpleAngleMeasurementTool(final DatasetSeries dataset, final ImageId imageId, final Coordinate4D clickPoint) {
		this(dataset, imageId, clickPoint, null, null);
	}

	/**
	 * A lone end2 is moved into end1, so the given points always fill the arms from the first one.
	 * pointCount then records how many points are known, from 1 to 3.
	 */
	public SimpleAngleMeasurementTool(final DatasetSeries dataset, final ImageId imageId, final Coordinate4D apex, Coordinate4D end1, Coordinate4D end2) {
		super(dataset, imageId, apex);

		if (end1 == null && end2 != null) {
			end1 = end2;
			end2 = null;
		}

		this.arm1 = new Coordinate4D();
		this.arm2 = new Coordinate4D();
		if (end1 == null) {
			// The tool hasn't been given its second point yet, so the apex handle is the active handle.
			setComplete(false);
			setActiveHandle(apexPoint);
			pointCount = 1;
		}
		else {
			arm1.set(end1);
			if (end2 == null) {
				// The tool hasn't been given its third point yet, so the end handle is the active handle.
				setComplete(false);
				setActiveHandle(endPoint);
				pointCount = 2;
			}
			else {
				// Last point given; no more points to add.
				arm2.set(end2);
				setComplete(true);
				setActiveHandle(MOVE_HANDLE);
				pointCount = 3;
			}
		}
	}

	/**
	 * Copies the arms into new objects, so the copy and the original never share arm state.
	 */
	public SimpleAngleMeasurementTool(SimpleAngleMeasurementTool copyFrom) {
		super(copyFrom);
		arm1 = new Coordinate4D(copyFrom.arm1);
		arm2 = new Coordinate4D(copyFrom.arm2);
		pointCount = copyFrom.pointCount;
	}

	public Annotation copy() {
		return new SimpleAngleMeasurementTool(this);
	}

	/**
	 * Returns the first line of the measurement (in image coordinates). Note that this is a copy of the actual line, so editing the return value will not affect
	 * the state of the object.
	 */
	public Coordinate4D getArm1() {
		return new Coordinate4D(arm1);
	}

	/**
	 * Returns the second line of the measurement (in image coordinates). Note that this is a copy of the actual line, so editing the return value will not affect
	 * the state of the object.
	 */
	public Coordinate4D getArm2() {
		return new Coordinate4D(arm2);
	}

	// Overridden methods

	public void onSelect() {
	// Need to do nothing here for this tool.
	}

	public void onDeselect() {
	// Need to do nothing here for this tool.
	}

	public int getHandleCount() {
		return handles.length;
	}

	public HandleType getHandle(int i) {
		return handles[i];
	}

	/**
	 * Placing a point drags the active handle to it, then makes the next handle active. After the
	 * third point, pointCount equals handles.length and the tool is complete.
	 */
	public void addPoint(final Coordinate4D pt) {
		if (isComplete()) {
			throw new IllegalStateException("Cannot add new points once the tool is complete");
		}
		moveActivePoint(pt);
		pointCount++;
		// Set the active handle to be the next point, or none if the tool is complete.
		boolean isComplete = pointCount >= handles.length;
		setActiveHandle(isComplete ? MOVE_HANDLE : handles[pointCount]);
		setComplete(isComplete);
	}

	/**
	 * Despite its name, the argument is an absolute position for the active handle, except when
	 * the tool is complete, where it is a translation for the whole shape. If the handle is
	 * already at that position, nothing changes.
	 */
	public void moveBody(final Coordinate4D translation) {
		HandleType activeHandle = this.activeHandle;
		if (activeHandle == NO_HANDLE) {
			// Do nothing; we shouldn't even get this code called.
			return;
		}
		if (activeHandle == MOVE_HANDLE) {
			moveTo(translation);
			return;
		}
		Coordinate4D a = computeArm1Point();
		Coordinate4D b = getApex();
		Coordinate4D c = computeArm2Point();

		if (activeHandle == apexPoint) {
			if (translation.equals(b)) {
				return;
			}
			else {
				b = translation;
			}
		}
		else if (activeHandle == startPoint) {
			if (translation.equals(a)) {
				return;
			}
			else {
				a = translation;
			}
		}
		else if (activeHandle == endPoint) {
			if (translation.equals(c)) {
				return;
			}
			else {
				c = translation;
			}
		}
		else {
			// Invalid active handle. I guess we can pretend nothing happened:
			return;
		}

		// After the anchor moves to b, both arms are recomputed as offsets from the new apex, so
		// the end points that were not dragged keep their absolute positions.
		setAnchor(b);
		this.arm1.set(a);
		this.arm1.subtractInPlace(b);
		this.arm2.set(c);
		this.arm2.subtractInPlace(b);
	}

	public Coordinate4D getHandlePoint(final HandleType type) {
		if (type == apexPoint) {
			return getApex();
		}
		else if (type == startPoint) {
			return computeArm1Point();
		}
		else if (type == endPoint) {
			return computeArm2Point();
		}
		else {
			// Handles other than the three known ones fall back to the anchor.
			return anchor;
		}
	}

	// Utility routines

	// Returns the point along the nearer arm to the specified click point.
	public Coordinate4D nearestArm(final Coordinate4D clickPoint) {
		Coordinate4D lineA = scaleAlong(distanceToArm(clickPoint, arm1), arm1);
		Coordinate4D lineB = scaleAlong(distanceToArm(clickPoint, arm2), arm2);
		if (lineA.distance(clickPoint) < lineB.distance(clickPoint)) {
			return lineA;
		}
		else {
			return lineB;
		}
	}

	private Coordinate4D computeArm1Point() {
		Coordinate4D point = new Coordinate4D(anchor);
		point.addInPlace(arm1);
		return point;
	}

	private Coordinate4D computeArm2Point() {
		Coordinate4D point = new Coordinate4D(anchor);
		point.addInPlace(arm2);
		return point;
	}

	private Coordinate4D getApex() {
		return anchor;
	}

	public boolean hitsBody(final Coordinate4D clickPoint, double imageTolerance) {
		double dt1 = distanceToArm(clickPoint, arm1);
		double dt2 = distanceToArm(clickPoint, arm2);
		// The body is missed outright only when the click's projection falls outside the [0, 1]
		// span of both arms.
		if (((dt1 < 0) || (dt1 > 1)) && ((dt2 < 0) || (dt2 > 1))) {
			// Both arm projections are off the ends of their arms, so the body is not hit.
			return false;
		}

		Coordinate4D lineA = scaleAlong(dt1, arm1);
		Coordinate4D lineB = scaleAlong(dt2, arm2);
		return (lineA.distance(clickPoint) < imageTolerance) || (lineB.distance(clickPoint) < imageTolerance);
	}

	public RenderableLayer createShape(final ImageViewTransform xform) {
		Point2D start = xform.toImageViewPoint(getPoint(startPoint));
		Point2D end = xform.toImageViewPoint(getPoint(endPoint));
		Point2D apex = xform.toImageViewPoint(getPoint(apexPoint));

		Polyline polyline = new Polyline(3);
		polyline.addPoint(start);
		polyline.addPoint(apex);
		polyline.addPoint(end);

		final RenderableLayer layer = new RenderableLayer(anchor);
		layer.addShape(polyline);
		layer.setStyle(style);
		return layer;
	}

	public void drawBody(final Graphics2D g, final ImageViewTransform xform) {
		applyStyle(g);
		createShape(xform).paintShapes(g, xform);
	}

	/**
	 * Places the label on the outside of the angle, along the negated sum of the two unit arm
	 * directions, at yProjection units from the apex. For arms along +x and +y, the direction is
	 * (-1, -1)/√2.
	 */
	private Point2D computeLabelPoint(final ImageViewTransform xform, double xProjection, double yProjection) {
		final Point2D start = xform.fromImageCoordinate(getPoint(startPoint));
		final Point2D end = xform.fromImageCoordinate(getPoint(endPoint));
		final Point2D apex = xform.fromImageCoordinate(getPoint(apexPoint));

		// Compute some basic information.
		double d1 = start.distance(apex);
		// A zero-length arm is divided by 1 instead of 0; its direction then contributes zero.
		if (d1 == 0) {
			d1 = 1;
		}
		double d2 = end.distance(apex);
		if (d2 == 0) {
			d2 = 1;
		}

		double dX1 = (start.getX() - apex.getX()) / d1;
		double dY1 = (start.getY() - apex.getY()) / d1;
		double dX2 = (end.getX() - apex.getX()) / d2;
		double dY2 = (end.getY() - apex.getY()) / d2;

		// Now, compute the normal.
		double size = yProjection;

		double x = -(dX1 + dX2);
		double y = -(dY1 + dY2);
		// Normalize according to the given units.
		double normal = Math.sqrt(x * x + y * y);
		// If the arms point in opposite directions, the sum is zero, and the label stays at the
		// apex offset.
		if (normal != 0) {
			x *= size * UNIT / normal;
			y *= size * UNIT / normal;
		}

		// Adjust the drawing point if it's horizontally to the right.
		if (x > 0) {
			xProjection = size * ARC_INSET;
		}
		Point2D labelPoint = new Point2D.Double(apex.getX() + x - xProjection, apex.getY() + y + size * ARC_HEIGHT);
		return xform.toViewPoint(labelPoint);
	}

	// Finds the closest point along the specified line from the specified point (in image coordinates).
	// Actually returns the distance "t", where t is:
	//
	// t = 0 -> the line start point,
	// t = 1 -> the line end point,
	// t = 0.5 -> the midpoint of the line, etc.
	//
	// Note that this value is continuous; no clipping is performed to clip the value to the range
	// [0, 1].
	private double distanceToArm(final Coordinate4D clickPoint, Coordinate4D arm) {
		Coordinate4D offset = new Coordinate4D(clickPoint);
		offset.subtractInPlace(anchor);

		// Project the point in question on the line.
		double lengthSquared = arm.lengthSquared();
		// A zero-length arm makes lengthSquared zero, so r becomes NaN or infinite.
		double r = offset.dot(arm) / lengthSquared;
		return r;
	}

	// Finds the point on the given arm given the specified distance t (in image coordinates). Note that t can be
	// less than 0 or greater than 1, if for instance t represented the distance from the apex to the nearest
	// point on an extended version of the arm.
	private Coordinate4D scaleAlong(double t, Coordinate4D arm) {
		Coordinate4D scaled = new Coordinate4D(arm);
		scaled.scaleInPlace(t);
		scaled.addInPlace(anchor);
		return scaled;
	}

	/**
	 * Bounding box of the three handle points, in the same coordinates that fromImageCoordinate
	 * returns.
	 */
	public Rectangle getBodyBounds(final Graphics2D g, final ImageViewTransform xform) {
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;

		for (int i = 0; i < handles.length; i++) {
			Point2D p = xform.fromImageCoordinate(getHandlePoint(handles[i]));
			double x = p.getX();
			double y = p.getY();
			if (x < minX) {
				minX = x;
			}
			if (x > maxX) {
				maxX = x;
			}
			if (y < minY) {
				minY = y;
			}
			if (y > maxY) {
				maxY = y;
			}
		}
		return toRectangle(minX, minY, maxX, maxY);
	}

	// Measurement methods

	public int getDimensionCount() {
		return 1;
	}

	public String getMeasurementName(int i) {
		validateIndex(i);
		return "Angle";
	}

	public double getMeasurementValue(int i) {
		validateIndex(i);
		final double mag_arm1 = arm1.length();
		final double mag_arm2 = arm2.length();
		if ((mag_arm1 == 0) || (mag_arm2 == 0)) {
			return 0;
		}

		// Angle between the arm vectors, from 0 to 180. Arms along (1,0) and (0,1) give acos(0) =
		// 90 degrees. A zero-length arm returns 0 rather than NaN.
		double radians = Math.acos(arm1.dot(arm2) / mag_arm1 / mag_arm2);
		// Radians to degrees
		double degrees = radians * 57.29577951308232;
		return degrees;
	}

	public String getMeasurementUnit(int i) {
		validateIndex(i);
		return "degrees";
	}

	public boolean isMeasurable() {
		return true;
	}

	public Coordinate4D getHandleAt(ImageViewTransform transform, double projectionX, double projectionY) {
		return transform.toImageSpace(computeLabelPoint(transform, projectionX, projectionY));
	}

	public boolean isValid() {
		return true;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("SimpleAngleMeasurementTool ").append(getName()).append("\n");
		buff.append("   Start: ").append(computeArm1Point()).append("\n");
		buff.append("   Apex:  ").append(getApex()).append("\n");
		buff.append("   End:   ").append(computeArm2Point());
		return buff.toString();
	}
}
