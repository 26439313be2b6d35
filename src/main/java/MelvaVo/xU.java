package MelvaVo;

import java.util.EventObject;

/**
 * Fired when the layout of a series view changes; the source is the SeriesView.
 */
public class xU extends EventObject
{
    public xU(final Object source)
    {
        super(source);
    }
}
