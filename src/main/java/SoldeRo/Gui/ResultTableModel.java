package SoldeRo.Gui;

import SoldeRo.Data.BasicData;
import SoldeRo.Data.DataComparator;

import com.syrobex.table.lib.TableColumnProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * ResultTableModel is the data model that represents the tabled data in
 * search result tables. In addition to providing access to the actual
 * data, it implements column sorting supporting both ascending and descending
 * sorting order on up to three column fields.
 *
 */
abstract class ResultTableModel extends DefaultTableModel {
  /**
   * Row objects, in display order. The list is shared with the caller, not copied, and is
   * reordered and cleared in place, so the caller sees every sort and clear.
   */
  protected List mData;
  private List mColumnKeys;
  private List mColumnNames;
  private List mColumnWidths;
  protected String mPrimarySortColumn;
  protected String mSecondarySortColumn;
  protected String mTertiarySortColumn;
  /**
   * Each sort level pairs a column key with its direction. Only the primary key is changed by
   * header clicks; the other two take the older keys as they shift down.
   */
  protected boolean mPrimarySortAscending = false;
  protected boolean mSecondarySortAscending = false;
  protected boolean mTertiarySortAscending = false;

  /**
   * The column lists are filled in the map's iteration order, so column indices follow that order.
   * The map needs a stable ordering for the header layout to be predictable.
   */
  public ResultTableModel(List data, Map columns) {
    // The base class gets sizes only. Cell values are served from mData through getValueAt, never
    // from the base class's own vectors.
    super(data.size(), columns.size());
    mData = data;
    mColumnKeys = new ArrayList();
    mColumnNames = new ArrayList();
    mColumnWidths = new ArrayList();
    for (Iterator columnIt = columns.keySet().iterator(); columnIt.hasNext(); ) {
      Object column = columnIt.next();
      TableColumnProperties p = (TableColumnProperties)columns.get(column);
      mColumnKeys.add(p.getFieldName());
      mColumnNames.add(p.getKey());
      mColumnWidths.add(new Integer(p.getColumnWidth()));
    }
  }

  /**
   * Subclasses must set at least mPrimarySortColumn here. reSort calls this only while no primary
   * column is set, and would build its comparator with a null key otherwise.
   */
  protected abstract void setInitialSortingOrder();

  //----------------------------------------------------------------------
  // The table model is read-only.
  //----------------------------------------------------------------------
  public boolean isCellEditable(int row, int col) {
    return false;
  }

  public Object getValueAt(int row, int column) {
    String key = getColumnKey(column);
    // The row index is read straight from mData, so it is only valid against the current sort
    // order. Every sort changes which object sits at which row.
    BasicData rowData = (BasicData)mData.get(row);
    return rowData.getValue(key);
  }

  public String getColumnName(int column) {
    return (String)mColumnNames.get(column);
  }

  public String getColumnKey(int column) {
    return (String)mColumnKeys.get(column);
  }

  //----------------------------------------------------------------------
  // Returns the width in pixels that the specified column should ideally
  // be displayed.
  //----------------------------------------------------------------------
  public int getColumnWidth(int column) {
    return ((Integer)mColumnWidths.get(column)).intValue();
  }


  public int getRowCount() {
    // The base constructor may call getRowCount before mData is assigned, so a null list counts as
    // zero rows.
    if (mData == null)
      return 0;
    else
      return mData.size();
  }

  public void clearData() {
    mData.clear();
  }

  /**
   * This keeps the user's chosen sort order and only falls back to the subclass default when no
   * column was ever chosen.
   */
  protected void reSort() {
    if (mPrimarySortColumn == null) {
      setInitialSortingOrder();
    }

    // The rows go through a TreeSet, so any rows the comparator ranks equal on all three keys
    // collapse into one, and only one of them stays in mData.
    Set sortedData = new TreeSet(
      new DataComparator(mPrimarySortColumn, mPrimarySortAscending,
                         mSecondarySortColumn, mSecondarySortAscending,
                         mTertiarySortColumn, mTertiarySortAscending));
    sortedData.addAll(mData);
    mData.clear();
    mData.addAll(sortedData);
  }

  //----------------------------------------------------------------------
  // Resorts the data based on the given column.
  //----------------------------------------------------------------------
  public void sortByColumn(int columnIndex) {
    // The sort keys are updated before the set is built, so the comparator already sees the
    // clicked column as primary.
    String columnKey = getColumnKey(columnIndex);
    updateSortingOrder(columnKey);

    Set sortedData = new TreeSet(
      new DataComparator(mPrimarySortColumn, mPrimarySortAscending,
                         mSecondarySortColumn, mSecondarySortAscending,
                         mTertiarySortColumn, mTertiarySortAscending));
    sortedData.addAll(mData);
    mData.clear();
    mData.addAll(sortedData);
  }

  //----------------------------------------------------------------------
  // Returns the data of the given rows.
  //----------------------------------------------------------------------
  public List getSelectedRows(int[] rowIndices) {
    List selectedRows = new ArrayList();
    for (int i = 0; i < rowIndices.length; i++) {
      // The indices must be model rows in the current sort order. Any index outside mData makes
      // the list lookup throw.
      selectedRows.add(mData.get(rowIndices[i]));
    }
    return selectedRows;
  }
  
  //----------------------------------------------------------------------
  // Returns the indices of the BasicData objects from the model, or -1
  // for those were there is no matching index.
  //----------------------------------------------------------------------
  public int[] getRowIndices(List basicDatas) {
    int[] result = new int[basicDatas.size()];
    int i = 0;
    for (Iterator basicDataIt = basicDatas.iterator(); basicDataIt.hasNext(); ) {
      Object current = basicDataIt.next();
      // indexOf matches by equals, and gives -1 for a row not in the model, for example one
      // dropped by a later sort or update.
      result[i++] = mData.indexOf(current);
    }
    return result;
  }

  //----------------------------------------------------------------------
  // Store the given column key as the first sort parameter, and
  // shift any previous sort parameters over one.  If the clicked
  // column is the same as the first sort parameter, change its
  // sorting order.   Otherwise, set the new order to ascending.
  //----------------------------------------------------------------------
  private void updateSortingOrder(String columnKey) {
    // case where first sort parameter is not yet set
    if (mPrimarySortColumn == null) {
      mPrimarySortColumn = columnKey;
      mPrimarySortAscending = true;
    }

    // same column: change sorting order
    else if (columnKey.equals(mPrimarySortColumn)) {
      mPrimarySortAscending = !mPrimarySortAscending;
    }

    // different column: shift sort parameters over one
    else {
      // Shifting means the old tertiary key is dropped. For example, clicking A, then B, then C,
      // then D leaves the order D, C, B.
      mTertiarySortColumn = mSecondarySortColumn;
      mSecondarySortColumn = mPrimarySortColumn;
      mTertiarySortAscending = mSecondarySortAscending;
      mSecondarySortAscending = mPrimarySortAscending;

      // A newly clicked column always starts ascending. Only a repeat click on the current primary
      // column flips it.
      mPrimarySortColumn = columnKey;
      mPrimarySortAscending = true;
    }
  }

  public boolean isPrimarySortAscending() {
    return mPrimarySortAscending;
  }

  public int getPrimarySortColumnIndex() {
   // This gives -1 when no primary column is set or when its key is not among the current columns.
   return mColumnKeys.indexOf(mPrimarySortColumn);
  }

  //----------------------------------------------------------------------
  // Updates all of the cells in the given column in the table model.
  //----------------------------------------------------------------------
  public void fireTableColumnUpdated(int columnIndex) {
    for (int row = 0; row < getRowCount(); row++) {
      fireTableCellUpdated(row, columnIndex);
    }
  }

  //----------------------------------------------------------------------
  // Returns the index into the model's column headers, for the column
  // whose key matches the giving column key.
  //----------------------------------------------------------------------
  public int getColumnIndexByKey(String columnKey) {
    return mColumnKeys.indexOf(columnKey);
  }

  //----------------------------------------------------------------------
  // Replaces existing data and columns with the specified ones, and resorts
  // the data based on existing user-selected columns.
  //----------------------------------------------------------------------
  public void updateData(List newData, Map newColumns) {
    // The data and column lists are refilled in place rather than replaced, so existing references
    // to mData stay valid.
    mData.clear();
    mData.addAll(newData);

    mColumnKeys.clear();
    mColumnNames.clear();
    mColumnWidths.clear();
    for (Iterator columnIt = newColumns.keySet().iterator(); columnIt.hasNext(); ) {
      Object column = columnIt.next();
      TableColumnProperties p = (TableColumnProperties)newColumns.get(column);
      mColumnKeys.add(p.getFieldName());
      mColumnNames.add(p.getKey());
      mColumnWidths.add(new Integer(p.getColumnWidth()));
    }

    // The sort runs after the new columns are in place, so sort keys carried over from the old
    // columns still apply if the new rows hold values for them.
    reSort();
  }

  //----------------------------------------------------------------------
  // Selects the specified table rows in the target list selection model.
  //----------------------------------------------------------------------
  public void selectData(ListSelectionModel listSelectionModel, List basicDatas) {
    // Selection is rebuilt from scratch. Rows not found in the model are skipped, so the selection
    // may end up smaller than the list given.
    listSelectionModel.clearSelection();

    int[] indicesToSelect = getRowIndices(basicDatas);
    for (int i = 0; i < indicesToSelect.length; i++) {
      if (indicesToSelect[i] != -1) {
        listSelectionModel.addSelectionInterval(indicesToSelect[i], indicesToSelect[i]);
      }
    }
  }
}
