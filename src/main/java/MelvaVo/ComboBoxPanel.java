/*
 * Wraps a FilterComboBox in a panel and passes item setting, selection and item listeners straight
 * through to it. loadFrom fills the items from the host's data source children first, then selects
 * the host's selected child.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JPanel;

public final class ComboBoxPanel extends JPanel {
   private FilterComboBox comboBox = new FilterComboBox();
   private static final int LINE_END_X = 20;

   public ComboBoxPanel() {
      super();
      // The 22-pixel horizontal gap leaves room on the left of the combo box for the connector
      // drawn in paintComponent.
      this.setLayout(new FlowLayout(FlowLayout.LEFT, 22, 0));
      this.add(this.comboBox);
   }

   // Draws a tree-style connector line to the left of the combo box.
   public final void paintComponent(Graphics graphics) {
      super.paintComponent(graphics);
      graphics.setColor(Color.GRAY);
      // The vertical line runs from the top to mid-height at x=10, then turns right to x=20. For a
      // 30-pixel-high panel, the corner is at y=15.
      graphics.drawLine(10, 0, 10, this.getHeight() / 2);
      graphics.drawLine(10, this.getHeight() / 2, LINE_END_X, this.getHeight() / 2);
   }

   public final void setItems(List items) {
      this.comboBox.setItems(items);
   }

   public final void setSelection(Object item) {
      this.comboBox.setSelectedItem(item);
   }

   public final SearchCriterion getSelection() {
      // The cast assumes every item in the box is a SearchCriterion. An empty selection comes back
      // as null.
      return (SearchCriterion)this.comboBox.getSelectedItem();
   }

   public final void addSelectionListener(ItemListener listener) {
      this.comboBox.addItemListener(listener);
   }

   private void removeSelectionListener(ItemListener listener) {
      this.comboBox.removeItemListener(listener);
   }

   public final void loadFrom(ComponentEditorHost host) {
      this.setItems(host.model.dataSource.getChildren());
      this.setSelection(host.model.selectedChild);
   }
}
