package MelvaVo;

import java.util.EventObject;

/**
 * Fired when what a viewer shows is rearranged, which ends linked stacking; the source is the viewer.
 */
public class Nz extends EventObject
{
    public Nz(final Object source)
    {
        super(source);
    }
}
