/*
 * Drop listener for a thumbnail image view that refuses every drag-and-drop. Entering, moving over
 * and changing the drop action all reject the drag, and a drop is logged at trace level and then
 * rejected.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

public final class ThumbnailDropTarget extends AbstractDropListener
{
    //~ Constructors ---------------------------------------------------------------------------------------------------

    public ThumbnailDropTarget(final ImageView imageView)
    {
        super(imageView);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public void dragEnter(final DropTargetDragEvent e)
    {
        // Rejecting in each drag phase as well as in drop means no phase ever accepts.
        e.rejectDrag();
    }

    public void dragOver(final DropTargetDragEvent e)
    {
        e.rejectDrag();
    }

    public void dropActionChanged(final DropTargetDragEvent e)
    {
        e.rejectDrag();
    }

    public void drop(final DropTargetDropEvent e)
    {
        DebugLog.trace("Thumbnail ViewingArea Rejected drop.");

        e.rejectDrop();
    }
}
