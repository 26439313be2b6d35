/*
 * Event whose source is the ImageView handed to the constructor.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

public class ImageViewChangedEvent extends EventObject
{
    public ImageViewChangedEvent(final ImageView imageView) {
        super(imageView);
    }
}
