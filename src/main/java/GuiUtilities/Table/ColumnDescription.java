package GuiUtilities.Table;

import DataModels.ModelProperty;

/**
 * Contains a column key and a preferred width for the column.
 */
public final class ColumnDescription {
  private final ModelProperty mColumnKey;
  private final int mColumnWidth;

  public ColumnDescription(ModelProperty columnKey, int columnWidth) {
    mColumnKey = columnKey;
    mColumnWidth = columnWidth;
  }

  public ModelProperty getColumnKey() {
    return mColumnKey;
  }

  public int getColumnWidth() {
    return mColumnWidth;
  }
}
