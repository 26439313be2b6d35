package MelvaVo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.PrintStream;

/**
 * Performs actions on a viewing area in response to high-level, external commands.
 */
public interface ViewerController {

   ViewTransform getCurrentModel();

   /**
    * Resets current view.
    */
   void resetView();

   /**
    * Enlarges the view of the stack.
    */
   void zoomIn();

   /**
    * Shrinks the view of the stack.
    */
   void zoomOut();

   /**
    * Goes to the next image in the stack.
    */
   void nextImage();

   /**
    * Goes to the previous image in the stack.
    */
   void previousImage();

   /**
    * Returns true if an image is displayed.
    */
   boolean isDisplayingImage();

   /**
    * Navigates up by a single slice.
    */
   void scrollUp();

   /**
    * Navigates down by a single slice.
    */
   void scrollDown();

   /**
    * Paints the overlays for the current images to offscreen buffer.
    *
    * @param g2d  - Graphics2D object from offscreen buffer
    * @param size - size of view
    */
   void paintOverlays(Graphics2D g2d, Dimension size);

   /**
    * Paint image text annotations to offscreen buffer.
    *
    * @param g2d  - Graphics2D object from offscreen buffer on which to paint
    * @param size - size of view
    */
   void paintAnnotations(Graphics2D g2d, Dimension size);

   /**
    * Writes viewing state to given stream for diagnostic purposes.
    */
   void dumpState(PrintStream stream, int indent);
}
