package MelvaVo;

import java.util.EventObject;

/**
 * Fired when the layout of a viewer's viewing area changes; the source is the viewer.
 */
public class LayoutChangeEvent extends EventObject
{
    /**
     * EventObject rejects a null source with IllegalArgumentException, so the viewer must be
     * passed.
     */
    public LayoutChangeEvent(final Object source)
    {
        super(source);
    }
}
