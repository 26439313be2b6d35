package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

public class ImageViewEvent extends EventObject
{
    public ImageViewEvent(final ImageView imageView) {
        super(imageView);
    }
}
