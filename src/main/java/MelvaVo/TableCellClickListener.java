/*
 * Mouse listener for a data-source table. A left press toggles the selection of the data source in
 * the clicked cell, while right and other presses change nothing.
 */
package MelvaVo;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public final class TableCellClickListener extends MouseAdapter
{
    public final void mousePressed(MouseEvent e)
    {
        if (SwingUtilities.isLeftMouseButton(e) == true)
        {
            toggleCellValue(e);
        }
        else if (SwingUtilities.isRightMouseButton(e) == true)
        {
            doNothing();
        }
    }

    private static void doNothing()
    {
    }

    /**
     * The event source must be a DataSourceTable or the cast fails. Only cells holding a
     * DataSourceRow are toggled, and the table is asked to set the opposite of the row's current
     * selected flag.
     */
    private static void toggleCellValue(MouseEvent e)
    {
        DataSourceTable table = (DataSourceTable)e.getSource();
        Point p = e.getPoint();
        int row = table.rowAtPoint(p);
        int col = table.columnAtPoint(p);
        if (table.getValueAt(row, col) instanceof DataSourceRow)
        {
            DataSourceRow cellValue = (DataSourceRow)table.getValueAt(row, col);
            table.selectSource(!cellValue.selected, cellValue.dataSource);
        }
    }
}
