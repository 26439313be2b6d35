/*
 * Holds a view's origin, scale, dirty flag and timestamp behind this object's monitor. Every
 * accessor is synchronized, so each single read or write is atomic; copyFrom takes a consistent
 * snapshot of another instance. A new instance starts in the reset state.
 */
package MelvaVo;

public final class PositionState
{
    public PositionState()
    {
        reset();
    }

    /**
     * Reads all five values under the source's lock, releases it, then writes them under this
     * object's lock. Because the two locks are never held together, two threads copying in
     * opposite directions cannot deadlock.
     */
    public final void copyFrom(PositionState state)
    {
        double inx;
        double iny;
        boolean isDirty;
        long inTimestamp;
        double inscale;

        synchronized(state)
        {
            inx = state.getOriginX();
            iny = state.getOriginY();
            isDirty = state.isDirty();
            inTimestamp = state.getTimestamp();
            inscale = state.getScale();
        }

        synchronized(this)
        {
            setOrigin(inx,iny);
            setDirty(isDirty);
            setTimestamp(inTimestamp);
            setScale(inscale);
        }
    }

    /**
     * Resets the origin to 0,0, clears the flag and timestamp, and sets the scale to -1.
     */
    public final synchronized void reset()
    {
        setOrigin(0,0);
        setDirty(false);
        setTimestamp(0L);
        setScale(-1D);
    }

    public final synchronized double getOriginX()
    {
        return originX;
    }

    public final synchronized double getOriginY()
    {
        return originY;
    }

    public final synchronized boolean isDirty()
    {
        return dirty;
    }

    public final synchronized long getTimestamp()
    {
        return timestamp;
    }

    public final synchronized double getScale()
    {
        return scale;
    }

    public final synchronized void setOrigin(double x, double y)
    {
        originX = x;
        originY = y;
    }

    public final synchronized void setTimestamp(long b)
    {
        timestamp = b;
    }

    public final synchronized void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    public final synchronized void setScale(double scale)
    {
        this.scale = scale;
    }

    public double originX;
    public double originY;
    public boolean dirty;
    public long timestamp;
    public double scale;
}
