/*
 * Base drop target for an image view. The constructor registers the listener on the view. Drag
 * enter and drag over reject any drag that does not offer the image view data flavor. The drop
 * itself does nothing here.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

public abstract class AbstractDropListener implements DropTargetListener {
    public ImageView view;

    public AbstractDropListener(ImageView view) {
        this.view = view;
        new DropTarget(this.view, 3, this);
    }

    public void drop(DropTargetDropEvent event) {
    }

    public void dragEnter(DropTargetDragEvent event) {
        this.acceptsDrag(event);
    }

    public void dropActionChanged(DropTargetDragEvent event) {
    }

    public void dragOver(DropTargetDragEvent event) {
        this.acceptsDrag(event);
    }

    public void dragExit(DropTargetEvent e) {
    }

    /**
     * Returns true when the flavor is offered; otherwise it rejects the drag and returns false. It
     * never calls acceptDrag, and both drag callbacks ignore the result.
     */
    public boolean acceptsDrag(DropTargetDragEvent event) {
        boolean isAcceptable = false;
        if (!event.isDataFlavorSupported(ImageViewDataFlavors.IMAGE_VIEW_FLAVOR)) {
            event.rejectDrag();
        } else {
            isAcceptable = true;
        }
        return isAcceptable;
    }
}
