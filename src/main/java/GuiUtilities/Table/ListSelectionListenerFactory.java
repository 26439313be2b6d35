package GuiUtilities.Table;

import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;

/**
 * Creates the listener that is told of the selection changes of a table.
 */
public interface ListSelectionListenerFactory
{
  /**
   * The factory gets the table whose selection the listener is to follow.
   */
  ListSelectionListener createListSelectionListener(JTable table);
}
