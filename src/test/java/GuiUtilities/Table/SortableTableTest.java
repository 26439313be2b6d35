/*
 * Exercises SortableTable over a DefaultTableModel through the TableSorter it installs as its
 * model. The first two tests set sorting status per column and check the displayed order, how view
 * selections map to model rows, reselection by model position, and re-sorting after a row is
 * added. The third checks that MasterDetailPanel calls masterSelectionChange when a master row is
 * selected in code after the rows are set. Each test builds its own table or panel.
 */
package GuiUtilities.Table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import DataModels.MapDataModel;
import DataModels.ModelProperty;

public class SortableTableTest
{
  /**
   * Model order is carol (30), Alice (5), bob (null); the unsorted check and selectData's model
   * indices depend on it.
   */
  private static DefaultTableModel model()
  {
    return new DefaultTableModel(new Object[][] {
      { "carol", new Integer(30) }, { "Alice", new Integer(5) }, { "bob", null } },
      new Object[] { "Name", "Age" });
  }

  /**
   * Reads through the table, not the model, so values come back in displayed order.
   */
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
    // The cast relies on SortableTable installing a TableSorter as its model.
    TableSorter sorter = (TableSorter) table.getModel();

    sorter.setSortingStatus(0, TableSorter.ASCENDING);
    assertArrayEquals(new Object[] { "Alice", "bob", "carol" }, column(table, 0));

    // numbers sort by value, nulls first; descending reverses
    sorter.setSortingStatus(1, TableSorter.DESCENDING);
    assertArrayEquals(new Object[] { new Integer(30), new Integer(5), null }, column(table, 1));

    // After the descending sort the view is carol, Alice, bob, so view rows 1 and 2 are model rows
    // 1 and 2.
    table.setRowSelectionInterval(1, 2);
    assertArrayEquals(new int[] { 1, 2 }, table.getSelectedUnderlyingModelRows());

    // The expected model order below shows that the ascending status set earlier on column 0 no
    // longer applies either.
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
    // getSelectedRows reports view indices, not model indices.
    assertArrayEquals(new int[] { 1 }, table.getSelectedRows());

    // a change of the model keeps it sorted
    ((DefaultTableModel) sorter.getTableModel()).addRow(new Object[] { "aaron", new Integer(1) });
    // Plain String order would put "Alice" first, since 'A' sorts before 'a', so "aaron" on top
    // means names compare ignoring case.
    assertEquals("aaron", table.getValueAt(0, 0));
  }

  @Test
  public void detailFollowsAMasterRowSelectedAfterTheRowsAreSet()
  {
    final ModelProperty name = new ModelProperty(String.class, "Name", "Patient name");
    List rows = new ArrayList();
    for (int i = 0; i < 2; i++)
    {
      // Each row overrides getProperties so it lists only the name property.
      MapDataModel row = new MapDataModel()
      {
        public Collection getProperties()
        {
          return Arrays.asList(new ModelProperty[] { name });
        }
      };
      row.setProperty(name, i == 0 ? "carol" : "Alice");
      rows.add(row);
    }
    // Collects a copy of every selection passed to masterSelectionChange; only the last one is
    // checked.
    final List shown = new ArrayList();
    MasterDetailPanel panel = new MasterDetailPanel("Studies", new ModelProperty[] { name }, "Series",
        new ModelProperty[] { name })
    {
      public void masterSelectionChange(Collection masterSelections)
      {
        shown.add(new ArrayList(masterSelections));
      }
    };
    panel.setMasterTableModel(rows);

    // a row picked by keyboard or code, not by mouse, after the rows were set
    panel.getMasterTable().setRowSelectionInterval(1, 1);
    // With no sort set, view row 1 is rows.get(1), the "Alice" row.
    assertEquals(Arrays.asList(new Object[] { rows.get(1) }), shown.get(shown.size() - 1));
  }
}
