package MelvaVo;

import java.util.EventObject;

/**
 * Fired when how an image is displayed (zoom, window, orientation) changes; the source is the view.
 */
public class DisplayChangeEvent extends EventObject
{
    public DisplayChangeEvent(final Object source)
    {
        // A null view is rejected by EventObject, so a source is always required.
        super(source);
    }
}
