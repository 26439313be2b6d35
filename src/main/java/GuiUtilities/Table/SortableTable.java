package GuiUtilities.Table;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A JTable whose model is always a TableSorter: the model given is wrapped
 * in one, and clicking a column header sorts the rows by that column.
 */
public class SortableTable extends JTable
{
  public SortableTable(TableModel model)
  {
    // JTable's constructor calls setModel, so the given model is wrapped as well; the header is
    // set only afterwards, through setTableHeader.
    super(model);
  }

  /**
   * Shows the given model through a TableSorter; a TableSorter is used as it is.
   */
  public void setModel(TableModel model)
  {
    TableSorter sorter = model instanceof TableSorter ? (TableSorter) model : new TableSorter(model);
    if (getModel() instanceof TableSorter && getModel() != sorter)
    {
      // The old sorter no longer hears the header's clicks.
      getSorter().setTableHeader(null);
    }
    super.setModel(sorter);
    // The header is null during construction or once it has been removed.
    if (getTableHeader() != null)
    {
      sorter.setTableHeader(getTableHeader());
    }
  }

  public void setTableHeader(JTableHeader tableHeader)
  {
    super.setTableHeader(tableHeader);
    if (getModel() instanceof TableSorter)
    {
      getSorter().setTableHeader(tableHeader);
    }
  }

  private TableSorter getSorter()
  {
    return (TableSorter) getModel();
  }

  /**
   * Returns the rows of the wrapped model that the selected rows show.
   */
  public int[] getSelectedUnderlyingModelRows()
  {
    // The selected rows are view rows; each is turned into a model row in place.
    int[] rows = getSelectedRows();
    TableSorter sorter = getSorter();
    for (int i = 0; i < rows.length; i++)
    {
      // A sorted view row 0 may show model row 5.
      rows[i] = sorter.modelIndex(rows[i]);
    }
    return rows;
  }
}
