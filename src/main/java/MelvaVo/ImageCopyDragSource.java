/*
 * Starts a copy drag of an image view and shows copy-style cursors in place of the link-style ones
 * from ImageDragSourceBase. The constructor registers the gesture recognizer through enableDrag.
 * After that, a plain drag on a view with a non-empty dataset turns off the view's activation and
 * hands an ImageTransferable wrapping the view to the drag source.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceEvent;

/**
 * Implements image copy related dragging.
 * <p>
 */
public final class ImageCopyDragSource
    extends ImageDragSourceBase
{
    public final void dragGestureRecognized(final DragGestureEvent event)
    {
        // Drags made with the middle or right button held, or from a view whose dataset is empty,
        // start nothing.
        if(isPlainDrag(event) && !view.getDataset().isEmpty()) {
            DebugLog.trace("DragGestureRecognized from Thumbnails " +
                           "ViewingArea " + view.presentation.getName());
            view.setActivationEnabled(false);
            dragSource.startDrag(event, DragSource.DefaultCopyDrop,
                                 new ImageTransferable(view), this);
        }
    }

    public final void dragEnter(final DragSourceDragEvent event)
    {
        // ACTION_NONE means the current target will not take the drop, so the no-drop copy cursor
        // is shown.
        if(event.getDropAction() == DnDConstants.ACTION_NONE) {
            event.getDragSourceContext().setCursor(DragSource.DefaultCopyNoDrop);
        }
        else {
            event.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
        }
    }

    public final void dragExit(final DragSourceEvent event)
    {
        event.getDragSourceContext().setCursor(DragSource.DefaultCopyNoDrop);
    }

    public final void dragOver(final DragSourceDragEvent event)
    {
        if(event.getDropAction() == DnDConstants.ACTION_NONE) {
            event.getDragSourceContext().setCursor(DragSource.DefaultCopyNoDrop);
        }
        else {
            event.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
        }
    }

    public ImageCopyDragSource(final ImageView view)
    {
        super(view);
        // Registration happens here, so a new instance responds to drags at once.
        enableDrag();
    }
}
