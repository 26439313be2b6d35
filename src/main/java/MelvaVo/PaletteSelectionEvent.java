package MelvaVo;

import java.util.EventObject;

/**
 * Fired when an entry is chosen in a palette of servers; item is the chosen entry.
 */
public class PaletteSelectionEvent extends EventObject
{
    public final Object item;

    public PaletteSelectionEvent(final Object source, final Object item)
    {
        // EventObject rejects a null source with IllegalArgumentException; item may be null.
        super(source);
        this.item = item;
    }
}
