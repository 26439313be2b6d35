/*
 * Starts a link drag of the main viewing area's image once a drag gesture is recognized.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;

public final class MainViewDragGestureHandler extends ImageDragSourceBase {
    public MainViewDragGestureHandler(ImageView view) {
        super(view);
    }

    public final void dragGestureRecognized(DragGestureEvent event) {
        ImageTransferable transferable;

        // Gestures that fail isPlainDrag start no drag.
        if(!isPlainDrag(event)) {
            return;
        }

        DebugLog.debug(new StringBuffer().append("DragGestureRecognized from Main ViewingArea").append(view.presentation).toString());
        // View activation is switched off before the drag starts.
        view.setActivationEnabled(false);
        transferable = new ImageTransferable(view);
        // DefaultLinkDrop is the drag cursor, and this handler receives the drag source events.
        dragSource.startDrag(event, DragSource.DefaultLinkDrop, transferable, this);
    }
}
