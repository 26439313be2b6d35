/*
 * Passes every tab change of the given JTabbedPane to WorkspaceFrame.onTabSelected, together with
 * the owning frame and the newly selected component.
 */
package MelvaVo;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class TabSelectionListener implements ChangeListener {
   private final JTabbedPane tabbedPane;
   private final WorkspaceFrame outer;

   public TabSelectionListener(WorkspaceFrame application, JTabbedPane pane) {
      outer = application;
      tabbedPane = pane;
   }

   public void stateChanged(ChangeEvent e) {
      // Swing returns null here when no tab is selected, and that null is passed on unchanged.
      Component selectedComponent = tabbedPane.getSelectedComponent();
      WorkspaceFrame.onTabSelected(outer, selectedComponent);
   }
}
