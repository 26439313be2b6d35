package MelvaVo;

import java.util.EventObject;

/**
 * Fired when the viewer application exits; the source is what ends it.
 */
public class IU extends EventObject
{
    /**
     * The event carries no data beyond its source.
     */
    public IU(final Object source)
    {
        super(source);
    }
}
