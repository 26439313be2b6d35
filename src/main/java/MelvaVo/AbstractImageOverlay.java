package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.EventObject;

/**
 * AbstractImageOverlay provides common implementation for a {@link SessionFrame} plugin which draws a localization line on images which intersect the viewed image.
 */
public abstract class AbstractImageOverlay extends SelectionTracker implements EventListener {

   private static final double TOLERANCE = 0.0001;

   public AnnotationRenderer overlay = new AnnotationRenderer();

   public abstract ViewportModel getCurrentImage();

   public AbstractImageOverlay(ImageView view) {
      super(view);
   }

   /**
    * Rejects a null image, and any image from another study or group or from the same dataset as
    * the viewed one. Both images must also have render layers.
    */
   public final boolean accepts(ViewportModel newImage) {
      if (newImage == null) {
         return false;
      }

      if (!isSameStudy(newImage) //
            || !isSameGroup(newImage)
            || getViewedImage().dataset == newImage.dataset) {
         return false;
      }

      if (getViewedImage().getRenderLayers() == null || newImage.getRenderLayers() == null) {
         return false;
      }

      return true;
   }

   public final void addListener(SessionFrame frame) {
      frame.addEventListener(ImageViewSelectedEvent.class, this);
      frame.addEventListener(ImageViewChangedEvent.class, this);
   }

   public final void removeListener(SessionFrame frame) {
      frame.removeEventListener(ImageViewSelectedEvent.class, this);
      frame.removeEventListener(ImageViewChangedEvent.class, this);
   }

   /**
    * Events are ignored while the presentation is disabled or when they come from another viewer.
    * A selection always recomputes against that viewer. A change recomputes against it only if it
    * shows the tracked state, or else refreshes only when this overlay's own view changed.
    */
   public void eventReceived(EventObject event) {
      if (!view.presentation.isEnabled()) {
         return;
      }

      ImageView viewer = (ImageView) event.getSource();
      if (!isSameViewer(viewer)) {
         return;
      }

      if (event instanceof ImageViewSelectedEvent) {
         refresh(viewer);
      } else if (event instanceof ImageViewChangedEvent) {
         if (viewer.getDisplayState() == selected) {
            refresh(viewer);
         } else if (viewer == view) {
            refresh();
         }
      }
   }

   public final void paint(Graphics2D g2, ImageViewTransform transform) {
      overlay.paint(g2, transform);
   }

   public final Rectangle getBounds(ImageViewTransform transform) {
      return overlay.getRegion(transform);
   }

   public final Rectangle getDirtyBounds(ImageViewTransform transform) {
      return overlay.getRegionBounds(transform);
   }

   /**
    * Visibility is whatever the renderer reports as ready, not whether a line exists.
    */
   public final boolean isVisible() {
      return overlay.isReady();
   }

   /**
    * Computes a BoundedLine that is used to intersect the images.
    */
   private void updateState() {
      ViewportModel currentImage = getCurrentImage();
      BoundedPlane myPlane = getViewedImage().getRenderLayers();
      if (currentImage == null || !currentImage.isImageAvailable() || myPlane == null) {
         overlay.line = null;
         overlay.text = null;
      } else {
         BoundedPlane newRenderLayers = currentImage.getRenderLayers();
         boolean clipped = false;
         BoundedLine line;
         // When the planes do not intersect but are coplanar within TOLERANCE, the edge
         // intersection is used instead and drawn dashed to mark it as clipped.
         if ((line = myPlane.intersect(newRenderLayers)) == null && isNear(myPlane, newRenderLayers)) {
            line = myPlane.intersectEdges(newRenderLayers);
            clipped = true;
         }
         // The line is given to the renderer in the viewed image's pixel coordinates.
         ImageViewTransform geometry = getViewedImage().geometry;
         // line can still be null here (no intersection and not coplanar). That hides the line
         // while the text is still set.
         overlay.line = line == null ? null : new ImageViewLine(geometry.toImageViewPoint(line.start), geometry.toImageViewPoint(line.end));
         overlay.dashed = clipped;
         // The label is one-based: stack position 0 shows "1".
         overlay.text = Integer.toString(currentImage.getStackPosition().value + 1);
      }
   }

   /**
    * Determines whether two BoundedPlanes are near to one another.
    * 
    * @param plane1
    *           the first bounded plane.
    * @param plane2
    *           the second bounded plane.
    * @return returns true if the planes are near to one another; otherwise, returns false.
    */
   private static boolean isNear(BoundedPlane plane1, BoundedPlane plane2) {
      return plane1.isCoplanarWith(plane2, TOLERANCE);
   }

   /**
    * Updates the state of the AbstractImageOverlay and triggers a redraw of the view.
    */
   public final void refresh() {
      updateState();
      view.refreshIfShowing();
   }

   // Recomputes the plane of intersection based on the ImageView argument
   public final void refresh(ImageView viewer) {
      // A null viewer does nothing, not even a repaint.
      if (viewer != null) {
         setCurrent(viewer.getDisplayState());
         updateState();
         view.refreshIfShowing();
      }
   }
}
