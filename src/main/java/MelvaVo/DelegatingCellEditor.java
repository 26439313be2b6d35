/*
 * Table cell editor that forwards every call unchanged to the editor given at construction,
 * including listener registration, so listeners attach to that editor. Subclasses can override
 * single methods to change one behaviour while the rest still reach the wrapped editor.
 */
package MelvaVo;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

public class DelegatingCellEditor
  implements TableCellEditor {
   /**
    * Fixed at construction and used by every method.
    */
   private final TableCellEditor delegate;

   public DelegatingCellEditor( TableCellEditor aDelegate ) {
      delegate = aDelegate;
   }

   public void cancelCellEditing() {
      delegate.cancelCellEditing();
   }

   public boolean stopCellEditing() {
      return delegate.stopCellEditing();
   }

   public Object getCellEditorValue() {
      return delegate.getCellEditorValue();
   }

   public boolean isCellEditable( EventObject anEvent ) {
      return delegate.isCellEditable( anEvent );
   }

   public boolean shouldSelectCell( EventObject anEvent ) {
      return delegate.shouldSelectCell( anEvent );
   }

   public void addCellEditorListener( CellEditorListener l ) {
      delegate.addCellEditorListener( l );
   }

   public void removeCellEditorListener( CellEditorListener l ) {
      delegate.removeCellEditorListener( l );
   }

   public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {
      return delegate.getTableCellEditorComponent( table, value, isSelected, row, column );
   }
}
