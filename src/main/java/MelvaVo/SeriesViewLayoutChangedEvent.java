package MelvaVo;

import java.util.EventObject;

/**
 * Fired when the layout of a series view changes; the source is the SeriesView.
 */
public class SeriesViewLayoutChangedEvent extends EventObject
{
    /**
     * EventObject rejects a null source with IllegalArgumentException, so the SeriesView must be
     * passed.
     */
    public SeriesViewLayoutChangedEvent(final Object source)
    {
        super(source);
    }
}
