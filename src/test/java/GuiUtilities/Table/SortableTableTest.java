package GuiUtilities.Table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class SortableTableTest
{
  private static DefaultTableModel model()
  {
    return new DefaultTableModel(new Object[][] {
      { "carol", new Integer(30) }, { "Alice", new Integer(5) }, { "bob", null } },
      new Object[] { "Name", "Age" });
  }

  private static Object[] column(SortableTable table, int column)
  {
    Object[] values = new Object[table.getRowCount()];
    for (int i = 0; i < values.length; i++)
    {
      values[i] = table.getValueAt(i, column);
    }
    return values;
  }

  @Test
  public void sortsByColumnAndMapsSelectionToModelRows()
  {
    SortableTable table = new SortableTable(model());
    TableSorter sorter = (TableSorter) table.getModel();

    sorter.setSortingStatus(0, TableSorter.ASCENDING);
    assertArrayEquals(new Object[] { "Alice", "bob", "carol" }, column(table, 0));

    // numbers sort by value, nulls first; descending reverses
    sorter.setSortingStatus(1, TableSorter.DESCENDING);
    assertArrayEquals(new Object[] { new Integer(30), new Integer(5), null }, column(table, 1));

    table.setRowSelectionInterval(1, 2);
    assertArrayEquals(new int[] { 1, 2 }, table.getSelectedUnderlyingModelRows());

    sorter.setSortingStatus(1, TableSorter.NOT_SORTED);
    assertArrayEquals(new Object[] { "carol", "Alice", "bob" }, column(table, 0));
  }

  @Test
  public void selectDataReselectsRowsAtTheirSortedPlace()
  {
    SortableTable table = new SortableTable(model());
    TableSorter sorter = (TableSorter) table.getModel();
    sorter.setSortingStatus(0, TableSorter.ASCENDING);

    // rows are model rows: "bob" is model row 2, shown at view row 1
    DataModelTableModel.selectData(table, Arrays.asList(new Object[] { "bob" }),
        Arrays.asList(new Object[] { "carol", "Alice", "bob" }), sorter);
    assertArrayEquals(new int[] { 1 }, table.getSelectedRows());

    // a change of the model keeps it sorted
    ((DefaultTableModel) sorter.getTableModel()).addRow(new Object[] { "aaron", new Integer(1) });
    assertEquals("aaron", table.getValueAt(0, 0));
  }
}
