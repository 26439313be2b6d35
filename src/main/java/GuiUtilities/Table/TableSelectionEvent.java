package GuiUtilities.Table;

import java.util.EventObject;

import javax.swing.JTable;

/**
 * Tells that the selection of a table has settled; the source is the table.
 */
public class TableSelectionEvent extends EventObject
{
  public TableSelectionEvent(JTable table)
  {
    // The table is the source, so listeners reach it through getSource.
    super(table);
  }
}
