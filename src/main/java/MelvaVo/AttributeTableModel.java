/*
 * Presents the attributes of an AttributeMapHolder as a read-only two-column table of description
 * and default value. Rows are the map's keys, sorted once by description, and a row index is a
 * position in that sorted list. A RowValueListener on each attribute's DefaultValue repaints that
 * row's value cell. A ModelChangeListener on the holder's Attributes property re-registers those
 * row listeners and reloads the whole table.
 */
package MelvaVo;

import DataModels.ModelProperty;

import Viewer.DicomPrint.PrinterEditor.AttributeEditorModel;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public final class AttributeTableModel extends AbstractTableModel {
  private static final String NOT_USED_TEXT = "Not Used";
  private final String[] columnNames = {
      "Parameter", "Default Value"
  };
  private int currentRow;

  private final AttributeMapHolder attributeMapHolder;
  private final List attributes;
  /**
   * Kept in a field so the listener handed to addWeakPropertyChangeListener stays reachable from
   * this model.
   */
  private final PropertyChangeListener modelListener = new ModelChangeListener(this);
  private final List rowListeners;

  JTable table;

  public AttributeTableModel(JTable table, AttributeMapHolder attributeMapHolder) {
    rowListeners = new ArrayList();
    this.table = table;
    this.attributeMapHolder = attributeMapHolder;
    Map attributeMap = this.attributeMapHolder.getAttributeMap();
    // Sorting by description fixes the row order, so row i is attributes.get(i) and
    // RowValueListener i refers to the same attribute.
    attributes = new ArrayList(attributeMap.keySet());
    Collections.sort(attributes, ModelProperty.createDescriptionComparator());
    this.attributeMapHolder.addWeakPropertyChangeListener(AttributeMapHolder.Attributes,
        modelListener);
    rebuildRowListeners();
  }

  /**
   * Every key must map to an AttributeEditorModel, or the cast or the call on a missing entry
   * fails; the list keeps each listener reachable while registered.
   */
  void rebuildRowListeners() {
    rowListeners.clear();
    Map attributeMap = attributeMapHolder.getAttributeMap();
    for (int i = 0; i < attributes.size(); i++) {
      AttributeEditorModel individualModel = (AttributeEditorModel)attributeMap.get(attributes.get(i));
      RowValueListener listener = new RowValueListener(this, i);
      individualModel.addWeakPropertyChangeListener(AttributeEditorModel.DefaultValue, listener);
      rowListeners.add(listener);
    }
  }

  public ModelProperty getProperty(int rowIndex) {
    return (ModelProperty)attributes.get(rowIndex);
  }
  
  private void checkColumn(int columnIndex) {
    if (columnIndex >= 0 && columnIndex <= getColumnCount()) {
      return;
    }
    throw new IllegalArgumentException(new StringBuffer().append("Column ").append(columnIndex).append(" is out of range")
        .toString());
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return attributes.size();
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    checkColumn(columnIndex);
    return false;
  }

  public Class getColumnClass(int columnIndex) {
    checkColumn(columnIndex);
    return String.class;
  }

  /**
   * The map entry is fetched even for column 0, so every row's property must still be a key in the
   * holder's map.
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    checkColumn(columnIndex);
    ModelProperty property = getProperty(rowIndex);
    AttributeEditorModel individualModel = (AttributeEditorModel)attributeMapHolder.getAttributeMap().get(property);
    boolean active = individualModel.isUsed();
    if (columnIndex == 0) {
      return property.getDescription();
    } else if (columnIndex == 1) {
      // An attribute whose isUsed is false shows "Not Used" whatever its default; a used one shows
      // getDefaultValue unchanged.
      return !active ? NOT_USED_TEXT : individualModel.getDefaultValue();
    } else {
      return null;
    }
  }

  public String getColumnName(int columnIndex) {
    checkColumn(columnIndex);
    return columnNames[columnIndex];
  }
}
