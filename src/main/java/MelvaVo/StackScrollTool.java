/*
 * Scrolls through an image view's stack with vertical drags and wheel turns. A press records the
 * current stack index and the pointer's y position. In fast-stack mode, a drag then jumps to the
 * start index plus the distance dragged, counted in 10-pixel steps. Otherwise the view moves one
 * image each time the drag covers a full step. Fast-stack mode applies whenever the context is not
 * a ViewerWindow, or when its controller's stack mode is "FAST_STACK", and it also chooses the
 * cursor and icon.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public final class StackScrollTool extends MouseTool
{
   public static final double PIXELS_PER_STEP = 10d;
   private BaseViewerFrame toolContext;
   private int startIndex;
   private double lastY;

   public StackScrollTool(BaseViewerFrame toolContext)
   {
      this.toolContext = toolContext;
   }

   public final void onMousePressed(ImageView view, Point2D point)
   {
      // startIndex and lastY are the reference points that every later drag measures from.
      startIndex = view.getStackPosition().value;
      lastY = point.getY();
      if (view.hasSouthPanel())
      {
         view.southPanel.activate();
      }
   }

   public final void onDeactivated(ImageView view)
   {
      if (view.southPanel != null)
      {
         view.southPanel.deactivate();
      }
   }

   public final void onMouseDragged(ImageView view, Point2D point, Point2D origin)
   {
      // For example, dragging from y 100 to y 135 gives delta 3.5, so fast mode scrolls to
      // startIndex + 3; the cast truncates toward zero, so -3.5 gives -3.
      final double delta = (point.getY() - lastY) / PIXELS_PER_STEP;
      if (isFastStack())
      {
         ImageNavigator.scrollToIndex(view, startIndex + (int) delta);
      }
      else if (Math.abs(delta) >= 1)
      {
    	  boolean isForwards = delta > 0;
         if (ImageNavigator.stepView(view, isForwards, true))
         {
            // lastY moves only when a step succeeds, so a refused step leaves the distance to keep
            // accumulating.
            lastY = point.getY();
         }
      }

      final int index = view.getStackPosition().value;
      // At either end of the stack, while still dragging outward, both references are reset, so
      // reversing direction responds at once instead of first undoing the overshoot.
      if ( (index <= 0 && delta < 0) ||
         ( (index >= view.getDataset().getImageTotal() - 1 && delta > 0)))
      {
         startIndex = index;
         lastY = point.getY();
      }
   }

   public final void onMouseWheel(ImageView view, MouseWheelEvent event)
   {
      // Wheel turns that arrive before the view has repainted are dropped.
      if (view.repaintPending)
      {
         return;
      }

      // Negative rotation moves to the previous image; zero or positive rotation moves to the
      // next.
      if (event.getWheelRotation() < 0)
      {
         ImageNavigator.previousImage(view.presentation);
      }
      else
      {
         ImageNavigator.nextImage(view.presentation);
      }
   }

   private boolean isFastStack()
   {
      if (! (toolContext instanceof ViewerWindow))
      {
         return true;
      }
      return "FAST_STACK".equals( ( (ViewerWindow) toolContext).mainController.stackMode);
   }

   public final Cursor getCursor()
   {
      if (isFastStack())
      {
         return MouseCursors.fastStackCursor;
      }
      return MouseCursors.stackCursor;
   }

   public final ImageIcon getIcon()
   {
      if (isFastStack())
      {
         return IconLoader.loadScaledIcon("fast-stack.png", 18, 18);
      }
      return IconLoader.loadScaledIcon("stack.png", 18, 18);
   }
}
