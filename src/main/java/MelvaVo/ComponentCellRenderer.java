package MelvaVo;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a cell whose value brings its own component (a ComponentProvider, such as the row of a
 * data source) as that component, with the table's selection colours; other values as text.
 */
public final class ComponentCellRenderer extends DefaultTableCellRenderer
{
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        // The provider's own component is returned as it is, so its colours are overwritten on
        // every paint to follow the row's selection.
        if (value instanceof ComponentProvider) {
            Component component = ((ComponentProvider) value).getComponent();
            component.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            component.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            return component;
        }
        // Any other value, including null, gets the default text rendering.
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
