/*
 * Fires a cell update for column 1 of one fixed row when its attribute's DefaultValue changes.
 */
package MelvaVo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class RowValueListener implements PropertyChangeListener {
  private final int index;
  private final AttributeTableModel model;

  RowValueListener(AttributeTableModel model, int index) {
    this.model = model;
    this.index = index;
  }
  
  public void propertyChange(PropertyChangeEvent evt) {
    model.fireTableCellUpdated(index, 1);
  }
}
