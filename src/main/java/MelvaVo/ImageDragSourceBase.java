/*
 * Holds the drag handling shared by image drag sources. Each instance owns its own DragSource, the
 * image view it drags from and an optional gesture recognizer. enableDrag and disableDrag add and
 * remove the recognizer and this object's listeners on that DragSource, guarded by whether
 * recognizer is null. Subclasses supply dragGestureRecognized to start the actual drag. The
 * default enter, over and exit handlers show link-style cursors, and the other callbacks do
 * nothing.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.InputEvent;

/**
 * Implements logic shared among all the dragging classes.
 */
public abstract class ImageDragSourceBase
    implements DragGestureListener, DragSourceListener, DragSourceMotionListener
{
    public abstract void dragGestureRecognized(final DragGestureEvent event);

    /**
     * Turns on drag recognition capabilities.
     **/
    public final void enableDrag()
    {
        // The null check makes enableDrag idempotent; without it, a second call would register the
        // listeners again.
        if(recognizer == null) {
            // The recognizer watches mouse drags on the view, offers only the copy action and
            // calls back dragGestureRecognized on this object.
            recognizer = (Toolkit.getDefaultToolkit().
                          createDragGestureRecognizer(MouseDragGestureRecognizer.class,
                                                      this.dragSource,
                                                      view,
                                                      DnDConstants.ACTION_COPY,
                                                      this));
            dragSource.addDragSourceListener(this);
            dragSource.addDragSourceMotionListener(this);
        }
    }

    /**
     * Turns off drag recognition capabilities.
     **/
    public final void disableDrag()
    {
        if(recognizer != null) {
            // Detaching the listener and clearing the reference lets a later enableDrag create a
            // fresh recognizer.
            recognizer.removeDragGestureListener(this);
            recognizer = null;
            dragSource.removeDragSourceListener(this);
            dragSource.removeDragSourceMotionListener(this);
        }
    }

    // <drag stuff ------------------------------------------------------------------------------------->

    public void dragDropEnd(final DragSourceDropEvent event)
    {
    }

	public void dragEnter(final DragSourceDragEvent event)
    {
        // Link-style cursors are the default; subclasses that want other cursors override these
        // three handlers.
        if(event.getDropAction() == DnDConstants.ACTION_NONE) {
            event.getDragSourceContext().setCursor(DragSource.DefaultLinkNoDrop);
        }
        else {
            event.getDragSourceContext().setCursor(DragSource.DefaultLinkDrop);
        }
	}

    public void dragExit(final DragSourceEvent event)
    {
        event.getDragSourceContext().setCursor(DragSource.DefaultLinkNoDrop);
	}

    public void dragOver(final DragSourceDragEvent event)
    {
        if(event.getDropAction() == DnDConstants.ACTION_NONE) {
            event.getDragSourceContext().setCursor(DragSource.DefaultLinkNoDrop);
        }
        else {
            event.getDragSourceContext().setCursor(DragSource.DefaultLinkDrop);
        }
    }

    public void dropActionChanged(final DragSourceDragEvent event)
    {
    }

    public void dragMouseMoved(final DragSourceDragEvent event)
    {
    }

    //</drag stuff ---------------------------------------------------------------------------------->

    /**
     * A plain drag is one made without the middle or right mouse button held down.
     **/
    public static boolean isPlainDrag(final DragGestureEvent event)
    {
        // Masks for the middle and right mouse buttons, tested against the extended modifiers of
        // the mouse event that triggered the gesture.
        final int checkModifiers = (InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK);
        final int modifiers = event.getTriggerEvent().getModifiersEx();
        // Example: a left-button drag has neither bit set and returns true, while a drag with the
        // right button down sets BUTTON3_DOWN_MASK and returns false.
        if((modifiers & checkModifiers) == 0)
            return true;
        return false;
    }

    /**
     * These fields are public. The recognizer stays bound to whichever view and dragSource were
     * set when enableDrag ran.
     */
    public ImageView view;
    public DragSource dragSource;
    public DragGestureRecognizer recognizer;

    public ImageDragSourceBase(final ImageView view)
    {
        super();
        this.view = view;
        // Each instance gets its own DragSource, so adding and removing listeners here does not
        // touch other drag sources.
        dragSource = new DragSource();
    }
}
