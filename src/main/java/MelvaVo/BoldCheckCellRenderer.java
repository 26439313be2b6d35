/*
 * Paints cells of a table whose model is a CheckableItemTableModel, using selection or normal
 * colours, bold text for highlighted items, and an icon in place of Boolean text in column 0.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public final class BoldCheckCellRenderer extends DefaultTableCellRenderer
{
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The cast throws ClassCastException if the table uses any other model type.
        CheckableItemTableModel model = (CheckableItemTableModel)table.getModel();
        if (isSelected)
        {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else
        {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        // Highlighted items are bold.
        setFont(model.getItem(row).highlighted ? table.getFont().deriveFont(Font.BOLD) : table.getFont());
        setBorder(noFocusBorder);
        // A Boolean in column 0 shows no text: true shows ok.png scaled to 12 by 12, and false
        // leaves the cell blank.
        if(column == 0 && value instanceof Boolean) {
            setValue(null);
            if((Boolean)value) {
				setIcon(IconLoader.getScaledIcon("ok.png", 12, 12));
            } else  {
                setIcon(null);
            }
        } else {
            // The icon is cleared because this one renderer instance paints every cell and may
            // still hold the icon from a column-0 cell.
            setIcon(null);
            setValue(value);
        }
        return this;
    }
}
