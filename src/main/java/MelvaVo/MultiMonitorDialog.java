/*
 * Responds to the multi-monitor dialog command by opening an 850 by 500 utilities window and then
 * calling its getInfo; any other action command is ignored.
 */
package MelvaVo;

import GuiUtilities.Util.MultiMonitorUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

public final class MultiMonitorDialog extends ViewerAction2 {

  public void actionPerformed(ActionEvent event) {
    String action = event.getActionCommand();
    if (action.equals("MULTI-MONITOR-UTIL-DIALOG")) {
      showMultiMonitorUtilities();
    }
  }

  private static void showMultiMonitorUtilities() {
    MultiMonitorUtilities utilities = new MultiMonitorUtilities();
    utilities.setSize(new Dimension(850, 500));
    utilities.show();
    utilities.getInfo();
  }
}
