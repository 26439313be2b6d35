/*
 * Reloads the table after its attribute map changes: row listeners are rebuilt first, then all
 * data is refreshed and row 0 selected.
 */
package MelvaVo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class ModelChangeListener implements PropertyChangeListener {
  private final AttributeTableModel model;

  ModelChangeListener(AttributeTableModel model) {
    this.model = model;
  }
  
  public void propertyChange(PropertyChangeEvent evt) {
    model.rebuildRowListeners();
    model.fireTableDataChanged();
    model.table.getSelectionModel().setSelectionInterval(0, 0);
  }
}
