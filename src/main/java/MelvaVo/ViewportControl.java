/*
 * Contract for a viewport control that takes an orientation listener, a range and position in 4D
 * coordinates, and exposes a scale and an offset.
 */
package MelvaVo;

public interface ViewportControl
{
    void setListener(final ViewOrientation orientation);
    
    void setRange(final double value, final Coordinate4D start, final Coordinate4D end);
    
    void setPosition(final double value, final Coordinate4D position);
    
    double getScale();
    
    void setScale(final double scale);
    
    double getOffset();
}
