package MelvaVo;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * The table cell editor.
 * 
 */
public final class FilterTableCellEditor extends AbstractCellEditor implements TableCellEditor {
   /**
    * The panel of combo boxes.
    */
   private ComboBoxPanel selector = new ComboBoxPanel();

   /**
    * The element referenced by the row we are in.
    */
   private ComponentEditorHost currentElement;

   /**
    * Construct the cell editor, and make the selector commit any change made on it, so that the focus does not fly off the
    * editor, killing the cell editing, without the state being persisted.
    */
   public FilterTableCellEditor() {
      selector.addSelectionListener(new ItemListener() {
         public void itemStateChanged(ItemEvent event) {
            // Only SELECTED events commit; the DESELECTED event fired when switching items would
            // otherwise write a stale value.
            if (event.getStateChange() == ItemEvent.SELECTED)
               commitEdit(FilterTableCellEditor.this);
         }
      });
   }

   /**
    * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
    */
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
         int column) {
      if (!(value instanceof ComponentEditorHost)) {
         // Although the message says FilterTableElement, the value must be a ComponentEditorHost.
         throw new IllegalArgumentException("Only accepts FilterTableElement, received " + value);
      }
      currentElement = (ComponentEditorHost)value;
      selector.setItems(currentElement.model.dataSource.getChildren());
      selector.setSelection(currentElement.model.selectedChild);
      return selector;
   }

   /**
    * Commit the editing to the model.
    * 
    * @return - true (editing can stop)
    */
   public boolean stopCellEditing() {
      // The selection is stored on the row's model before listeners are told editing stopped, so
      // they read the new value.
      saveValue();
      super.stopCellEditing();
      return true;
   }

   /**
    * If we are still editing, get the selected value from the selector and set it on the model.
    */
   private void saveValue() {
      // Null until the first edit has started; after that it keeps pointing at the last row
      // edited.
      if (currentElement != null) {
         currentElement.model.selectedChild = selector.getSelection();
      }
   }

   /**
    * @see javax.swing.CellEditor#getCellEditorValue()
    */
   public Object getCellEditorValue() {
      return selector.getSelection();
   }

   /**
    * Commit the editing.
    * 
    * @param editor - editor to commit
    */
   public static void commitEdit(FilterTableCellEditor editor) {
      editor.saveValue();
   }
}
