package MelvaVo;

import java.awt.event.ActionEvent;

/**
 * Forwards advanced layout action events to the layout menu as viewer events.
 */
public final class LayoutActionListener extends ActionCallback {

   private LayoutProtocolMenu layoutMenu;

   public LayoutActionListener(final LayoutProtocolMenu layoutMenu) {
      this.layoutMenu = layoutMenu;
   }

   public final void actionPerformed(final ActionEvent e) {
      final String command = e.getActionCommand();
      // Other commands are ignored; a null command would throw here.
      if (command.equals("ADVANCED-LAYOUT")) {
         layoutMenu.handleEvent(EventUtil.toViewerEvent(e));
      }
   }
}
