/*
 * Starts drags from a key-image view. Only gestures the base class counts as plain drags begin a
 * drag. The view's activation is switched off first, then a link drag carries an ImageTransferable
 * of the view.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;

public final class KeyImageDragSource extends ImageDragSourceBase
{
    public KeyImageDragSource( final ImageView view )
    {
        super( view );
    }

    public final void dragGestureRecognized( DragGestureEvent event )
    {
        if( !isPlainDrag( event ) )
        {
            return;
        }
        DebugLog.debug( "DragGestureRecognized from KeyImage ViewingArea " + view.getFrameIndex() );
        view.setActivationEnabled(false);
        dragSource.startDrag( event, DragSource.DefaultLinkDrop, new ImageTransferable( view ), this );
    }
}
