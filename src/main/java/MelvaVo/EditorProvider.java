package MelvaVo;

import javax.swing.table.TableCellEditor;

/**
 * <code>EditorProvider</code> provides a cell editor for a specific cell.
 */
public interface EditorProvider
{

  /**
   * Get the cell editor object to be used when the cell value is being edited.
   *
   * @return A <code>TableCellEditor</code> object
   */
  public TableCellEditor getCellEditor();

  /**
   * Check whether this described cell is currently editable.
   *
   * @return <code>true</code> if the cell is currently editable.
   */
  public boolean isEditable();
}
