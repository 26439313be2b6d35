/*
 * Renders list cells by letting each value that is itself a ListCellRenderer build its own
 * component, passing that value as both renderer and value.
 */
package MelvaVo;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class DelegatingListCellRenderer extends DefaultListCellRenderer
{
    public DelegatingListCellRenderer() {
        setOpaque(true);
    }
    
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (value instanceof ListCellRenderer) {
            final ListCellRenderer listCellRenderer = (ListCellRenderer)value;
            return listCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
        // Any other value gets this opaque renderer back without calling the superclass, so no
        // text or colours are updated for it.
        return this;
    }
}
