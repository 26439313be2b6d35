package MelvaVo;

import java.util.EventObject;

/**
 * Fired by an image view when it becomes the selected view; the source is the ImageView.
 */
public class yR extends EventObject
{
    public yR(final Object source)
    {
        super(source);
    }
}
