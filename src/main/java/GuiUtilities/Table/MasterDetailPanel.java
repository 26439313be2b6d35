package GuiUtilities.Table;

import DataModels.ModelProperty;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.StatusMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Two stacked tables where a selection in the master table drives the contents of the detail table
 * through masterSelectionChange.
 */
public abstract class MasterDetailPanel extends JPanel {

  protected DataModelTableModel mMasterTableModel;
  protected DataModelTableModel mDetailTableModel;

  protected ColumnDescription[] mMasterColumns;
  protected ColumnDescription[] mDetailColumns;

  protected SortableTable mMasterTable;
  protected SortableTable mDetailTable;

  private JComponent mMasterComponent;
  private JComponent mDetailComponent;
  private JLabel mDetailTableLabel;
  private JLabel mMasterTableLabel;
  private JLabel mMasterDetailLabel;

  /**
   * Set while rows are reloaded so the master selection listener ignores intermediate selection
   * events.
   */
  private boolean mIsRestoringTheSelection;

  /**
   * constructs a master detail panel using the given column keys and column names/descriptions for
   * each table in the panel. every column in both tables will have the same preferred width
   *
   * @param masterTableTitle         The title of the master table.
   * @param masterTableColumnKeys    Keys used to get values for each column in the master table
   * @param detailTableTitle         The title of the detail table
   * @param detailTableColumnKeys    Keys used to get values for each column in the detail table
   */
  public MasterDetailPanel(String masterTableTitle,
                           ModelProperty[] masterTableColumnKeys,
                           String detailTableTitle,
                           ModelProperty[] detailTableColumnKeys) {
    ColumnDescription[] detailTableColumnDescriptions =
        new ColumnDescription[detailTableColumnKeys.length];
    for (int i = 0; i < detailTableColumnKeys.length; i++) {
      // Each column gets a default preferred width of 50.
      detailTableColumnDescriptions[i] = new ColumnDescription(detailTableColumnKeys[i], 50);
    }
    ColumnDescription[] masterTableColumnDescriptions =
        new ColumnDescription[masterTableColumnKeys.length];
    for (int i = 0; i < masterTableColumnKeys.length; i++) {
      masterTableColumnDescriptions[i] = new ColumnDescription(masterTableColumnKeys[i], 50);
    }

    init(masterTableTitle,
        masterTableColumnDescriptions,
        detailTableTitle,
        detailTableColumnDescriptions);
  }

  /**
   * constructs a master detail panel using the given column descriptions for each table in the
   * panel. every column in both tables will be set to their given column width
   *
   * @param masterTableTitle       The title of the master table.
   * @param masterTableColumns     The descriptions for the master table columns.
   * @param detailTableTitle       The title of the detail table
   * @param detailTableColumnsKeys The column descriptions for the detail table
   */
  public MasterDetailPanel(String masterTableTitle,
                           ColumnDescription[] masterTableColumns,
                           String detailTableTitle,
                           ColumnDescription[] detailTableColumnsKeys) {
    init(masterTableTitle,
        masterTableColumns,
        detailTableTitle,
        detailTableColumnsKeys);
  }

  private void init(String masterTableTitle, ColumnDescription[] masterTableColumns,
                    String detailTableTitle, ColumnDescription[] detailTableColumns) {
    // The arrays are cloned so later changes to the caller's array do not alter the columns.
    mMasterColumns = masterTableColumns.clone();
    mDetailColumns = detailTableColumns.clone();

    guiInit(masterTableTitle, detailTableTitle);
    // The master table's model, empty until rows are set (a case delete updates the collection
    // table before any collection search).
    mMasterTableModel = getModelFromTable(mMasterTable);
  }

  /**
   * sets the columns for the master table.
   *
   * @param mstrColumns columns to set
   */
  public void setMasterColums(ColumnDescription[] mstrColumns) {
    mMasterColumns = mstrColumns.clone();
    setColumns(mMasterTable, mMasterColumns);
  }

  /**
   * sets the columns for the detail table.
   *
   * @param detailColumns columns to set
   */
  public void setDetailColumns(ColumnDescription[] detailColumns) {
    mDetailColumns = detailColumns.clone();
    setColumns(mDetailTable, mDetailColumns);
  }

  private void setColumns(SortableTable table, ColumnDescription[] columns) {
    // Rebuilding the model keeps the current rows; only the column set changes.
    DataModelTableModel originalDataModel = getModelFromTable(table);
    List selectedDataModels = originalDataModel.getAllRows();
    DataModelTableModel tableModel = new MutableDataModelTableModel(selectedDataModels,
        extractModelProperties(columns));
    // Widths must be applied after setModel, since the new model recreates the table's columns.
    table.setModel(tableModel);
    setPreferredWidths(columns, table);
  }

  /**
   * sets the given rows to be the contents of the master JTable
   *
   * @param modelRows rows to set
   */
  public void setMasterTableModel(List modelRows) {
    mMasterTableModel = buildTableModel(modelRows, mMasterTable);
  }

  /**
   * sets the given rows to be the contents of the detail JTable
   *
   * @param modelRows rows to set
   */
  public void setDetailTableModel(List modelRows) {
    mDetailTableModel = buildTableModel(modelRows, mDetailTable);
    clearDetailTableMessage();
  }

  /**
   * sets the message for the detail table
   *
   * @param message message to set
   */
  public void setDetailTableMessage(String message) {
    setDetailTableMessage(new StatusMessage(message));
  }

  /**
   * sets the message for the detail table
   *
   * @param statusMessage message to set
   */
  public void setDetailTableMessage(StatusMessage statusMessage) {
    setTableMessage(mDetailTableLabel, statusMessage);
  }

  /**
   * clears the message for the detail table
   */
  public void clearDetailTableMessage() {
    mDetailTableLabel.setText("");
    mDetailTableLabel.setVisible(false);
  }

  /**
   * sets the message for the master table
   *
   * @param message message to set
   */
  public void setMasterTableMessage(String message) {
    setMasterTableMessage(new StatusMessage(message));
  }

  /**
   * sets the message for the master table
   *
   * @param statusMessage message to set
   */
  public void setMasterTableMessage(StatusMessage statusMessage) {
    setTableMessage(mMasterTableLabel, statusMessage);
  }

  /**
   * clears the message for the master table
   */
  public void clearMasterTableMessage() {
    mMasterTableLabel.setText("");
    mMasterTableLabel.setVisible(false);
  }

  /**
   * sets the message shown at the top of the panel
   *
   * @param statusMessage message to set
   */
  public void setPanelMessage(StatusMessage statusMessage) {
    setTableMessage(mMasterDetailLabel, statusMessage);
  }

  /**
   * clears the message shown at the top of the panel
   */
  public void clearPanelMessage() {
    mMasterDetailLabel.setText("");
    mMasterDetailLabel.setVisible(false);
  }

  private void setTableMessage(JLabel label, StatusMessage statusMessage) {
    label.setText(statusMessage.getStatus());
    label.setIcon(statusMessage.getIcon());
    label.setVisible(true);
  }


  private DataModelTableModel buildTableModel(List modelRows, SortableTable table) {
    // The current model is reused and its rows are replaced in place, so the returned object is
    // the same model each time.
    MutableDataModelTableModel originalDataModel = getModelFromTable(table);
    List selectedDataModels = new ArrayList();
    // Selection is captured as row objects before the reload so it can be restored by equality
    // afterwards.
    if (originalDataModel != null) {
      selectedDataModels = getSelectedRows(table, originalDataModel);
    }

    mIsRestoringTheSelection = true;
    // This dereference throws a NullPointerException if the table's root model is not a
    // MutableDataModelTableModel.
    originalDataModel.clear();
    originalDataModel.addRows(0, modelRows);
    // The adjusting flag is set before reselecting so that listeners skipping adjusting events
    // ignore the rebuilt selection.
    table.getSelectionModel().setValueIsAdjusting(true);
    TableSorter sorter = (TableSorter) table.getModel();
    if (selectedDataModels.size() > 0) {
      DataModelTableModel.selectData(table,
          selectedDataModels,
          originalDataModel.getAllRows(),
          sorter);
    }
    table.getSelectionModel().setValueIsAdjusting(false);
    // The detail side is refreshed once, explicitly, rather than once for each restored row.
    mIsRestoringTheSelection = false;
    if (table == mMasterTable) {
      masterSelectionChange(getMasterSelections());
    }
    return originalDataModel;
  }

  private MutableDataModelTableModel getModelFromTable(SortableTable table) {
    TableSorter tablesorter = (TableSorter) table.getModel();
    TableModel rootModel = tablesorter.getTableModel();
    MutableDataModelTableModel dataModelTableModel = null;
    // Returns null when the sorter wraps some other model.
    if (rootModel != null && rootModel instanceof MutableDataModelTableModel) {
      dataModelTableModel = (MutableDataModelTableModel) rootModel;
    }
    return dataModelTableModel;
  }

  /**
   * forces master/detail behavior in the panel by forcing the master selections to be read and the
   * detail table to be updated based on the new master selections
   *
   * @param masterSelections selected rows in master table
   */
  public abstract void masterSelectionChange(Collection masterSelections);

  /**
   * forces the currently selected master and the detail tables to be refreshed based on a change in
   * the underlying master table model.
   * <p/>
   * Most likely the detail table needs to be refreshed, during an event called from this method
   * you should probably call {@link #getMasterSelections()} to get the current master selection.
   */
  public void masterTableModelChanged() {
    masterSelectionChange(getMasterSelections());
    int selectedRowIndex = mMasterTable.getSelectedRow();
    // A selected row of -1, meaning no selection, is passed through to fireTableRowsUpdated
    // unchanged.
    mMasterTableModel.fireTableRowsUpdated(selectedRowIndex, selectedRowIndex);
  }

  private void guiInit(String masterTableTitle, String detailTableTableTitle) {
    mMasterDetailLabel = new JLabel();
    mMasterDetailLabel.setVisible(false);
    JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitter.setOneTouchExpandable(true);
    splitter.setContinuousLayout(true);
    // A negative divider location lets the split pane size from the children's preferred sizes;
    // the resize weight then splits extra space evenly.
    splitter.setDividerLocation(-1);
    splitter.setResizeWeight(0.5);

    mDetailTableLabel = new JLabel();
    mDetailTableLabel.setVisible(false);

    mMasterTableLabel = new JLabel();
    mMasterTableLabel.setVisible(false);

    setLayout(new GridBagLayout());
    GridBagBuilder gbb = new GridBagBuilder().
            setSize(1, 1).
            setLocation(0, 0);
    GridBagConstraints gbc = gbb.setAnchor(GridBagConstraints.WEST).
        setInsets(0, 7, 5, 0).getConstraints();
    this.add(mMasterDetailLabel, gbc);

    splitter.add(getMasterTablePanel(masterTableTitle), "top");
    splitter.add(getDetailTablePanel(detailTableTableTitle), "bottom");
    gbc = gbb.setLocation(0, 1).setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints();
    this.add(splitter, gbc);
  }

  /**
   * returns a panel containing only the Master Table
   *
   * @param masterTableTitle The title displays at the top of the Master Table
   *
   * @return jPanel containing the master Table
   */
  private Component getMasterTablePanel(String masterTableTitle) {
    ModelProperty[] properties = extractModelProperties(mMasterColumns);
    TableModel model =
        new MutableDataModelTableModel(new ArrayList(), properties);
    mMasterTable = new SortableTable(model);
    setPreferredWidths(mMasterColumns, mMasterTable);
    mMasterTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
          return;
        }
        // Events fired during a reload are ignored; buildTableModel reports the final selection
        // itself.
        if (mIsRestoringTheSelection) {
          return;
        }
        masterSelectionChange(getMasterSelections());
      }
    });
    JScrollPane scrollPane = new JScrollPane(mMasterTable);
    scrollPane.getViewport().setBackground(Color.LIGHT_GRAY);
    JPanel jPanel = new JPanel();
    jPanel.setBorder(createBorder(masterTableTitle));
    jPanel.setLayout(new BorderLayout());
    jPanel.add(scrollPane, BorderLayout.CENTER);
    jPanel.add(mMasterTableLabel, BorderLayout.SOUTH);
    mMasterComponent = jPanel;
    return jPanel;
  }

  private void setPreferredWidths(ColumnDescription[] columnDescription, SortableTable table) {
    // The columns are assumed to be in description order, and there must be at least as many table
    // columns as descriptions.
    TableColumnModel columnModel = table.getTableHeader().getColumnModel();
    for (int i = 0; i < columnDescription.length; i++) {
      columnModel.getColumn(i).setPreferredWidth(columnDescription[i].getColumnWidth());
    }
  }

  private ModelProperty[] extractModelProperties(ColumnDescription[] columnDescriptions) {
    ModelProperty[] properties = new ModelProperty[columnDescriptions.length];
    for (int i = 0; i < properties.length; i++) {
      properties[i] = columnDescriptions[i].getColumnKey();
    }
    return properties;
  }

  /**
   * returns a panel containing only the Detail Table
   *
   * @param detailTableTitle The title displays at the top of the Detail Table
   *
   * @return jPanel containing the Detail Table
   */
  private Component getDetailTablePanel(String detailTableTitle) {
    ModelProperty[] properties = extractModelProperties(mDetailColumns);
    TableModel model =
        new MutableDataModelTableModel(new ArrayList(), properties);
    mDetailTable = new SortableTable(model);
    setPreferredWidths(mDetailColumns, mDetailTable);
    JScrollPane scrollPane = new JScrollPane(mDetailTable);
    scrollPane.getViewport().setBackground(Color.LIGHT_GRAY);
    JPanel jPanel = new JPanel();
    jPanel.setBorder(createBorder(detailTableTitle));
    jPanel.setLayout(new BorderLayout());
    jPanel.add(scrollPane, BorderLayout.CENTER);
    jPanel.add(mDetailTableLabel, BorderLayout.SOUTH);
    mDetailComponent = jPanel;
    return jPanel;
  }

  private List getSelectedRows(SortableTable table, DataModelTableModel originalDataModel) {
    if (originalDataModel != null) {
      // Selected view rows are translated to underlying model rows, so the result is independent
      // of the current sort.
      int[] underlyingModelRows = table.getSelectedUnderlyingModelRows();
      List dataModels = new ArrayList(underlyingModelRows.length);
      for (int i = 0; i < underlyingModelRows.length; i++) {
        dataModels.add(originalDataModel.getRow(underlyingModelRows[i]));
      }
      return dataModels;
    }
    return new ArrayList();
  }

  /**
   * @return a list of the selected rows in the master table
   */
  public List getMasterSelections() {
    return getSelectedRows(mMasterTable, mMasterTableModel);
  }

  /**
   * @return a list of the selected rows in the detail table
   */
  public List getDetailSelections() {
    return getSelectedRows(mDetailTable, mDetailTableModel);
  }

  /**
   * @return the unsorted contents of the master table
   */
  public List getMasterRows() {
    return mMasterTableModel.getAllRows();
  }

  /**
   * @return the unsorted contents of the detail table
   */
  public List getDetailRows() {
    return mDetailTableModel.getAllRows();
  }

  /**
   * allows access to more interaction with the master table
   *
   * @return master table
   */
  public SortableTable getMasterTable() {
    return mMasterTable;
  }

  /**
   * allows access to more interaction with the detail table
   *
   * @return detail table
   */
  public SortableTable getDetailTable() {
    return mDetailTable;
  }

  /**
   * sets the title for the master table panel
   *
   * @param title title
   */
  public void setMasterTitle(String title) {
    mMasterComponent.setBorder(createBorder(title));
  }

  /**
   * sets the title for the detail table panel
   *
   * @param title title
   */
  public void setDetailTitle(String title) {
    mDetailComponent.setBorder(createBorder(title));
  }

  protected Border createBorder(String tableTitle) {
    return GuiUtilities.getTitledBorder(tableTitle, Color.ORANGE, Color.BLACK, 5);
  }
}
