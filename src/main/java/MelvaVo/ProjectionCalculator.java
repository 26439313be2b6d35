package MelvaVo;

/**

Projects the offset of a point from an endpoint onto a reference vector.

*/

public final class ProjectionCalculator
{

    /**
     * Fields start as new objects and arguments are copied in, so later changes to the caller's
     * points don't affect this object.
     */
    public ProjectionCalculator( Coordinate4D point, Coordinate4D oldPoint, Coordinate4D newPoint )
    {
        this.origin = new Coordinate4D();
        this.direction = new Coordinate4D();
        this.endpoint = new Coordinate4D();
        setEndpoint( point);
        setOrigin( oldPoint);
        setDirection( newPoint);
    }

    /**
     * Getters return copies so callers cannot change internal state.
     */
    public final Coordinate4D getEndpoint()
    {
        return new Coordinate4D( endpoint);
    }

    public final Coordinate4D getOrigin()
    {
        return new Coordinate4D( origin);
    }

    public final Coordinate4D getDirection()
    {
        return new Coordinate4D( direction);
    }

    public final void setEndpoint( final Coordinate4D point)
    {
        endpoint.set( point);
    }

    public final void setOrigin( final Coordinate4D point)
    {
        origin.set( point);
    }

    public final void setDirection( final Coordinate4D point)
    {
        direction.set( point);
    }

    /** project the offset of initialPoint from the endpoint onto the origin vector.
     * @param initialPoint is the point to project.
     * @return the projection, scaled by the squared length of the origin vector.
     */
    public final double projectToStart( final Coordinate4D initialPoint)
    {
        return projectOnto( getOrigin(), getEndpoint(), initialPoint);
    }

    /**
     * Same as projectToStart but projects onto the direction vector.
     */
    public final double projectToEnd( final Coordinate4D initialPoint)
    {
        return projectOnto( getDirection(), getEndpoint(), initialPoint);
    }

    private static double projectOnto( final Coordinate4D origin, final Coordinate4D endpoint, final Coordinate4D initialPoint)
    {
        final Coordinate4D normalized = initialPoint.minus( endpoint);
        // Example: vector (2,0,0) and offset (3,1,0) give 6/4 = 1.5. A zero-length vector divides
        // by zero.
        final double projectedLength = origin.dot( normalized) / origin.lengthSquared();
        return projectedLength;
    }

    private Coordinate4D origin;
    private Coordinate4D direction;
    private Coordinate4D endpoint;
}
