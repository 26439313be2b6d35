package MelvaVo;

import java.util.EventObject;

/**
 * Fired when the image shown in a view changes; the source is the view.
 */
public class ViewChangeEvent extends EventObject
{
    /**
     * EventObject rejects a null source with IllegalArgumentException.
     */
    public ViewChangeEvent(final Object source)
    {
        super(source);
    }
}
