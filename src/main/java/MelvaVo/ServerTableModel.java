/*
 * A Swing table model that shows a list of DicomServerConfig records as five columns: description,
 * AE title, hostname, port and a query flag. An edit replaces the row with a new config built from
 * the old one with one field changed. The list given to the constructor is used directly, so
 * edits, removals, swaps and additions also change the caller's list. getRows returns a copy
 * instead. Column classes are looked up by name once and cached in static fields shared by all
 * instances.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public final class ServerTableModel extends AbstractTableModel {
    public static final int COLUMN_COUNT = 5;
    public static final int COLUMN_DESCRIPTION = 0;
    public static final int COLUMN_AE_TITLE = 1;
    public static final int COLUMN_HOSTNAME = 2;
    public static final int COLUMN_PORT = 3;
    public static final int COLUMN_QUERY = 4;
    /**
     * Each element must be a DicomServerConfig, because getValueAt, setValueAt and getRow cast to
     * it.
     */
    private final List rows;
    public static Class integerClass;
    public static Class booleanClass;
    public static Class stringClass;

    public ServerTableModel(List rows) {
        this.rows = rows;
    }

    public final int getColumnCount() {
        return COLUMN_COUNT;
    }

    public final String getColumnName(int column) {
        switch (column) {
            case COLUMN_DESCRIPTION:
                return "Server Description";
            case COLUMN_AE_TITLE:
                return "AE Title";
            case COLUMN_HOSTNAME:
                return "Hostname";
            case COLUMN_PORT:
                return "Port";
            case COLUMN_QUERY:
                return "Query";
            default:
                return "Error";
        }
    }

    /**
     * Port reports Integer and Query reports Boolean, so JTable picks number and checkbox
     * renderers and editors. Every other column, including out-of-range indexes, reports String.
     */
    public final Class getColumnClass(int column) {
        if (column == COLUMN_PORT) {

            return integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass;
        } else if (column == COLUMN_QUERY) {
            return booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
        } else {
            return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
        }
    }

    public final int getRowCount() {
        return this.rows.size();
    }

    public final Object getValueAt(int row, int column) {
        DicomServerConfig serverRecord = (DicomServerConfig) this.rows.get(row);
        switch (column) {
            case COLUMN_DESCRIPTION:
                return serverRecord.serverDescription;
            case COLUMN_AE_TITLE:
                return serverRecord.aeTitle;
            case COLUMN_HOSTNAME:
                return serverRecord.hostname;
            case COLUMN_PORT:
                return new Integer(serverRecord.port);
            case COLUMN_QUERY:
                return new Boolean(serverRecord.acceptsQueries);
            default:
                return "Error, invalid column!";
        }
    }

    public final void setValueAt(Object newValue, int row, int column) {
        // Edits to rows past the end, and null values, are dropped without any change.
        if (row >= this.rows.size()) {
            return;
        }

        if (newValue == null) {
            return;
        }

        DicomServerConfig serverRecord = (DicomServerConfig) this.rows.get(row);
        // A column outside 0 to 4 leaves serverRecord as it was, so the same record is set back.
        switch (column) {
            case COLUMN_DESCRIPTION:
                serverRecord = new DicomServerConfig(serverRecord.aeTitle, serverRecord.hostname, serverRecord.port,
                        (String) newValue, serverRecord.acceptsQueries);
                break;
            case COLUMN_AE_TITLE:
                serverRecord = new DicomServerConfig((String) newValue, serverRecord.hostname, serverRecord.port,
                        serverRecord.serverDescription, serverRecord.acceptsQueries);
                break;
            case COLUMN_HOSTNAME:
                serverRecord = new DicomServerConfig(serverRecord.aeTitle, (String) newValue, serverRecord.port,
                        serverRecord.serverDescription, serverRecord.acceptsQueries);
                break;
            case COLUMN_PORT:
                serverRecord = new DicomServerConfig(serverRecord.aeTitle, serverRecord.hostname,
                        ((Integer) newValue).intValue(), serverRecord.serverDescription, serverRecord.acceptsQueries);
                break;
            case COLUMN_QUERY:
                serverRecord = new DicomServerConfig(serverRecord.aeTitle, serverRecord.hostname, serverRecord.port,
                        serverRecord.serverDescription, ((Boolean) newValue).booleanValue());
        }

        // Writing the row back is needed because the record is replaced, not changed in place.
        this.rows.set(row, serverRecord);
    }

    public final boolean isCellEditable(int row, int column) {
        return true;
    }

    public final DicomServerConfig getRow(int row) {
        return (DicomServerConfig) this.rows.get(row);
    }

    public final List getRows() {
        // Returns a new list, so adding to or removing from it does not affect the table.
        return new ArrayList(this.rows);
    }

    public final void removeRows(int[] rows) {
        // Sorts the caller's array in place, then removes from the highest index down, so earlier
        // removals do not shift indexes still waiting. For example {3, 1} becomes {1, 3}, and row
        // 3 is removed before row 1.
        Arrays.sort(rows);

        int i;
        for (i = rows.length - 1; i >= 0; --i) {
            this.rows.remove(rows[i]);
        }

        this.fireTableDataChanged();
    }

    public final void swapRows(int aIndex, int bIndex) {
        Object aRow = this.rows.get(aIndex);
        this.rows.set(aIndex, this.rows.get(bIndex));
        this.rows.set(bIndex, aRow);
        // Reports every row as updated rather than only the two that were swapped.
        this.fireTableRowsUpdated(0, this.getRowCount());
    }

    public final void addRow() {
        // The new row comes from the three-argument constructor with two empty strings and 0. It
        // is appended and announced as the last row.
        this.rows.add(new DicomServerConfig("", "", 0));
        this.fireTableRowsInserted(this.getRowCount() - 1, this.getRowCount() - 1);
    }

    private DicomServerConfig getRowAt(int rowIndex) {
        return (DicomServerConfig) this.rows.get(rowIndex);
    }

    // Resolves a class by name, failing the same way as a class missing at link time.
    public static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
