package MelvaVo;

import java.util.EventObject;

/**
 * Fired by an image view when it becomes the selected view; the source is the ImageView.
 */
public class ImageViewSelectedEvent extends EventObject
{
    /**
     * EventObject rejects a null source with IllegalArgumentException.
     */
    public ImageViewSelectedEvent(final Object source)
    {
        super(source);
    }
}
