package com.syrobex.table.lib;

/**
 * Stores properties of a column of a table: its key, its width and the name of the field shown in it. This class
 * can be extended for program-specific use.
 */

public class TableColumnProperties {
    private String mKey;
    private int mColumnWidth;
    private String mFieldName;

    public TableColumnProperties(String key, int columnWidth, String fieldName) {
        setProperties(key, columnWidth, fieldName);
    }

    protected TableColumnProperties() {
        // Allow construction by subclasses
    }

    /**
     * Subclasses that use the protected no-argument constructor call this to fill in the fields.
     * Until then all three fields are null or 0.
     */
    protected void setProperties(String key, int columnWidth, String fieldName) {
        mKey = key;
        mColumnWidth = columnWidth;
        mFieldName = fieldName;
    }

    /** @returns the key used by this TableColumnProperties */
    public String getKey() {
        return mKey;
    }

    /** @returns the column width stored in the TableColumnProperties */
    public int getColumnWidth() {
        return mColumnWidth;
    }

    /** @returns the field name stored in the TableColumnProperties */
    public String getFieldName() {
        return mFieldName;
    }

    /**
     * Null fields print as "null".
     */
    public String toString() {
        return "Key = " + mKey + ";" + "ColumnWidth = " + mColumnWidth + ";" + "FieldName = " + mFieldName;
    }
}
