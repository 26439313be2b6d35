package MelvaVo;

import java.util.EventObject;

/**
 * Fired when what a viewer shows is rearranged, which ends linked stacking; the source is the viewer.
 */
public class ViewerRearrangedEvent extends EventObject
{
    /**
     * A null source makes EventObject throw IllegalArgumentException.
     */
    public ViewerRearrangedEvent(final Object source)
    {
        super(source);
    }
}
