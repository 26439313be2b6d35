/*
 * Static helpers for the direction angle from one point to another and for a rotation anchored at
 * a point.
 */
package MelvaVo;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public final class GeometryUtil
{
	public static double angleBetween(Point2D p1, Point2D p2)
	{
		double deltaY = p2.getY() - p1.getY();

		double deltaX = p2.getX() - p1.getX();

		return Math.atan2(deltaY, deltaX);
	}

	public static AffineTransform createRotationAt(Point2D position, double radians)
	{
		AffineTransform rotation;
		(rotation = AffineTransform.getTranslateInstance(position.getX(), position.getY())).rotate(radians);
		return rotation;
	}
}
