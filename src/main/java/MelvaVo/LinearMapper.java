/*
 * Maps between 4-D points and signed distances along an axis: an origin plus a normalized copy of
 * the given normal. signedDistance takes the dot product of the point's offset from origin with
 * the normal. pointAt steps the given distance along the normal, and reverse builds the same axis
 * with the normal flipped.
 */
package MelvaVo;

public final class LinearMapper {
	
	private final Coordinate4D origin;
	private final Coordinate4D normal;
	
	public LinearMapper(Coordinate4D origin, Coordinate4D normal) {
		this.origin = new Coordinate4D(origin);
		this.normal = (new Coordinate4D(normal)).normalize();
	}
	
	public LinearMapper reverse() {
		return new LinearMapper(origin, normal.scale(-1.0));
	}
	
	private Coordinate4D getOrigin() {
		return new Coordinate4D(origin);
	}
	
	private Coordinate4D getNormal() {
		return new Coordinate4D(normal);
	}
	
	public double signedDistance(Coordinate4D point) {
		Coordinate4D delta = point.minus(origin);
		return normal.dot(delta);
	}
	
	public Coordinate4D pointAt(double signedDistance) {
		return origin.plus(normal.scale(signedDistance));
	}
}
