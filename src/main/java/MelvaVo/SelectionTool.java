/*
 * Mouse tool that moves the image selection to the pointer on a press and on every drag step. Both
 * events go through selectAt, which converts the screen point to image coordinates and hands a new
 * view state for the current frame to the parent panel.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public final class SelectionTool extends MouseTool {
   public final void onMousePressed(ImageView view, Point2D pt) {
      selectAt(view, pt);
   }

   public final void onMouseDragged(ImageView view, Point2D pt, Point2D delta) {
      selectAt(view, pt);
   }

   private static void selectAt(ImageView view, Point2D pt) {
      FrameController context = view.presentation.parentPanel.context.mainController;
      // Does nothing while the main controller has the cursor disabled.
      if (!context.isCursorEnabled()) return;
      ViewportModel viewport = view.getDisplayState();
      ImageSlice bounds = viewport.getImageBounds();
      Coordinate4D imageCoords = viewport.geometry.toImageCoordinate(pt);
      ViewState sopRef = new ViewState(bounds.getFrame(), imageCoords);

      view.presentation.parentPanel.applyImageState(view, sopRef);
   }

   public final Cursor getCursor() {
      return new Cursor(Cursor.DEFAULT_CURSOR);
   }

   public final ImageIcon getIcon() {
      return IconLoader.loadIcon("select.png", 18, 18);
   }
}
