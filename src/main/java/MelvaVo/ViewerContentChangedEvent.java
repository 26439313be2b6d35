package MelvaVo;

import java.util.EventObject;

/**
 * Fired when the viewer's views change as a whole (another study or layout shown); the source is the viewer.
 */
public class ViewerContentChangedEvent extends EventObject
{
    /**
     * A null source makes EventObject throw IllegalArgumentException.
     */
    public ViewerContentChangedEvent(final Object source)
    {
        super(source);
    }
}
