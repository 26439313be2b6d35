/*
 * A multi-line text annotation that is pinned in place: every constructor and copy() delegate to
 * MultiLineTextTool, and isFixedPosition always returns true.
 */
package MelvaVo;

/**
 * Multi-line text annotation with a fixed position.
 */
public class ClonableImageSeries extends MultiLineTextTool
{
    public ClonableImageSeries(Coordinate4D point)
    {
        super(point);
    }

    public ClonableImageSeries(Coordinate4D point, String[] text)
    {
        super(point, text);
    }

    public ClonableImageSeries(ClonableImageSeries that)
    {
        super(that);
    }

    /**
     * Copies through the copy constructor, so the result keeps this subclass's fixed position.
     */
    public Annotation copy()
    {
        return new ClonableImageSeries(this);
    }

    public boolean isFixedPosition()
    {
        return true;
    }
}
