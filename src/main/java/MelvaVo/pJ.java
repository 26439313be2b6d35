package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

public class pJ extends EventObject
{
    public pJ(final ImageView imageView) {
        super(imageView);
    }
}
