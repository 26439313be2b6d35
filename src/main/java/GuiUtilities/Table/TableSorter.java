package GuiUtilities.Table;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A TableModel that shows the rows of another TableModel sorted by one
 * column. View row i shows row modelIndex(i) of the wrapped model. Clicking a
 * column of the table header set with setTableHeader sorts by that column,
 * ascending first, then descending, then back to the model's order.
 */
public class TableSorter extends AbstractTableModel
{
  /** sorting status of a column sorted in descending order */
  public static final int DESCENDING = -1;
  /** sorting status of a column that is not sorted */
  public static final int NOT_SORTED = 0;
  /** sorting status of a column sorted in ascending order */
  public static final int ASCENDING = 1;

  private TableModel mTableModel;
  private JTableHeader mTableHeader;
  private final MouseAdapter mHeaderListener = new HeaderMouseListener();
  private final TableModelListener mModelListener = new ModelListener();

  /**
   * -1 means no column; it always comes with NOT_SORTED.
   */
  private int mSortColumn = -1;
  private int mSortStatus = NOT_SORTED;

  /** view row to model row; null while not sorted or after a change of the model */
  private int[] mViewToModel;

  public TableSorter(TableModel tableModel)
  {
    setTableModel(tableModel);
  }

  public TableModel getTableModel()
  {
    return mTableModel;
  }

  public void setTableModel(TableModel tableModel)
  {
    if (mTableModel != null)
    {
      // The old model's changes must no longer reach this sorter.
      mTableModel.removeTableModelListener(mModelListener);
    }
    mTableModel = tableModel;
    if (mTableModel != null)
    {
      mTableModel.addTableModelListener(mModelListener);
    }
    // A new model may lack the sorted column, so sorting starts over and the table rebuilds its
    // columns.
    mSortColumn = -1;
    mSortStatus = NOT_SORTED;
    mViewToModel = null;
    fireTableStructureChanged();
  }

  /**
   * Sorts on clicks of the given header's columns; the previous header is released.
   */
  public void setTableHeader(JTableHeader tableHeader)
  {
    if (mTableHeader != null)
    {
      mTableHeader.removeMouseListener(mHeaderListener);
      // Puts back the renderer that was wrapped, so the old header stops showing sort icons.
      TableCellRenderer renderer = mTableHeader.getDefaultRenderer();
      if (renderer instanceof SortableHeaderRenderer)
      {
        mTableHeader.setDefaultRenderer(((SortableHeaderRenderer) renderer).mRenderer);
      }
    }
    mTableHeader = tableHeader;
    if (mTableHeader != null)
    {
      mTableHeader.addMouseListener(mHeaderListener);
      mTableHeader.setDefaultRenderer(new SortableHeaderRenderer(mTableHeader.getDefaultRenderer()));
    }
  }

  public boolean isSorting()
  {
    return mSortStatus != NOT_SORTED;
  }

  /**
   * Returns ASCENDING, DESCENDING or NOT_SORTED for the given model column.
   */
  public int getSortingStatus(int column)
  {
    return column == mSortColumn ? mSortStatus : NOT_SORTED;
  }

  /**
   * Sorts the rows by the given model column: ASCENDING (1), DESCENDING (-1) or, with
   * NOT_SORTED (0), back in the order of the model.
   */
  public void setSortingStatus(int column, int status)
  {
    if (status == NOT_SORTED)
    {
      mSortColumn = -1;
      mSortStatus = NOT_SORTED;
    }
    else
    {
      mSortColumn = column;
      // Any positive status counts as ASCENDING and any negative one as DESCENDING, so 5 sorts
      // ascending.
      mSortStatus = status > 0 ? ASCENDING : DESCENDING;
    }
    // The order is rebuilt on its next use, not here.
    mViewToModel = null;
    fireTableDataChanged();
    if (mTableHeader != null)
    {
      mTableHeader.repaint();
    }
  }

  /**
   * Returns the row of the wrapped model shown at the given view row.
   */
  public int modelIndex(int viewIndex)
  {
    // viewIndex must lie in 0 to the row count minus one.
    return getViewToModel()[viewIndex];
  }

  private int[] getViewToModel()
  {
    if (mViewToModel == null)
    {
      int rowCount = mTableModel.getRowCount();
      // Boxed, because Arrays.sort takes a Comparator only for object arrays.
      Integer[] rows = new Integer[rowCount];
      for (int i = 0; i < rowCount; i++)
      {
        rows[i] = new Integer(i);
      }
      // A sort column the model no longer has leaves the model's order.
      if (isSorting() && mSortColumn < mTableModel.getColumnCount())
      {
        // Arrays.sort on objects is stable, which is what keeps equal rows in the model's order.
        Arrays.sort(rows, new RowComparator());
      }
      mViewToModel = new int[rowCount];
      for (int i = 0; i < rowCount; i++)
      {
        mViewToModel[i] = rows[i].intValue();
      }
    }
    return mViewToModel;
  }

  /**
   * Compares two model rows by the sort column. Nulls come first, strings are compared by the
   * collator of the locale, comparable values of one class by their natural order and other
   * values by their text. Equal rows keep the model's order.
   */
  private class RowComparator implements Comparator
  {
    /**
     * Uses the default locale; a new comparator, and thus collator, is made for each sort.
     */
    private final Collator mCollator = Collator.getInstance();

    public int compare(Object o1, Object o2)
    {
      int row1 = ((Integer) o1).intValue();
      int row2 = ((Integer) o2).intValue();
      int result = compareValues(mTableModel.getValueAt(row1, mSortColumn),
                                 mTableModel.getValueAt(row2, mSortColumn));
      // Negated, so nulls come last in descending order.
      return mSortStatus == DESCENDING ? -result : result;
    }

    private int compareValues(Object v1, Object v2)
    {
      if (v1 == null)
      {
        return v2 == null ? 0 : -1;
      }
      if (v2 == null)
      {
        return 1;
      }
      if (v1 instanceof String && v2 instanceof String)
      {
        return mCollator.compare(v1, v2);
      }
      // Values of different classes are compared as text: an Integer 10 and a Long 9 sort 10
      // first.
      if (v1 instanceof Comparable && v1.getClass() == v2.getClass())
      {
        return ((Comparable) v1).compareTo(v2);
      }
      return mCollator.compare(v1.toString(), v2.toString());
    }
  }

  public int getRowCount()
  {
    // Without a model the table is empty; the methods below need a model.
    return mTableModel == null ? 0 : mTableModel.getRowCount();
  }

  public int getColumnCount()
  {
    return mTableModel == null ? 0 : mTableModel.getColumnCount();
  }

  public String getColumnName(int column)
  {
    return mTableModel.getColumnName(column);
  }

  public Class getColumnClass(int column)
  {
    return mTableModel.getColumnClass(column);
  }

  public boolean isCellEditable(int row, int column)
  {
    // The row is a view row and is turned into a model row.
    return mTableModel.isCellEditable(modelIndex(row), column);
  }

  public Object getValueAt(int row, int column)
  {
    return mTableModel.getValueAt(modelIndex(row), column);
  }

  public void setValueAt(Object value, int row, int column)
  {
    mTableModel.setValueAt(value, modelIndex(row), column);
  }

  /**
   * Passes changes of the wrapped model on; any change of the rows may change their order.
   */
  private class ModelListener implements TableModelListener
  {
    public void tableChanged(TableModelEvent e)
    {
      // Any change may alter the row count or the order.
      mViewToModel = null;
      // A header-row event means the structure changed and the sorted column may be gone; it is
      // passed on unchanged.
      if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
      {
        mSortColumn = -1;
        mSortStatus = NOT_SORTED;
        fireTableChanged(e);
      }
      else
      {
        // The event's row numbers are model rows, not view rows, so the whole data is reported
        // changed.
        fireTableDataChanged();
      }
    }
  }

  /**
   * Cycles the clicked column through ascending, descending and not sorted.
   */
  private class HeaderMouseListener extends MouseAdapter
  {
    public void mouseClicked(MouseEvent e)
    {
      JTableHeader header = (JTableHeader) e.getSource();
      int viewColumn = header.columnAtPoint(e.getPoint());
      // The click was outside every column.
      if (viewColumn < 0)
      {
        return;
      }
      // The status is kept per model column, so it survives moving the column in the view.
      int column = header.getColumnModel().getColumn(viewColumn).getModelIndex();
      int status = getSortingStatus(column);
      int next = status == NOT_SORTED ? ASCENDING : status == ASCENDING ? DESCENDING : NOT_SORTED;
      setSortingStatus(column, next);
    }
  }

  /**
   * Shows the sort direction in the header of the sorted column.
   */
  private class SortableHeaderRenderer implements TableCellRenderer
  {
    private final TableCellRenderer mRenderer;

    SortableHeaderRenderer(TableCellRenderer renderer)
    {
      mRenderer = renderer;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column)
    {
      Component c = mRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // Only JLabel renderers get an icon; other components are returned unchanged.
      if (c instanceof JLabel && table != null)
      {
        JLabel label = (JLabel) c;
        // The column given is a view column.
        int status = getSortingStatus(table.convertColumnIndexToModel(column));
        label.setHorizontalTextPosition(JLabel.LEFT);
        // The icon is cleared for unsorted columns because the same label draws every column;
        // where the look and feel defines no icon, none shows.
        label.setIcon(status == ASCENDING ? UIManager.getIcon("Table.ascendingSortIcon")
                      : status == DESCENDING ? UIManager.getIcon("Table.descendingSortIcon") : null);
      }
      return c;
    }
  }
}
