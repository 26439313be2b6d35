package MelvaVo;

import java.util.EventObject;

/**
 * Fired when the viewer's views change as a whole (another study or layout shown); the source is the viewer.
 */
public class Oc extends EventObject
{
    public Oc(final Object source)
    {
        super(source);
    }
}
