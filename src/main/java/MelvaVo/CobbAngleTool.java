/*
 * Measures the angle between this line and the nearest earlier CobbAngleTool in the same
 * annotation set. findReference walks the set's tools while holding the set's lock and picks that
 * earlier tool. The first such tool has no reference, so it is named "Reference" and reports NaN.
 * computeIntersection extends this line forward and finds where it crosses the reference's bounded
 * line. computeMeasurement then returns the angle, in degrees, between the rays from that point to
 * each tool's anchor.
 */
package MelvaVo;

import SolneRix.ImageId;

import java.util.Iterator;

/**
 * Measurement tool for performing two-line angle measurements.
 */
public class CobbAngleTool extends LinearMeasurementTool
{
	public CobbAngleTool(final DatasetSeries series, final ImageId uid,
		final Coordinate4D start)
	{
		this(series, uid, start, null);
	}

	public CobbAngleTool(final DatasetSeries series, final ImageId uid, final Coordinate4D start,
		final Coordinate4D end)
	{
		super(series, uid, start, end);
		this.flipArrows = true;
	}

	/**
	 * Used to clone an annotation.
	 * @param that the annotation to clone.
	 */
	public CobbAngleTool(final CobbAngleTool that)
	{
		super(that);
	}

	public final Annotation copy()
	{
		return new CobbAngleTool(this);
	}

	public static void onLoad()
	{
	}

	public static void onUnload()
	{
	}

	public final int getDimensionCount()
	{
		return 1;
	}

	public final String getMeasurementName(final int index)
	{
		// The name depends on position in the set: the first CobbAngleTool is "Reference", and a
		// later one names the tool before it, e.g. "Angle with 2" when that tool's number is 2.
		CobbAngleTool reference = this.findReference();
		if (reference == null)
		{
			return "Reference";
		}
		return "Angle" + " with " + reference.getNumber();
	}

	public final double getMeasurementValue(final int index)
	{
		CobbAngleTool reference = this.findReference();
		if (reference == null)
		{
			// NaN rather than 0.0, so the reference tool shows no value instead of a zero angle.
			return Double.NaN;
		}
		return this.computeMeasurement(reference);
	}

	public final String getMeasurementUnit(final int index)
	{
		return "degrees";
    }

    public final boolean hasAngle()
    {
        return true;
    }

    public String toString()
    {
        return "CobbAngleMeasurementTool " + this.getName()
            + "\n   Start: " + this.getStartPoint()
            + "\n   End:   " + this.getEndPoint();
    }

	/**
	 * Returns the last CobbAngleTool met before this one in toolIterator order. With tools A, B,
	 * C, C gets B, B gets A and A gets null. It is also null when there is no set or this tool is
	 * not in it.
	 */
	private CobbAngleTool findReference()
	{
		final AnnotationSet set = this.annotationSet;
		if (set == null)
		{
			return null;
		}

		// Holding the set's monitor for the whole walk keeps out other code that synchronizes on
		// the same set while the iterator is in use.
		synchronized (set)
		{
			CobbAngleTool reference = null;
			for (final Iterator it = set.toolIterator(); it.hasNext(); )
			{
				final Object next = it.next();
				if (next instanceof CobbAngleTool)
				{
					if (next == this)
					{
						return reference;
					}

					// record the last seen
					reference = (CobbAngleTool) next;
				}
			}
			return null;
		}
	}

	private double computeMeasurement(final CobbAngleTool that)
	{
		final Coordinate4D intersection = this.computeIntersection(that);
		if (intersection == null)
		{
			// no intersection was found
			return 0.0;
		}

		final Coordinate4D thisRay = new Coordinate4D(this.anchor);
		thisRay.subtractInPlace(intersection);

		final Coordinate4D thatRay = new Coordinate4D(that.anchor);
		thatRay.subtractInPlace(intersection);

		final double thisLength = thisRay.length();
		final double thatLength = thatRay.length();
		// A zero-length ray, where an anchor lies on the intersection, would divide by zero below,
		// so 0.0 is returned instead.
		if (thisLength == 0.0 || thatLength == 0)
		{
			return 0.0;
		}

		// The cosine comes from the dot product divided by both lengths. For rays (1,0) and (0,1)
		// the dot is 0, acos gives π/2, and the factor 360/(2π) turns that into 90 degrees.
		final double cosAngle = (thisRay.dot(thatRay) / thisLength / thatLength);
		final double angle = Math.acos(cosAngle);
		final double degrees = angle * (360 / (Math.PI * 2));
		return degrees;
	}

	private Coordinate4D computeIntersection(final CobbAngleTool that)
	{
		// build a forward ray
		final Coordinate4D line1Start = this.getStartPoint();
		final Coordinate4D line0Start = that.getStartPoint();
		final BoundedLine line0 = new BoundedLine(line0Start, that.getEndPoint());
		// Builds a forward ray from this tool's start along its doubled line vector.
		// intersectForward gives the parameter along that vector where the ray meets the reference
		// segment, or null.
		final Coordinate4D line1Vector = this.getDoubledLine();

		// compute the intersection
		final Double intersection = line0.intersectForward(line1Start, line1Vector);
		if (intersection == null)
		{
			return null;
		}

		// build the product
		final Coordinate4D difference = new Coordinate4D(line1Vector);
		// The point is start + t·vector: with start (0,0), vector (4,0) and t = 0.5 it is (2,0).
		difference.scaleInPlace(intersection.doubleValue());
		difference.addInPlace(line1Start);
		return difference;
	}
}
