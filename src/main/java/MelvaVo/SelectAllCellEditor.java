/*
 * Forwards each TableCellEditor call to the wrapped editor and returns its result unchanged. A
 * subclass can therefore override one method and keep the delegate's behaviour for all the others.
 */
package MelvaVo;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * A table cell editor handing every call to another editor; subclasses change one step, such as
 * selecting all of the text when editing starts.
 */
public class SelectAllCellEditor extends AbstractCellEditor implements TableCellEditor
{
    private final TableCellEditor delegate;

    public SelectAllCellEditor(TableCellEditor delegate)
    {
        this.delegate = delegate;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        return delegate.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    public Object getCellEditorValue()
    {
        return delegate.getCellEditorValue();
    }

    public boolean isCellEditable(EventObject e)
    {
        return delegate.isCellEditable(e);
    }

    public boolean shouldSelectCell(EventObject e)
    {
        return delegate.shouldSelectCell(e);
    }

    /**
     * The delegate's answer tells the table whether the edited value was accepted and editing
     * ended.
     */
    public boolean stopCellEditing()
    {
        return delegate.stopCellEditing();
    }

    public void cancelCellEditing()
    {
        delegate.cancelCellEditing();
    }

    /**
     * Listeners go to the delegate rather than to the list inherited from AbstractCellEditor, so
     * they hear the delegate's stop and cancel events. A fireEditingStopped call on this class
     * itself would reach none of them.
     */
    public void addCellEditorListener(CellEditorListener l)
    {
        delegate.addCellEditorListener(l);
    }

    public void removeCellEditorListener(CellEditorListener l)
    {
        delegate.removeCellEditorListener(l);
    }
}
