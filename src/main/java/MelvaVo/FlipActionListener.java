/*
 * Handles flip actions for the owner frame's selected series view. FLIP-HORIZONTAL toggles the
 * selected image view's inverted display state, FLIP-VERTICAL calls its flipVertical, and any
 * other command does nothing. Each flip is followed by refreshImages on the series view so the
 * change appears.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.ActionEvent;

public final class FlipActionListener extends ViewerAction2 {
   private BaseViewerFrame owner;

   public FlipActionListener(BaseViewerFrame frame) {
      super();
      this.owner = frame;
   }

   @Override
 	public final void actionPerformed(ActionEvent evt) {
      if(evt.getActionCommand().equals("FLIP-HORIZONTAL")) {
         this.flipHorizontal();
      } else if(evt.getActionCommand().equals("FLIP-VERTICAL")) {
         this.flipVertical();
      }

   }

   public final void flipHorizontal() {
      ImageView view = this.owner.imageArea.getSelectedSeriesView().getSelectedView();
      view.getDisplayState().toggleInverted();
      this.owner.imageArea.getSelectedSeriesView().refreshImages();
   }

   public final void flipVertical() {
      ImageView view = this.owner.imageArea.getSelectedSeriesView().getSelectedView();
      view.getDisplayState().flipVertical();
      this.owner.imageArea.getSelectedSeriesView().refreshImages();
   }
}
