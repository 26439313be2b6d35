/*
 * Shows the load and send tasks as table rows, keeping a private list of tasks and the time each
 * first appeared. setRows replaces the whole list in one step and carries each task's first-seen
 * time over from the old list. getValueAt builds every cell from the task as it is at that moment,
 * so only status and progress change between calls to setRows.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the load and send tasks shown by the Queue Manager, one task a row, in the column
 * order task, description, destination, status, progress and added time.
 */
public final class ActivityTableModel extends AbstractTableModel
{
    /**
     * The three column arrays run in parallel: index i of each describes column i, and getValueAt
     * uses the same order.
     */
    private static final String[] COLUMN_NAMES = {"Task", "Description", "Destination", "Status", "Progress", "Added"};
    /**
     * A JTable chooses a default renderer by column class, so the progress column is typed as
     * PriorityEntry and the added column as Date.
     */
    private static final Class[] COLUMN_CLASSES = {String.class, String.class, String.class, String.class, PriorityEntry.class, Date.class};
    private static final int[] COLUMN_WIDTHS = {80, 260, 90, 160, 120, 130};

    private List<LoadTask> rows = new ArrayList<LoadTask>();
    /** The time each task was first shown, kept while the task stays in the table. */
    private Map<LoadTask, Date> addedTimes = new IdentityHashMap<LoadTask, Date>();

    public static int[] getColumnWidths() {
        // Returns a copy so callers cannot change the widths every table shares.
        return COLUMN_WIDTHS.clone();
    }

    public final void setRows(final List<LoadTask> newRows) {
        // Times are keyed by object identity, so two distinct tasks that compare equal keep
        // separate times.
        final Map<LoadTask, Date> times = new IdentityHashMap<LoadTask, Date>();
        final Date now = new Date();
        for (final LoadTask task : newRows) {
            final Date added = addedTimes.get(task);
            // A task already in the table keeps its old time; a new one gets now. A task that
            // leaves the table loses its time, so if it comes back it is stamped again.
            times.put(task, added != null ? added : now);
        }
        // Copying the list means later changes to the caller's list cannot alter the rows without
        // an event being fired.
        rows = new ArrayList<LoadTask>(newRows);
        addedTimes = times;
        fireTableDataChanged();
    }

    public final List<LoadTask> getRows() {
        return new ArrayList<LoadTask>(rows);
    }

    public final LoadTask getRow(final int row) {
        return rows.get(row);
    }

    /**
     * Indices are positions in this model's list, so rows selected in a sorted or filtered view
     * must be converted to model indices first.
     */
    public final List<LoadTask> getRowsAt(final int[] modelRows) {
        final List<LoadTask> result = new ArrayList<LoadTask>(modelRows.length);
        for (int i = 0; i < modelRows.length; i++) {
            result.add(rows.get(modelRows[i]));
        }
        return result;
    }

    public final int getRowCount() {
        return rows.size();
    }

    public final int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    public final String getColumnName(final int column) {
        return COLUMN_NAMES[column];
    }

    public final Class getColumnClass(final int column) {
        return COLUMN_CLASSES[column];
    }

    public final Object getValueAt(final int row, final int column) {
        final LoadTask task = rows.get(row);
        switch (column) {
            case 0:
                return task.getRequest() == null ? "" : task.getRequest().getDescription();
            case 1:
                return task.getLabel();
            case 2:
                // Only send tasks carry a destination AE title.
                if (task.getDataModel() == null || !task.getDataModel().getProperties().contains(QueueManagerFrame.AE_TITLE.getModelProperty())) {
                    return "";
                }
                final Object aeTitle = task.getDataModel().getProperty(QueueManagerFrame.AE_TITLE.getModelProperty());
                return aeTitle == null ? "" : aeTitle.toString();
            case 3:
                return task.getStatus();
            case 4:
                // The progress cell carries status, progress and the running flag together, so one
                // renderer can draw all three.
                return new PriorityEntry(task.getStatus(), task.getProgress(), task.isRunning());
            case 5:
                return addedTimes.get(task);
            default:
                return null;
        }
    }
}
