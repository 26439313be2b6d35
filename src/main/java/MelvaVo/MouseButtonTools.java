/*
 * Routes mouse input from image views to one tool per mouse button. A left press first looks among
 * the view's drawables for a handle within 8 screen pixels, converted to image distance. If one is
 * found, later left drags move that handle, clamped inside the view, and the left tool is not
 * called. Otherwise the button's MouseTool gets the press or drag, and the cell is selected and
 * the grid's cursor set. The pending hit, set on each press and read on each drag, is the only
 * state shared between calls; the static helpers reach the grid and frame through the view's
 * presentation.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;

public abstract class MouseButtonTools {
   /**
    * Button numbers follow AWT's MouseEvent constants; getAction returns null for any other
    * number.
    */
   public static final int LEFT_BUTTON   = MouseEvent.BUTTON1;
   public static final int MIDDLE_BUTTON = MouseEvent.BUTTON2;
   public static final int RIGHT_BUTTON  = MouseEvent.BUTTON3;

   /** A tool handle found under the mouse, together with the tool it belongs to. */
   private static final class HitResult {
      public final ToolInputHandler tool;
      public final HandleType handle;

      HitResult(final ToolInputHandler tool, HandleType handle) {
         this.tool   = tool;
         this.handle = handle;
      }
   }

   public MouseTool leftAction   = null;
   public MouseTool middleAction = null;
   public MouseTool rightAction  = null;
   public MouseTool wheelAction  = null;

   /**
    * Written on every press, so it is null after any non-left press or any press that misses a
    * handle.
    */
   private HitResult pendingHit = null;

   public void onPress(ImageView imageView, int button, Point2D imagePt) {
      SeriesView series = imageView.presentation;
      ViewingArea grid = series.parentPanel;
      grid.resumeSeries();

      // Only the left button can grab a handle; the other buttons always go straight to their
      // tool.
      this.pendingHit = (button == LEFT_BUTTON) ?
                        findHitAt(imageView, imagePt) : null;

      // A grabbed handle takes over the gesture: the button's tool is not pressed and the selected
      // cell is not changed.
      if (this.pendingHit != null)
         return;

      MouseTool action = getAction(button);
      if (action == null)
         return;

      updateSelection(imageView);
      setViewCursor(imageView, action.getCursor());
      action.onMousePressed(imageView, imagePt);
   }

   public final void onPopupTrigger(ImageView imageView, int button, Point2D imagePt) {
      if (button != RIGHT_BUTTON)
         return;
      showPopupMenu(imageView, imagePt);
   }

   public void onExit(ImageView imageView, int button, Point2D imagePt) {
      // A button with no action assigned skips the deactivation.
      MouseTool action = getAction(button);
      if (action != null)
         action.onDeactivated(imageView);
      ViewingArea grid = imageView.presentation.parentPanel;
      grid.pauseSeries();
      grid.resumeSeries();
      grid.updateSeriesViews();
      setViewCursor(imageView, getCursor());
   }

   public void onHover(ImageView imageView, int button, Point2D imagePt) {
   }

   public void onMove(ImageView imageView, int button, Point2D imagePt) {
      moveCursor(imageView, imagePt);
      MouseTool action = getAction(button);
      // Handles are searched whatever the button, and a handle's own cursor wins over the tool's
      // cursor.
      HitResult hr = findHitAt(imageView, imagePt);
      Cursor ps;
      if (hr != null) {
         ImageViewTransform mapper = imageView.getDisplayState().geometry;
         ps = hr.tool.getCursor(hr.handle, mapper.toImageCoordinate(imagePt), mapper);
      } else {
         // Without a handle or a tool for this button, the cursor is left as it was.
         if (action == null)
            return;
         ps = action.getCursor();
      }
      setViewCursor(imageView, ps);
   }

   public static void moveCursor(final ImageView imageView, final Point2D e) {
      PixelValueDisplay.showPixelValue(imageView, e);
   }

   public void onDrag(ImageView imageView, int button, Point2D imagePt, Point2D screenPt) {
      if (pendingHit != null && button == LEFT_BUTTON) {
         ImageViewTransform mapper = getProjection(imageView);
         // The handle is moved to the clamped point, so it cannot be dragged closer than 10 pixels
         // to the view's painted edge.
         Coordinate4D  target = mapper.toImageCoordinate(clampToBounds(imageView, imagePt));
         pendingHit.tool.clickAt(target);
         // The cursor is chosen from the unclamped point.
         Cursor ps = pendingHit.tool.getCursor(pendingHit.handle, mapper.toImageCoordinate(imagePt), mapper);
         setViewCursor(imageView, ps);

         return;
      }
      MouseTool action = getAction(button);

      if (action == null)
         return;

      action.onMouseDragged(imageView, imagePt, screenPt);
      refreshView(imageView);
      // The pixel value readout is shown on move but hidden while a tool drags.
      PixelValueDisplay.hidePixelValue(imageView);
   }

   public final void onMouseWheel(MouseWheelEvent ev) {
      if (wheelAction == null)
         return;
      // The wheel event gives no view of its own, so the ImageView is looked up from the event;
      // without one it is ignored.
      ImageView imageView = (ImageView)EventUtil.findComponent(ev, ImageView.class);

      if (imageView == null)
         return;

      wheelAction.onMouseWheel(imageView, ev);
      refreshView(imageView);
   }

   public static void forwardMousePressed(ImageView imageView, MouseEvent evt) {
      SeriesView mainPanel = imageView.presentation;
      ViewingArea grid = mainPanel.parentPanel;
      BaseViewerFrame viewer = grid.context;

      viewer.mainController.patientLoader.handleMousePress(imageView, evt);
   }

   public static void forwardMouseReleased(ImageView imageView, MouseEvent evt) {
      SeriesView series = imageView.presentation;
      ViewingArea grid = series.parentPanel;
      BaseViewerFrame viewer = grid.context;

      viewer.mainController.patientLoader.clearPendingView(imageView);
   }

   /**
    * Requires leftAction to be set; it is read with no null check.
    */
   public final Cursor getCursor() { return leftAction.getCursor(); }

   public static void refreshView(ImageView imageView) {
      ViewingArea grid = imageView.presentation.parentPanel;
      if (grid == null)
         return;
      grid.refreshOwnerSelection();
   }

   public static void updateSelection(ImageView imageView) {
      SeriesView mainPanel = imageView.presentation;
      mainPanel.parentPanel.selectCell(mainPanel.selectedIndexHint, imageView.getFrameIndex());
   }

   public static void setViewCursor(ImageView imageView, Cursor ps) {
      ViewingArea grid = imageView.presentation.parentPanel;
      grid.setCursor(ps);
   }

   public void showPopupMenu(ImageView imageView, Point2D imagePt) {
      ((ViewerWindow) imageView.presentation.parentPanel.context).contextPopupMenu.show(imageView, (int)imagePt.getX(), (int)imagePt.getY());
   }

   public final MouseTool getLeftAction() { return leftAction; }
   public final MouseTool getMiddleAction() { return middleAction; }
   public final MouseTool getRightAction() { return rightAction; }

   /**
    * Button numbers other than the three constants, such as extra buttons, give null, and callers
    * then ignore the event.
    */
   public final MouseTool getAction(int button) {
      switch (button) {
      case LEFT_BUTTON:
         return leftAction;
      case MIDDLE_BUTTON:
         return middleAction;
      case RIGHT_BUTTON:
         return rightAction;
      default:
         return null;
      }
   }

   /**
    * Returns the first drawable, in list order, that reports a handle within tolerance; the
    * tolerance is in image units.
    */
   private static HitResult findHit(List actions, Coordinate4D pt, double tolerance) {
      for (Iterator i = actions.iterator(); i.hasNext(); ) {
         Object item = i.next();
         // Markers that only draw (reference lines, the 3-D cursor) have no handles.
         if (!(item instanceof ToolInputHandler))
            continue;
         ToolInputHandler action = (ToolInputHandler) item;
         HandleType hit = action.findHandle(pt, tolerance);
         if (hit != null)
            return new HitResult(action, hit);
      }
      return null;
   }

   private static HitResult findHitAt(ImageView imageView, Point2D imagePt) {
      ImageViewTransform mapper = getProjection(imageView);

      // The 8-pixel grab radius is measured on screen and converted, so it stays the same size at
      // any zoom.
      return findHit(imageView.getDrawables(), mapper.toImageCoordinate(imagePt),
               modelDistance(8, mapper));
   }

   public static ImageViewTransform getProjection(ImageView imageView) {
      return imageView.getDisplayState().geometry;
   }

   /** Converts a horizontal screen distance into a distance in image coordinates. */
   public static double modelDistance(double n, ImageViewTransform mapper) {
      Point2D.Double p1 = new Point2D.Double(0.0, 0.0);
      Point2D.Double p2 = new Point2D.Double(n, 0.0);
      Coordinate4D  c1 = mapper.toImageCoordinate(p1);
      Coordinate4D  c2 = mapper.toImageCoordinate(p2);
      c2.subtractInPlace(c1);
      return c2.length();
   }

   /** Keeps the point at least 10 pixels inside the painted area of the view. */
   public static Point2D.Double clampToBounds(ImageView imageView, Point2D imagePt) {
      double border = 10.0;
      Insets insets = imageView.getPaintInsets();
      Dimension size = imageView.getSize();
      double maxX   = size.width - border - insets.right;
      double maxY   = size.height - border - insets.bottom;
      double minX   = border + insets.left;
      double minY   = border + insets.top;
      double x      = imagePt.getX();
      double y      = imagePt.getY();

      return new Point2D.Double(Math.min(maxX, Math.max(minX, x)),
                                Math.min(maxY, Math.max(minY, y)));
   }
}
