/*
 * Handles stack-mode actions: for the "FAST_STACK" or "STACK" commands it stores the mode on the
 * main controller, refreshes the toolbar and calls performWithRefresh, and other commands are
 * ignored. perform opens the tab for the stored mode, applies its window-level tools and clears
 * the busy state with that tool set's cursor.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

/**
 * Listens for a change to the type of image stacking.
 */
public final class StackModeListener extends ViewerAction
{

  public StackModeListener( BaseViewerFrame viewer ) {
    super( viewer );
  }

  public final void actionPerformed( ActionEvent event ) {
    String mode = event.getActionCommand();
    if ( mode.equals( "FAST_STACK" ) || mode.equals( "STACK" ) ) {
      viewer.mainController.setStackMode( event.getActionCommand() );
      viewer.toolbar.refresh();
      performWithRefresh();
    }
  }

  public final void perform() {
    String mode = viewer.mainController.stackMode;
    ToolSet toolSet = openTab( mode );
    toolSet.applyWindowLevelTools( viewer );
    setBusy( false, toolSet.getCursor(), mode );
  }

}
