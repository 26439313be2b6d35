/*
 * Swing table of data sources whose rows come from a SourceTableModel built on the viewer's series
 * list. Selection and filter methods change the row objects that the model finds. Each model
 * change re-fits row heights and column widths to the rendered cell components, then resizes the
 * scroll viewport to match. A ModelSyncListener, registered for DataSourceChangeEvent, keeps the
 * table tied to the viewer model.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public final class DataSourceTable extends JTable
{
    public static final int INITIAL_COLUMN = 0;
    private TableCellClickListener mouseHandler;
    /**
     * Held so that the same listener instance stays registered with the dispatcher for the life of
     * the table.
     */
    private EventListener changeListener;

    /**
     * Builds the model before setting the renderer, because column 0 only exists once the model is
     * installed.
     */
    public DataSourceTable(ViewerModel viewerModel)
    {
        mouseHandler = new TableCellClickListener();
        setModel(new SourceTableModel(this, viewerModel.getSeriesList()));
        // Standard JTable property that stops any active cell edit when focus leaves the table, so
        // values are not left half-edited.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        TableColumn sourceColumn = getColumnModel().getColumn(0);
        // Column 0 shows the source cells through a component-based renderer, which is why row
        // heights are measured from preferred sizes rather than fixed.
        sourceColumn.setCellRenderer(new ComponentCellRenderer());
        addMouseListener(mouseHandler);
        updatePreferredSize();
        changeListener = new ModelSyncListener(this, viewerModel);
        // The DataSourceChangeEvent Class is loaded only on first use and then cached in the
        // static field.
        ExceptionDispatcher.getInstance().addListener(changeEventClass == null ? (changeEventClass = loadClass("MelvaVo.DataSourceChangeEvent")) : changeEventClass, changeListener);
    }

    /**
     * After the superclass processes the change, sizes are recomputed, so added or removed sources
     * resize the viewport.
     */
    public final void tableChanged(TableModelEvent e)
    {
        super.tableChanged(e);
        updatePreferredSize();
    }

    /**
     * A cell whose value is a ComponentEditorHost provides its own editor; any other cell falls
     * back to JTable's editor for the column class.
     */
    public final TableCellEditor getCellEditor(int row, int column)
    {
        if(getValueAt(row, column) instanceof ComponentEditorHost)
        {
            ComponentEditorHost editor = (ComponentEditorHost)getValueAt(row, column);
            return editor.getCellEditor();
        } else
        {
            return super.getCellEditor(row, column);
        }
    }

    /**
     * Replaces the look-and-feel UI with a basic UI that paints the table in the default panel
     * colour and sets the grid to that same colour, which hides the grid lines.
     */
    public final void updateUI()
    {
        super.updateUI();
        setUI(new BasicTableUI() {
            public final void installUI(JComponent component)
            {
                super.installUI(component);
                JTable table = (JTable)component;
                table.setBackground((new JPanel()).getBackground());
                table.setGridColor(table.getBackground());
            }
        });
    }

    public final List getRows()
    {
        SourceTableModel model = (SourceTableModel)getModel();
        return model.getSources();
    }

    /**
     * Returns one ViewStateKey for each selected row, pairing the row's data source with its
     * currently chosen child. The list is empty when nothing is selected.
     */
    public final List getDataSourceInfos()
    {
        List infoList = new ArrayList();
        SourceTableModel model = (SourceTableModel)getModel();
        List selected = model.getSelectedRows();
        for(Iterator iterator = selected.iterator(); iterator.hasNext();)
        {
            DataSourceRow selectedRow = (DataSourceRow)iterator.next();
            infoList.add(new ViewStateKey(selectedRow.dataSource, selectedRow.selectedChild));
        }

        return infoList;
    }

    private List getSourceList()
    {
        SourceTableModel model = (SourceTableModel)getModel();
        return model.getSelectedSources();
    }

    public final void addLifecycleListener(Lifecycle filter)
    {
        SourceTableModel model = (SourceTableModel)getModel();
        model.addListener(filter);
    }

    public final void setSource(DataSource selected)
    {
        SourceTableModel model = (SourceTableModel)getModel();
        model.addSource(selected);
    }

    /**
     * Applies the state to every source through selectSource, so rows already in that state are
     * skipped.
     */
    public final void selectAll(boolean state)
    {
        SourceTableModel model = (SourceTableModel)getModel();
        List sources = model.getSources();
        for(Iterator iterator = sources.iterator(); iterator.hasNext();)
        {
            DataSource source = (DataSource)iterator.next();
            selectSource(state, source);
        }

    }

    /**
     * Throws IllegalArgumentException if the source has no row. It repaints only when the
     * selection actually changes.
     */
    public final void selectSource(boolean state, DataSource source)
    {
        SourceTableModel model = (SourceTableModel)getModel();
        DataSourceRow row = model.findRow(source);
        if(row == null)
            throw new IllegalArgumentException((new StringBuffer()).append("DataSource ").append(source.getName()).append(" cannot be found in the table.").append(" Cannot select it").toString());
        if(row.selected == state)
        {
            return;
        } else
        {
            row.setSelected(state);
            repaint();
            return;
        }
    }

    /**
     * Clears the chosen child of every row. Like resetFilter, it fails on a source that has no
     * row.
     */
    public final void resetAllFilters()
    {
        SourceTableModel model = (SourceTableModel)getModel();
        List sources = model.getSources();
        for(Iterator iterator = sources.iterator(); iterator.hasNext();)
        {
            DataSource source = (DataSource)iterator.next();
            resetFilter(source);
        }

    }

    private void resetFilter(DataSource source)
    {
        SourceTableModel model = (SourceTableModel)getModel();
        DataSourceRow row = model.findRow(source);
        if(row == null)
        {
            throw new IllegalArgumentException((new StringBuffer()).append("DataSource ").append(source.getName()).append(" cannot be found in the table.").append(" Cannot reset its filter").toString());
        } else
        {
            row.setSelectedChild(null);
            return;
        }
    }

    /**
     * Starts from the table's default row height and grows it to the tallest rendered cell plus a
     * margin on top and bottom. Example: default 16, a cell preferring 20 with margin 0 gives 20;
     * with margin 2 it gives 24.
     */
    public final int computeRowHeight(int row, int margin)
    {
        int height = getRowHeight();
        for(int c = 0; c < getColumnCount(); c++)
        {
            TableCellRenderer renderer = getCellRenderer(row, c);
            if(renderer != null)
            {
                Component component = prepareRenderer(renderer, row, c);
                if(component != null)
                {
                    // Validating first lays out the renderer's children, so its preferred height
                    // reflects current content.
                    component.validate();
                    int h = component.getPreferredSize().height + 2 * margin;
                    height = Math.max(height, h);
                }
            }
        }

        return height;
    }

    /**
     * Starts from the column's current width and grows it to the widest rendered cell plus a
     * margin on both sides. Example: width 75, a cell preferring 90 with margin 1 gives 92.
     */
    public final int computeColumnWidth(int column, int margin)
    {
        int width = getColumnModel().getColumn(column).getWidth();
        for(int r = 0; r < getRowCount(); r++)
        {
            TableCellRenderer renderer = getCellRenderer(r, column);
            if(renderer != null)
            {
                Component component = prepareRenderer(renderer, r, column);
                if(component != null)
                {
                    int w = component.getPreferredSize().width + 2 * margin;
                    width = Math.max(width, w);
                }
            }
        }

        return width;
    }

    /**
     * The sizing work touches Swing state, so it runs immediately on the event thread and is
     * queued there otherwise.
     */
    public final void updatePreferredSize()
    {
        Runnable runnable = new Runnable() {
            public final void run()
            {
                // The row heights are fitted first, and 5 pixels of slack are added to the
                // viewport height.
                int tableHeight = getTotalRowHeight(DataSourceTable.this) + 5;
                int totalWidth = getTotalColumnWidth(DataSourceTable.this);
                Dimension dim = new Dimension(totalWidth, tableHeight);
                DataSourceTable.this.setPreferredScrollableViewportSize(dim);
            }
        };
        if(SwingUtilities.isEventDispatchThread())
            runnable.run();
        else
            SwingUtilities.invokeLater(runnable);
    }

    private void setSortColumn(int column)
    {
        SourceTableModel model = (SourceTableModel)getModel();
        model.removeRow(column);
    }

    /**
     * Each column's preferred width is set with a 1-pixel margin, and the widths are summed for
     * the viewport.
     */
    private int fitColumnWidths()
    {
        int totalWidth = 0;
        for(int c = 0; c < getColumnCount(); c++)
        {
            int width = computeColumnWidth(c, 1);
            getColumnModel().getColumn(c).setPreferredWidth(width);
            totalWidth += width;
        }

        return totalWidth;
    }

    /**
     * A row height is set only when it differs, which avoids needless row-height updates. The
     * total is the sum of the fitted heights.
     */
    private int fitRowHeights()
    {
        int totalHeight = 0;
        for(int r = 0; r < getRowCount(); r++)
        {
            int height = computeRowHeight(r, 0);
            if(getRowHeight(r) != height)
                setRowHeight(r, height);
            totalHeight += height;
        }

        return totalHeight;
    }

    /**
     * A missing class is reported as NoClassDefFoundError, with the ClassNotFoundException
     * attached as its cause.
     */
    public static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    /**
     * Static entry points that let the sizing Runnable reach the private fitting methods.
     */
    public static int getTotalRowHeight(DataSourceTable k)
    {
        return k.fitRowHeights();
    }

    public static int getTotalColumnWidth(DataSourceTable k)
    {
        return k.fitColumnWidths();
    }

    /**
     * Lazily filled cache for the DataSourceChangeEvent Class.
     */
    public static Class changeEventClass;
}
