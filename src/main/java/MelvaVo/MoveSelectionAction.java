/*
 * Button action that asks the panel's attribute model to move the selected valid value up or down.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class MoveSelectionAction extends AbstractAction {
  private final boolean up;
  private final AttributeValuePanel panel;
  
  public MoveSelectionAction(AttributeValuePanel panel, boolean up) {
    super(up ? "Up" : "Down");
    this.panel = panel;
    this.up = up;
  }
  
  public void actionPerformed(ActionEvent e) {
    panel.model.moveSelection(up);
  }
}
