/*
 * Shows a ResultTableModel in a table that marks the primary sort column with an arrow icon in its
 * header. Clicking a header re-sorts the model, and the same row objects stay selected afterwards.
 * Status cells are drawn as centred icons with tooltips. A header click reads the selected rows as
 * model objects, sorts and refreshes the model, redraws the headers, then maps the saved objects
 * to their new row indices. mSortingData is true only during that sequence, and isSortingData
 * reports it. getSelection wraps the model's selected row objects in a ViewSet, and the popup menu
 * is kept for MouseAdapter subclasses.
 */
package SoldeRo.Gui;

import GuiUtilities.Table.TableMouseListener;

import SoldeRo.Data.Status;
import SoldeRo.View.ViewSet;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// JTable sub-class used to create a JTable with a popup menu, sorting on
// header click, and a descending/ascending arrow image in the column header.
public class ResultTable extends JTable {

  private boolean mSortingData;
  private IconHeaderRenderer mIconHeaderRender;
  private IconCellRenderer mIconCellRenderer;
  private JPopupMenu mPopupMenu;

  public ResultTable(ResultTableModel model, JPopupMenu popupMenu) {
      super(model);

      mPopupMenu = popupMenu;
      mIconHeaderRender = new IconHeaderRenderer();
      // One header renderer and one cell renderer are shared by every column.
      mIconCellRenderer = new IconCellRenderer();

      // Multiple intervals are needed because a selection restored after sorting can be scattered
      // across rows.
      setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      getTableHeader().addMouseListener(new TableColumnMouseAdapter(this));

      int columnCount = getModel().getColumnCount();
      for(int i=0; i<columnCount; i++) {
          getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(mIconHeaderRender);
          getColumnModel().getColumn(i).setCellRenderer(mIconCellRenderer);
          // Each column's preferred width comes from the model, using model column i, which
          // matches view column i at construction.
          getColumnModel().getColumn(i).setPreferredWidth(model.getColumnWidth(i));
      }
      // With reordering off, view index i keeps matching model index i, which updateTableHeader
      // relies on when it pairs columnModel.getColumn(i) with model.getColumnName(i).
      getTableHeader().setReorderingAllowed(false);
      setColumnSelectionAllowed(false);
      setRowSelectionAllowed(true);
  }

  // update column headers, marking the primary sort column with an arrow
  public void updateTableHeader() {
      TableColumnModel columnModel = getColumnModel();
      ResultTableModel model = (ResultTableModel) getModel();
      // If no column index equals sortIndex, every header is set to plain text with no arrow.
      int sortIndex = model.getPrimarySortColumnIndex();
      for (int i=0, n=columnModel.getColumnCount(); i<n; i++) {
          TableColumn column = columnModel.getColumn(i);
          Object columnIdentifier;
          if (sortIndex == i)
              columnIdentifier = new TextAndIcon(model.getColumnName(i), getSortIcon(model.isPrimarySortAscending()));
          else
              columnIdentifier = model.getColumnName(i);
          column.setHeaderValue(columnIdentifier);
      }
      // Header values were set directly on the columns rather than through model events, so the
      // header is laid out and repainted explicitly.
      getTableHeader().resizeAndRepaint();
  }

  public boolean isSortingData() {
    return mSortingData;
  }

  private Icon getSortIcon(boolean isAscending) {
      if (isAscending)
          return GlobalState.getImageIcon("/SoldeRo/Gui/Icons/up.gif");
      else
          return GlobalState.getImageIcon("/SoldeRo/Gui/Icons/down.gif");
  }

  public JPopupMenu getPopupMenu() {
    return mPopupMenu;
  }

  /**
       * Gets the current set of selected objects in the result table.
       */
    public ViewSet getSelection() {
          ResultTableModel model = (ResultTableModel) getModel();
          // The selected view indices go straight to the model; no row sorter is installed here,
          // so view rows and model rows are the same.
          return new ViewSet(model.getSelectedRows(getSelectedRows()));
   }

  // Sorts the table by the clicked column header and restores the selection.
  class TableColumnMouseAdapter extends java.awt.event.MouseAdapter {
      private ResultTable mTable;

      TableColumnMouseAdapter(ResultTable table) {
        mTable = table;
      }

      public void mouseClicked(MouseEvent e) {
          TableColumnModel columnModel = mTable.getColumnModel();
          // The click's x coordinate is mapped first to a view column, then to the model column
          // the sort uses; a click beyond the last column gives -1.
          int viewColumn = columnModel.getColumnIndexAtX(e.getX());
          int column = mTable.convertColumnIndexToModel(viewColumn);
          ResultTableModel model = ((ResultTableModel) mTable.getModel());
          // Selections are captured as model objects before sorting, because row indices change
          // with the order.
          List selections = model.getSelectedRows(mTable.getSelectedRows());
          // Set before fireTableDataChanged, which makes JTable clear the selection. Selection
          // events during the refresh and the restore therefore see isSortingData() as true.
          mSortingData = true;
          model.sortByColumn(column);
          model.fireTableDataChanged();
          mTable.updateTableHeader();
          // restore selection
          int[] newSelection = model.getRowIndices(selections);
          // Each restored row is added as its own one-row interval, so scattered rows are
          // reselected individually.
          mTable.getSelectionModel().clearSelection();
          for (int j=0; j<newSelection.length; j++)
              mTable.getSelectionModel().addSelectionInterval(newSelection[j], newSelection[j]);

          mSortingData = false;
      }
  }

  class IconHeaderRenderer extends DefaultTableCellRenderer {

      public Component getTableCellRendererComponent(JTable table,
                                                     Object value, boolean isSelected, boolean hasFocus, int row, int column) {
          // because this is an ad-hoc renderer, there is none of the mechanism, which would
          // normally provide this, in place
          if (table != null) {
              JTableHeader header = table.getTableHeader();
              if (header != null) {
                  setForeground(header.getForeground());
                  setBackground(header.getBackground());
                  setFont(header.getFont());
              }
          }

          if (value instanceof TextAndIcon) {
              setIcon(((TextAndIcon) value).mIcon);
              setText(((TextAndIcon) value).mText);
          } else {
              setText((value == null) ? "" : value.toString());
              setIcon(null);
          }
          setBorder(UIManager.getBorder("TableHeader.cellBorder"));
          setHorizontalAlignment(SwingConstants.CENTER);
          // LEADING places the text before the icon, so the sort arrow appears after the column
          // name.
          setHorizontalTextPosition(SwingConstants.LEADING);
          return this;
      }
  }

  /*
 * The object used for table column headers so they can have an icon and text.
 */
  class TextAndIcon {
      TextAndIcon(String text, Icon icon) {
          mText = text;
          mIcon = icon;
      }

      String mText;
      Icon mIcon;
  }

  class IconCellRenderer extends DefaultTableCellRenderer {

      public Component getTableCellRendererComponent(JTable table,
                                                     Object value, boolean isSelected, boolean hasFocus, int row, int column) {
          // Colours, font, icon and tooltip are all reset on each call, because one renderer
          // component is reused for every cell.
          if (isSelected) {
              super.setForeground(table.getSelectionForeground());
              super.setBackground(table.getSelectionBackground());
          } else {
              super.setForeground(table.getForeground());
              super.setBackground(table.getBackground());
          }

          setFont(table.getFont());

          if (value instanceof Status) {
              Status status = (Status)value;
              setIcon(status.getIcon());
              setText(null);
              // UNKNOWN shows only its icon with no tooltip; any other status uses its toString as
              // the tooltip.
              setToolTipText(status == Status.UNKNOWN? null : status.toString());
              setHorizontalAlignment(SwingConstants.CENTER);
          } else {
              setHorizontalAlignment(SwingConstants.LEFT);
              setText((value == null) ? "" : value.toString());
              setIcon(null);
              setToolTipText(null);
          }

          setHorizontalTextPosition(SwingConstants.LEADING);
          return this;
      }
  }

  // a base mouse listener that shows the table's popup menu.
  static abstract class MouseAdapter extends TableMouseListener {
    protected ResultTable mTable;

    /**
     * Passes the table's popup menu to TableMouseListener and keeps the table for subclasses'
     * handlers.
     */
    public MouseAdapter(ResultTable table) {
      super(table.getPopupMenu());
      mTable = table;
    }
  }
}
