package GuiUtilities.Table;

import DataModels.DataModel;
import DataModels.ModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Works on its own copy of the given rows and fires table events for every change.
 */
public class MutableDataModelTableModel extends DataModelTableModel {

  public MutableDataModelTableModel(List dataModels,
                                    ModelProperty[] properties) {
    super(new ArrayList(dataModels), properties);
  }

  /**
   * inserts a row at the given location
   *
   * @param rowIndex The index of the new row
   * @param row      The row to insert.
   */
  public void insertRow(int rowIndex, DataModel row) {
    // Rows already present, by equals, are silently ignored, so no row appears twice through
    // insert or append.
    if (mRows.contains(row)) {
      return;
    }
    mRows.add(rowIndex, row);
    fireTableRowsInserted(rowIndex, rowIndex);
  }

  /**
   * removes a row
   *
   * @param rowIndex The row index to remove
   */
  public void deleteRow(int rowIndex) {
    mRows.remove(rowIndex);
    fireTableRowsDeleted(rowIndex, rowIndex);
  }

  /**
   * appends a row to the end of the table model
   *
   * @param dataBuilderAdapter the row to append
   */
  public void appendRow(DataModel dataBuilderAdapter) {
    insertRow(mRows.size(), dataBuilderAdapter);
  }

  /**
   * swaps two rows
   *
   * @param index1 row1 index
   * @param index2 row2 index
   */
  public void swapRows(int index1, int index2) {
    Object row1 = mRows.get(index1);
    Object row2 = mRows.get(index2);
    mRows.set(index1, row2);
    mRows.set(index2, row1);
    // The update event covers the whole range between the two indices, whichever order they are
    // given in.
    if (index1 < index2) {
      fireTableRowsUpdated(index1, index2);
    } else {
      fireTableRowsUpdated(index2, index1);
    }
  }

  /**
   * removes all rows
   */
  public void clear() {
    int numRows = mRows.size();
    // Returns early on an empty table because a delete range of 0 to -1 would be invalid.
    if (numRows == 0) {
      return;
    }
    mRows.clear();
    fireTableRowsDeleted(0, numRows - 1);
  }

  /**
   * adds a list of rows at the given index
   *
   * @param index        index
   * @param dataModels A List of rows to add.
   */
  public void addRows(int index, List dataModels) {
    // An empty list fires no event, since its insert range would be invalid; duplicates are
    // not checked here, unlike insertRow.
    if (dataModels.isEmpty()) {
      return;
    }
    mRows.addAll(index, dataModels);
    fireTableRowsInserted(index, index + dataModels.size() - 1);
  }

  /**
   * sets the value of a row (of course, the rows must be the same type for this to work)
   *
   * @param rowIdx Row index
   * @param row    The new row
   */
  public void setRow(int rowIdx, DataModel row) {
    // An update event is fired so views refresh the replaced row.
    mRows.set(rowIdx, (row));
    fireTableRowsUpdated(rowIdx, rowIdx);
  }
}
