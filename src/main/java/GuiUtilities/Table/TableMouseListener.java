/*
 * Gives a JTable a right-click popup menu and a double-click hook for subclasses. It must be
 * registered on a JTable, because the event source is cast to one.
 */
package GuiUtilities.Table;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.ArrayUtils;

public abstract class TableMouseListener extends MouseAdapter {
  private JPopupMenu mMenu;

  public TableMouseListener(JPopupMenu menu) {
    mMenu = menu;
  }

  private boolean isMenuEnabled(JTable table) {
    return mMenu != null && table.getSelectedRowCount() > 0;
  }

  public void mouseClicked(MouseEvent evt) {
    JTable table = (JTable) evt.getComponent();
    if (SwingUtilities.isRightMouseButton(evt)) {
      int r = table.rowAtPoint(new Point(evt.getX(), evt.getY()));
      int[] selections = table.getSelectedRows();
      // A right click outside the current selection selects only the clicked row. A click on an
      // already selected row, or below the last row, keeps the selection.
      if (!ArrayUtils.contains(selections, r) && r >= 0) {
        table.setRowSelectionInterval(r, r);
      }
      if (isMenuEnabled(table)) {
        mMenu.show(table, evt.getX(), evt.getY());
      }
    } else if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() >= 2) {
      mouseDoubleClicked();
    }
  }

  protected abstract void mouseDoubleClicked();
}
