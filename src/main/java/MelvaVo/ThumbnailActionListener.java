/*
 * Routes thumbnail menu commands: the toggle goes to the ThumbnailViewToggle given at
 * construction, position commands and the dialog act on the window found from the event, and any
 * other command is ignored.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

// Handles events from the thumbnail menu
public final class ThumbnailActionListener extends ActionCallback {

  private ThumbnailViewToggle viewer;

  public ThumbnailActionListener(ThumbnailViewToggle viewer) {
    super();
    this.viewer = viewer;
  }

  public final void handleAction(ActionEvent e) {
    // This local shadows the field, so the toggle call below must use this.viewer to reach the
    // toggle object.
    ViewerWindow viewer = EventUtil.findWindow(e);
    String actionCommand = e.getActionCommand();
    if (actionCommand.equals("THUMBNAIL-VIEW-TOGGLE")) {
      this.viewer.toggle(viewer);
    } else if (actionCommand.equals("THUMBNAILVIEW-NORTH")) {
      viewer.setThumbnailPosition(ThumbnailSplitPane.POSITION_TOP);
    } else if (actionCommand.equals("THUMBNAILVIEW-SOUTH")) {
      viewer.setThumbnailPosition(ThumbnailSplitPane.POSITION_BOTTOM);
    } else if (actionCommand.equals("THUMBNAILVIEW-WEST")) {
      viewer.setThumbnailPosition(ThumbnailSplitPane.POSITION_LEFT);
    } else if (actionCommand.equals("THUMBNAILVIEW-EAST")) {
      viewer.setThumbnailPosition(ThumbnailSplitPane.POSITION_RIGHT);
    } else if (actionCommand.equals("THUMBNAIL-DIALOG")) {
      showThumbnailDialog(viewer);
    }
  }

  /**
   * Each call builds and shows a new dialog.
   */
  private static void showThumbnailDialog(ViewerWindow viewer) {
    ThumbnailDialog dialog = new ThumbnailDialog(viewer);
    dialog.show();
  }
}
