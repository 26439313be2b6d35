package GuiUtilities.Table;

import DataModels.DataModel;
import DataModels.ModelProperty;

import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Table model whose rows are DataModel objects and whose columns are the given properties; a cell
 * is the row's value for the column property.
 */
public class DataModelTableModel extends AbstractTableModel {

  /**
   * Rows are not copied here, so changes made by the caller to this list show up in the table
   * without any event being fired.
   */
  protected List mRows;
  private ModelProperty[] mColumns;

  public DataModelTableModel(List rows, ModelProperty[] properties) {
    mRows = rows;
    mColumns = properties;
  }

  /**
   * @return number of columns in property table
   */
  public int getColumnCount() {
    return mColumns.length;
  }

  /**
   * @return number of rows in property table
   */
  public int getRowCount() {
    return mRows.size();
  }

  /**
   * @param column index of column
   *
   * @return name for that column
   */
  public String getColumnName(int column) {
    return mColumns[column].getDescription();
  }

  /**
   * @param i The column index
   *
   * @return value class of the column's property
   */
  public Class getColumnClass(int i) {
    return mColumns[i].getValueClass();
  }

  /**
   * @param rowIndex The row index
   * @param colIndex The column index
   *
   * @return the value of the column's property for the given row
   */
  public Object getValueAt(int rowIndex, int colIndex) {
    return getRow(rowIndex).getProperty(mColumns[colIndex]);
  }


  public DataModel getRow(int rowIndex) {
    return (DataModel) mRows.get(rowIndex);
  }

  public List getAllRows() {
    // Read-only view of the live row list, not a snapshot; it reflects later changes to the model.
    return Collections.unmodifiableList(mRows);
  }

  public int indexOf(DataModel dataBuilderAdapter) {
    return mRows.indexOf(dataBuilderAdapter);
  }


  /**
   * maintains the currently selected data in the table.
   *
   * @param table           the table to select the data row in
   * @param originalDataRow the original data row
   * @param currentRows     the rows currently in the table model
   * @param sorter          table sorter
   */
  public static void selectData(JTable table, List originalDataRow,
                                List currentRows, TableSorter sorter) {
    int[] entityIndices = new int[currentRows.size()];
    for (int i = 0; i < entityIndices.length; i++) {
      // Builds the inverse of the sorter mapping: entityIndices[model index] is the view index, so
      // a model row can be selected at its sorted position.
      entityIndices[sorter.modelIndex(i)] = i;
    }

    table.clearSelection();
    for (int i = 0; i < originalDataRow.size(); i++) {
      // Rows are matched with equals; selected rows no longer present are skipped.
      int index = currentRows.indexOf(originalDataRow.get(i));
      if (index != -1) {
        table.addRowSelectionInterval(entityIndices[index], entityIndices[index]);
      }
    }
  }
}
