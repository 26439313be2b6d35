package MelvaVo;

import SolneRix.ImageId;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * An interactive measurement tool which draws a known reference line and a second line
 * orthogonal to the reference
 */
public class OrthogonalMeasurementTool extends MeasurementAnnotation {

    /**
     * Hit tolerance for hit testing the tool's lines.
     */
    public static final double HIT_TOLERANCE = 0.01;

    /**
     * Angle tolerance in radians between half-vectors of reference and orthogonal lines. The
     * two lines must be perpendicular within this value, about a tenth of a degree.
     */
    public static final double ANGLE_TOLERANCE = 0.0017453;

    /**
     * Secondary control points to provide access to the reference and the
     * orthogonal line seperately.
     */
    public static final HandleType REFERENCE_START = new HandleType("reference start point", HandleType.POINT_KIND);
    public static final HandleType REFERENCE_END = new HandleType("reference end point", HandleType.POINT_KIND);
    public static final HandleType ORTHOGONAL_START = new HandleType("orthogonal start point", HandleType.POINT_KIND);
    public static final HandleType ORTHOGONAL_END = new HandleType("orthogonal end point", HandleType.POINT_KIND);
    public static final HandleType ORTHOGONAL_OUTLINE = new HandleType("orthogonal outline", HandleType.OUTLINE_KIND);

    /**
     * Handles are reported in this order, so getControlPoint(i) and getControlPointCount() depend
     * on it; adding a handle here changes the index each one has.
     */
    private static final HandleType[] CONTROL_POINTS = {REFERENCE_START, REFERENCE_END, ORTHOGONAL_START, ORTHOGONAL_END, ORTHOGONAL_OUTLINE};

    /** Vector crossed with the reference line to orient the orthogonal line. */
    private final Coordinate4D origin;

    /** The measurement distance used to limit the lines. */
    public final double distance;

    /** The line orthogonal to the reference line .*/
    private final LinearMeasurementTool orthogonalLine;

    /** The line from which the measurement is originating. */
    private final LinearMeasurementTool referenceLine;

    /**
     * Construct an OrthogonalMeasurementTool after the reference line has been
     * defined.
     */
    public OrthogonalMeasurementTool(DatasetSeries series, ImageId xfReference, Coordinate4D anchor, Coordinate4D origin,
                                     double distance) {
        // The same anchor seeds both child lines, so before the first addPoint the reference and
        // orthogonal lines are zero-length at the anchor.
        super(series, xfReference, anchor);
        this.origin = origin;
        this.distance = distance;
        this.orthogonalLine = new LinearMeasurementTool(series, xfReference, anchor);
        this.referenceLine = new LinearMeasurementTool(series, xfReference, anchor);
        // The orthogonal line draws its arrows reversed so they are distinguishable from the
        // reference line's arrows.
        orthogonalLine.flipArrows = true;
        // The reference end point is what the following drags move, which setComplete later
        // asserts on the reference line's handle; the orthogonal line has no handle until it is
        // built, as validateSelection expects.
        orthogonalLine.setActiveHandle(NO_HANDLE);
        setActiveHandle(REFERENCE_END);
        syncReferenceOrigin();
    }

    /**
     * Construct a complete OrthogonalMeasurementTool.
     */
    @SuppressWarnings({"ChainedMethodCall"})
    public OrthogonalMeasurementTool(
            DatasetSeries series, ImageId xfReference, Coordinate4D referenceStart, Coordinate4D referenceEnd, Coordinate4D orthogonalStart,
            Coordinate4D orthogonalEnd, double distance) {
        super(series, xfReference, referenceStart);
        // The origin is null on this path, so setComplete(true) must not reach the branch that
        // calls origin.getMaxAbsIndex(); that branch only runs when distance exceeds twice the
        // reference half length.
        this.origin = null;
        this.distance = distance;
        this.referenceLine = new LinearMeasurementTool(series, xfReference, referenceStart, referenceEnd);
        this.orthogonalLine = new LinearMeasurementTool(series, xfReference, orthogonalStart, orthogonalEnd);
        orthogonalLine.flipArrows = true;
        // Calls the superclass directly so the completion logic that rebuilds the orthogonal line
        // from origin is skipped; the given orthogonal endpoints are kept as they are.
        super.setComplete(true);
        syncReferenceOrigin();
        // Throws IllegalStateException when the supplied lines are not perpendicular within
        // ANGLE_TOLERANCE, so bad saved geometry fails at construction.
        checkAngleTolerance();
    }

    /**
     * Copy constructor.
     */
    private OrthogonalMeasurementTool(OrthogonalMeasurementTool other) {
        super(other);
        origin = other.origin;
        distance = other.distance;

        orthogonalLine = (LinearMeasurementTool) other.orthogonalLine.copy();
        referenceLine = (LinearMeasurementTool) other.referenceLine.copy();

        // Both copied children are marked complete, so a copy always draws its orthogonal line
        // even if the source was mid-construction.
        orthogonalLine.setComplete(true);
        referenceLine.setComplete(true);
    }

    private void syncReferenceOrigin() {
        // The annotation's own position follows the reference line origin; every change to the
        // reference line must be followed by this call.
        setAnchor(referenceLine.anchor);
    }

    /**
     * Returns a copy of the origin of the reference line.
     */
    public final Coordinate4D getReferenceOrigin() {
        return new Coordinate4D(referenceLine.anchor);
    }

    /**
     * Returns the half vector of the reference line.
     */
    public final Coordinate4D getReferenceHalfVector() {
        return referenceLine.getLine();
    }

    /**
     * Returns the origin of the orthogonal line.
     */
    public final Coordinate4D getOrthogonalOrigin() {
        // Returns the child's own point, not a copy, unlike getReferenceOrigin.
        return orthogonalLine.anchor;
    }

    /**
     * Returns the half vector of the orthogonal line.
     */
    public final Coordinate4D getOrthogonalHalfVector() {
        return orthogonalLine.getLine();
    }

    /**
     * @see Annotation#getControlPointCount()
     */
    public final int getHandleCount() {
        return CONTROL_POINTS.length;
    }

    /**
     * @see MeasurementAnnotation#moveBody(Coordinate4D)
     */
    public final void moveBody(Coordinate4D point) {
        HandleType controlHandle = activeHandle;

        // Without a selected handle, drag events are ignored.
        if (controlHandle == Annotation.NO_HANDLE) {
            return;
        }

        if (controlHandle == ORTHOGONAL_OUTLINE) {
            orthogonalLine.moveActivePoint(point);
        }
        else if (controlHandle == Annotation.MOVE_HANDLE) {
            // Dragging the body moves only the reference line; the orthogonal line is not moved
            // with it here.
            referenceLine.moveActivePoint(point);
            syncReferenceOrigin();
        }
        else if (isOrthogonalPoint(controlHandle)) {
            updateFromAnchor(point);
        }
        else if (isReferencePoint(controlHandle)) {
            dragReferencePoint(point);
        }
    }

    /**
     * @see MeasurementAnnotation#getBodyBounds(java.awt.Graphics2D, ImageViewTransform)
     */
    public final Rectangle getBodyBounds(Graphics2D g, ImageViewTransform mapper) {
        // Get the combined dirty area for the annotations lines
        return referenceLine.getBounds(g, mapper)
                .union(orthogonalLine.getBounds(g, mapper));
    }
    /**
     * Completing the tool builds the orthogonal line: it starts at the reference origin and points
     * along reference cross origin, so it is perpendicular to both.
     */
    public final void setComplete(boolean complete) {
        super.setComplete(complete);
        referenceLine.setComplete(complete);
        if (complete) {
            // Move the reference line if there would not be enough room to draw
            // orthogonal line otherwise
            if (distance > 2.0 * referenceLine.getLine()
                    .length()) {
                // Chooses a move axis that is not the origin's dominant axis, so
                // origin.cross(moveAxis) is not near zero.
                Coordinate4D moveAxis = (origin.getMaxAbsIndex() != 0) ? Coordinate4D.X_AXIS : Coordinate4D.Y_AXIS;
                assert referenceLine.activeHandle == LinearMeasurementTool.END_POINT;
                adjustLine(referenceLine, referenceLine.getEndPoint(), origin.cross(moveAxis), distance);
            }
            orthogonalLine.setAnchor(referenceLine.anchor);
            orthogonalLine.updateFromAnchor(referenceLine.getLine()
                    .cross(origin));
            orthogonalLine.setComplete(true);
            // The orthogonal line is left with no active handle after completion, as
            // validateSelection expects when the tool has no orthogonal selection.
            orthogonalLine.setActiveHandle(NO_HANDLE);
        }
    }

    public final void drawBody(Graphics2D g, ImageViewTransform imageViewModel) {
        referenceLine.draw(g, imageViewModel);
        // The orthogonal line is drawn only once complete, since before that it is a degenerate
        // line at the anchor.
        if (orthogonalLine.isComplete()) {
            orthogonalLine.draw(g, imageViewModel);
        }
    }

    /**
     * @see MeasurementAnnotation#onSelectionChanged(boolean, boolean)
     */
    @SuppressWarnings({"AccessingNonPublicFieldOfAnotherObject"})
    public final void onSelectionChanged(boolean activated, boolean userSelection) {
        orthogonalLine.setSelected(activated, userSelection);
        referenceLine.setSelected(activated, userSelection);
    }

    /**
     * @see Annotation#copy()
     */
    @SuppressWarnings({"CloneableImplementsClone"})
    public final Annotation copy() {
        return new OrthogonalMeasurementTool(this);
    }

    /**
     * Accept method for the Annotation Visitor pattern.
     *
     * @see Annotation#acceptVisitor(AnnotationSet)
     */
    public final void attachTo(AnnotationSet visitor) {
        super.attachTo(visitor);
        referenceLine.attachTo(visitor);
        orthogonalLine.attachTo(visitor);
    }

    /**
     * Builds the reference line's layer and adds the orthogonal line's shapes to it.
     *
     * @see MeasurementAnnotation#createShape(ImageViewTransform)
     */
    public final RenderableLayer createShape(ImageViewTransform mapper) {
        RenderableLayer layer = referenceLine.createShape(mapper);
        RenderableLayer orthogonalLayer = orthogonalLine.createShape(mapper);
        // Shapes are merged into the reference layer so the tool renders as a single layer.
        for (GraphicShape s : orthogonalLayer.shapes) {
            layer.addShape(s);
        }
        return layer;
    }

    /**
     * @see Annotation#getControlPoint(int)
     */
    public final HandleType getHandle(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to getControlPointCount() -
        // 1.
        return CONTROL_POINTS[index];
    }

    /**
     * @see MeasurementAnnotation#addPoint(Coordinate4D)
     */
    public final void addPoint(Coordinate4D point) {
        // The second click finishes the tool; later clicks are rejected.
        if (isComplete()) {
            throw new IllegalStateException("Cannot add new points once the tool is complete");
        }

        referenceLine.moveActivePoint(point);
        setComplete(true);
        syncReferenceOrigin();
        // The body is selected after completion, so later drags move the whole reference line.
        referenceLine.setActiveHandle(Annotation.MOVE_HANDLE);
        setActiveHandle(Annotation.MOVE_HANDLE);
    }

    /**
     * @see MeasurementAnnotation#hitsBody(Coordinate4D, double)
     */
    public final boolean hitsBody(Coordinate4D point, double tolerance) {
        // Only hit test the reference line here. HitTest for orthogonal line
        // happens separately after the body hittest rather than as part of it
        return referenceLine.isNear(point, tolerance);
    }

    /**
     * @see MeasurementAnnotation#reset2()
     */
    public final void reset2() {
        referenceLine.onUpdate();
        orthogonalLine.onUpdate();
    }

    /**
     * @see Annotation#getHandlePoint(HandleType)
     */
    public final Coordinate4D getHandlePoint(HandleType handle) {
        if (handle == REFERENCE_START) {
            // Handle 0 is the start and handle 1 the end of each child line.
            return referenceLine.getPoint(referenceLine.getHandle(0));
        } else if (handle == REFERENCE_END) {
            return referenceLine.getPoint(referenceLine.getHandle(1));
        } else if (handle == ORTHOGONAL_START) {
            return orthogonalLine.getPoint(orthogonalLine.getHandle(0));
        } else if (handle == ORTHOGONAL_END) {
            return orthogonalLine.getPoint(orthogonalLine.getHandle(1));
        } else if (handle == ORTHOGONAL_OUTLINE) {
            return orthogonalLine.anchor;
        }

        // MOVE_HANDLE and every unknown handle resolve to the reference origin.
        return referenceLine.anchor;
    }

    /**
     * @see Annotation#findHandleAt(Coordinate4D, double)
     */
    public final HandleType hitTest(Coordinate4D point, double tol) {
        // The orthogonal line is tested before the inherited handles, so when they overlap, a hit
        // on it takes priority.
        if (orthogonalLine.isNear(point, tol)) {
            return ORTHOGONAL_OUTLINE;
        }
        return super.hitTest(point, tol);
    }

    /**
     * Projects the supplied point onto the reference line.
     */
    public final Coordinate4D projectOntoReference(Coordinate4D point) {
        return referenceLine.projectPoint(point);
    }

    /** {@inheritDoc} */
    public final double getDistance() {
        return distance;
    }

    public final int getDimensionCount() {
        return 2;
    }

    public final String getMeasurementName(int lineIndex) {
        if (lineIndex == 0) {
            return "Ref";
        } else if (lineIndex == 1) {
            return "Ortho";
        }
        // Only indices 0 and 1 are valid, matching getLineCount(); other indices give null here
        // and 0.0 in getMeasurement.
        return null;
    }

    public final double getMeasurementValue(int lineIndex) {
        if (lineIndex == 0) {
            return referenceLine.getMeasurementValue(0);
        } else if (lineIndex == 1) {
            return orthogonalLine.getMeasurementValue(0);
        }
        return 0.0;
    }

    public final boolean hasMeasurement() {
        return true;
    }

    public final boolean isEditable() {
        return true;
    }

    public final String getMeasurementUnit(int index) {
        if (index == 0) {
            return referenceLine.getMeasurementUnit(0);
        } else if (index == 1) {
            return orthogonalLine.getMeasurementUnit(0);
        }
        return null;
    }

    /** @see MeasurementAnnotation#updateGeometry() */
    public final void updateGeometry() {
        referenceLine.updateUnits();
        orthogonalLine.updateUnits();
    }

    public final void dragHandle(HandleType handle, Coordinate4D point) {
        // The tool's own handle steers the drag (moveBody); make sure child elements are inactive
        setActiveHandle(handle);
        referenceLine.setActiveHandle(Annotation.NO_HANDLE);
        orthogonalLine.setActiveHandle(Annotation.NO_HANDLE);

        LinearMeasurementTool target;
        HandleType targetHandle;

        // Delegate to the child elements
        if (handle == MOVE_HANDLE) {
            target = referenceLine;
            targetHandle = Annotation.MOVE_HANDLE;
        } else if (handle == REFERENCE_START) {
            target = referenceLine;
            targetHandle = LinearMeasurementTool.START_POINT;
        } else if (handle == REFERENCE_END) {
            target = referenceLine;
            targetHandle = LinearMeasurementTool.END_POINT;
        } else if (handle == ORTHOGONAL_OUTLINE) {
            target = orthogonalLine;
            targetHandle = MOVE_HANDLE;
        } else if (handle == ORTHOGONAL_START) {
            target = orthogonalLine;
            targetHandle = LinearMeasurementTool.START_POINT;
        } else if (handle == ORTHOGONAL_END) {
            target = orthogonalLine;
            targetHandle = LinearMeasurementTool.END_POINT;
        } else {
            // Unknown handles, such as NO_HANDLE or the text outline, are ignored.
            return;
        }

        target.dragHandle(targetHandle, point);
    }

    /**
     * Checks that the tool's selected handle and the handles of both children agree: the child
     * owning the handle has the matching handle selected, and the other child has NO_HANDLE.
     */
    private void validateSelection() {
        HandleType refStart = LinearMeasurementTool.START_POINT;
        HandleType refEnd = LinearMeasurementTool.END_POINT;

        HandleType handle = activeHandle;
        HandleType refHandle = referenceLine.activeHandle;
        HandleType orthoHandle = orthogonalLine.activeHandle;

        boolean bad = false;
        bad |= handle == Annotation.NO_HANDLE && (refHandle != Annotation.NO_HANDLE || orthoHandle != Annotation.NO_HANDLE);
        bad |= handle == Annotation.TEXT_OUTLINE_TYPE && (refHandle != Annotation.NO_HANDLE || orthoHandle != Annotation.NO_HANDLE);

        bad |= handle == REFERENCE_START && (refHandle != refStart || orthoHandle != Annotation.NO_HANDLE);
        bad |= handle == REFERENCE_END && (refHandle != refEnd || orthoHandle != Annotation.NO_HANDLE);
        bad |= handle == MOVE_HANDLE && (refHandle != Annotation.MOVE_HANDLE || orthoHandle != Annotation.NO_HANDLE);
        // The START_POINT and END_POINT types of the linear tool are shared by both children,
        // hence refStart and refEnd are reused for the orthogonal line.
        bad |= handle == ORTHOGONAL_START && (orthoHandle != refStart || refHandle != Annotation.NO_HANDLE);
        bad |= handle == ORTHOGONAL_END && (orthoHandle != refEnd || refHandle != Annotation.NO_HANDLE);
        bad |= handle == ORTHOGONAL_OUTLINE && (orthoHandle != Annotation.MOVE_HANDLE || refHandle != Annotation.NO_HANDLE);
        if (bad) {
            String message = "OrthogonalMeasurementTool selected control point is "
                    + handle + " but the referenced line's is " + refHandle + " and the orthogonal line's is "
                    + orthoHandle;
            throw new IllegalStateException(message);
        }
    }

    /**
     * Fix the orthogonal line as if the user had moved the anchor point
     * (e.g. the point over which the mouse is located during the drag).
     */
    private void updateFromAnchor(Coordinate4D point) {
        assert orthogonalLine.activeHandle == LinearMeasurementTool.START_POINT || orthogonalLine.activeHandle == LinearMeasurementTool.END_POINT;
        // Keeps the orthogonal line's direction and moves the dragged endpoint, clamped by
        // distance.
        adjustLine(orthogonalLine, point, orthogonalLine.getLine(), distance);
    }

    private void dragReferencePoint(Coordinate4D point) {
        // Throws if the handle selections have drifted apart, before any geometry is changed.
        validateSelection();
        assert referenceLine.activeHandle == LinearMeasurementTool.START_POINT || referenceLine.activeHandle == LinearMeasurementTool.END_POINT;
        boolean draggingStart = activeHandle == REFERENCE_START;
        if (isComplete()) {
            // The fixed end is the one not being dragged; this local hides the origin field.
            Coordinate4D origin = draggingStart ? referenceLine.getEndPoint() : referenceLine.getStartPoint();
            Coordinate4D oldLine = referenceLine.getLine()
                    .scale(draggingStart ? -1.0 : 1.0);
            // Dragging onto the fixed point would give a zero vector, so the old direction is kept
            // instead.
            Coordinate4D newLine = origin.equals(point) ? oldLine : point.minus(origin);

            // Adjust the reference line to prevent dragging outside the
            // measurement range
            adjustLine(referenceLine, point, newLine, distance);

            // Rotate the orthogonal line to keep it on the same side as it
            // started
            Coordinate4D dragEndPoint = draggingStart
                    ? referenceLine.getStartPoint()
                    : referenceLine.getEndPoint();
            // The orthogonal line is rotated about the fixed end by the same angle the reference
            // line turned, keeping it perpendicular; checkAngleTolerance then throws if it
            // drifted.
            rotateOrthogonal(dragEndPoint, origin, oldLine);
            checkAngleTolerance();
        } else {
            referenceLine.moveActivePoint(point);
        }
        syncReferenceOrigin();
    }

    /**
     * Adjust a linear measurement tool endpoint to prevent dragging it outside
     * of the measurement range (measured around center for the supplied measurementDistance).
     */
    private static void adjustLine(LinearMeasurementTool tool, Coordinate4D toDrag, Coordinate4D center, double distance) {
        // Requires an endpoint handle on the tool, since it decides which end is dragged and which
        // is the opposite end.
        assert tool.activeHandle == LinearMeasurementTool.START_POINT || tool.activeHandle == LinearMeasurementTool.END_POINT;

        boolean startEndpoint = tool.activeHandle == LinearMeasurementTool.START_POINT;
        Coordinate4D opposite = startEndpoint ? tool.getEndPoint() : tool.getStartPoint();

        // Adjust the drag point and opposite point relative to center to
        // maintain measurement distance
        LinearMapper line = new LinearMapper(toDrag, center);
        // The opposite end is projected onto the line through toDrag along center, so both ends
        // lie on one line.
        double oppositeDistance = line.signedDistance(opposite);
        Coordinate4D oppositeAdjust = line.pointAt(oppositeDistance);
        Coordinate4D dragAdjust = OrthogonalMeasurementTool.clampDistance(oppositeAdjust, toDrag, center, distance);

        if (startEndpoint) {
            tool.setEndpoints(dragAdjust, oppositeAdjust);
        } else {
            tool.setEndpoints(oppositeAdjust, dragAdjust);
        }
    }

    private void rotateOrthogonal(Coordinate4D toDrag, Coordinate4D opposite, Coordinate4D relativeLine) {
        final Coordinate4D oldLine = orthogonalLine.getLine();
        // The rotation axis is normal to the plane of the old reference direction and the
        // orthogonal line.
        final Coordinate4D chainPlaneNormal = relativeLine.cross(oldLine);

        // Calculate the rotation due to the rotation of relativeLine
        final LinearMapper newReference = new LinearMapper(opposite, relativeLine);
        final LinearMapper refLine = new LinearMapper(opposite, oldLine);
        final double signDist = newReference.signedDistance(toDrag);
        final double refDist = refLine.signedDistance(toDrag);
        // atan2 gives the signed angle of the new drag point relative to the old reference
        // direction, valid in all four quadrants.
        final double theta = Math.atan2(refDist, signDist);

        final Coordinate4D start = Coordinate4D.rotateAroundPoint(orthogonalLine.getStartPoint(), chainPlaneNormal, opposite, theta);
        final Coordinate4D end = Coordinate4D.rotateAroundPoint(orthogonalLine.getEndPoint(), chainPlaneNormal, opposite, theta);
        orthogonalLine.setEndpoints(start, end);
    }

    /**
     * Returns the opposite point when it lies at least the supplied distance
     * away, otherwise the point at that distance along the line.
     */
    private static Coordinate4D clampDistance(Coordinate4D toDrag, Coordinate4D opposite, Coordinate4D line, double distance) {
        double vecMag = opposite.minus(toDrag)
                .length();
        // A point already at least distance away is used unchanged; a nearer one is pushed out to
        // exactly distance along line. For example, with distance 5 and a point 3 away, the result
        // lies 5 along the line.
        if (distance <= vecMag) {
            toDrag = opposite;
        } else {
            double parameterOffset = distance;
            LinearMapper mapper = new LinearMapper(toDrag, line);
            toDrag = mapper.pointAt(parameterOffset);
        }

        return toDrag;
    }

    private void checkAngleTolerance() {
        Coordinate4D ref = referenceLine.getLine();
        Coordinate4D ortho = orthogonalLine.getLine();

        // ANGLE_TOLERANCE is in radians, but the message below reports |cos|, which is about the
        // angle's offset from 90 degrees in radians for small offsets.
        if (!ref.isPerpendicularWithin(ortho, ANGLE_TOLERANCE)) {
            String errMsg = "The angle between the reference and orthogonal lines is "
                            + Math.abs(ref.cosAngle(ortho)) //NON-NLS
                            + " which is greater than the tolerance of "
                            + ANGLE_TOLERANCE
                            + "\nref half vector   "
                            + ref.lengthSquared()
                            + "\northo half vector "
                            + ortho.lengthSquared();
            throw new IllegalStateException(errMsg);
        }
    }

    private static boolean isOrthogonalPoint(HandleType handle) {
        return handle == ORTHOGONAL_START || handle == ORTHOGONAL_END;
    }

    private static boolean isReferencePoint(HandleType handle) {
        return handle == REFERENCE_START || handle == REFERENCE_END;
    }

    public final Coordinate4D getHandleAt(ImageViewTransform transform, double bufferRadius, double fudgeFactor) {
        return referenceLine.getHandleAt(transform, bufferRadius, fudgeFactor);
    }

    public String toString() {
        return "Reference: " + referenceLine // NON-NLS
                + "\nOrthogonal: " + orthogonalLine;
    }
}
