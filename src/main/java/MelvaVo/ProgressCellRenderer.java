/*
 * Renders PriorityEntry table cells as a progress bar labelled with the entry name, or, when the
 * entry is disabled, as plain text through an internal DefaultTableCellRenderer. The same bar is
 * returned for every enabled cell, so its repaint, revalidate and property-change notifications
 * are overridden to do nothing.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * JProgressBar-based TableCellRenderer. Only works with {@link PriorityEntry}.
 */
public final class ProgressCellRenderer extends JProgressBar implements TableCellRenderer {

    private final DefaultTableCellRenderer defaultRenderer;

    public ProgressCellRenderer() {
        defaultRenderer = new DefaultTableCellRenderer();
    }

    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        PriorityEntry priorityEntry;

        // A value that is not a PriorityEntry throws ClassCastException, and null throws
        // NullPointerException.
        if (!(priorityEntry = (PriorityEntry) value).enabled)
            return defaultRenderer.getTableCellRendererComponent(table, priorityEntry.name, isSelected, hasFocus, row, column);
        setBorder(new EmptyBorder(1, 5, 1, 5));
        setOrientation(SwingConstants.HORIZONTAL);
        setMinimum(0);
        // The range runs up to Integer.MAX_VALUE so that value acts as a fraction: 0.25 becomes
        // about 536870911, values above 1 saturate at the maximum in the int cast, and negative
        // values show an indeterminate bar.
        setMaximum(Integer.MAX_VALUE);
        setIndeterminate(priorityEntry.value < 0.0D);
        setValue((int) (priorityEntry.value * Integer.MAX_VALUE));
        setString(priorityEntry.name);
        // Blank names leave the bar without text.
        setStringPainted(!StringCheck.isStringBlank(priorityEntry.name));
        return this;
    }

    @Override
    public final boolean isOpaque() {
        return true;
    }

    @Override
    public final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    }

    @Override
    public final void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    }

    @Override
    public final void validate() {
    }

    @Override
    public final void revalidate() {
    }

    @Override
    public final void repaint(long time, int x, int y, int width, int height) {
    }

    @Override
    public final void repaint(Rectangle rectangle) {
    }

}
