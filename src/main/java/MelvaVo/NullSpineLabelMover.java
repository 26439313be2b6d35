/*
 * Point handler that does nothing. SpineLabel hands it to copies and to labels that are not
 * selected, so moving them triggers no follow-up.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.geom.Point2D;

public final class NullSpineLabelMover implements ImagePointHandler {

   NullSpineLabelMover() {
   }

   public final void handlePoint(SpineLabel layer, ImageView view, Point2D viewCenter) {
      // Do nothing
   }

}
