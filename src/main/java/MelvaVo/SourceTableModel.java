/*
 * Backs a one-column table whose rows are DataSourceRow entries, plus ComponentEditorHost rows
 * that appear directly below a selected source that has children. Rows are sorted by a
 * DataSourcePriorityComparator built from three source types. Changes to the list happen under
 * this object's lock, while readers iterate over array snapshots, and each insert, removal or sort
 * fires a full data-changed event. Selecting or deselecting a row with children inserts or removes
 * its editor row, with a height animation when the table is showing. Every selection change also
 * starts or stops the registered Lifecycle listeners.
 */
package MelvaVo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public final class SourceTableModel extends AbstractTableModel {
   private static final DisplayName[] sourceTypes;
   private List rows;
   private DataSourcePriorityComparator sorter;
   private RowHeightAnimator transition;
   private DataSourceTable component;
   private List changeListeners;
   private PropertyChangeListener rowListener;
   private PropertyChangeListener selectionListener;

   public SourceTableModel(DataSourceTable table, List sources) {
      super();
      this.changeListeners = new ArrayList();
      // Registered only on rows with children. The editor is inserted at the index right after its
      // row, and on deselection the row found at that index is taken as the editor to remove;
      // otherwise only that row's index is reported as updated.
      this.rowListener = new PropertyChangeListener() {
         public final void propertyChange(PropertyChangeEvent evt)
         {
            DataSourceRow row;
            if((row = (DataSourceRow)evt.getSource()).hasChildren()) {
               // the editor row sits directly below its source row
               int editorIndex = SourceTableModel.this.indexOf(row) + 1;
               if(row.selected) {
                  SourceTableModel.this.insertRowAnimated(new ComponentEditorHost(row), editorIndex, true);
               } else {
                  ComponentEditorHost editor = (ComponentEditorHost)SourceTableModel.this.getValueAt(editorIndex, 0);
                  SourceTableModel.this.removeRowAnimated(editor, true);
               }

            } else {
               SourceTableModel.this.fireTableRowsUpdated(SourceTableModel.this.indexOf(row), SourceTableModel.this.indexOf(row));
            }
         }
      };
      // Forwards every SELECTED change to all Lifecycle listeners, as start for true and stop for
      // false.
      this.selectionListener = new PropertyChangeListener() {
         public final void propertyChange(PropertyChangeEvent evt) {
            SourceTableModel.this.notifyListeners(((DataSourceRow)evt.getSource()).dataSource, ((Boolean)evt.getNewValue()).booleanValue());
         }
      };
      this.component = table;
      // rows and the comparator must exist before setSources, which reads the current selection
      // and sorts.
      this.rows = new ArrayList();
      this.sorter = new DataSourcePriorityComparator(sourceTypes);
      this.setSources(sources);
   }

   /**
    * Only editor rows can be edited, and only when their host says so.
    */
   public final boolean isCellEditable(int row, int column) {
      if(this.getValueAt(row, column) instanceof ComponentEditorHost) {
         return ((ComponentEditorHost)this.getValueAt(row, column)).isEditable();
      } else {
         return false;
      }
   }

   public final String getColumnName(int column) {
      return "";
   }

   public final int getColumnCount() {
      return 1;
   }

   public final synchronized int getRowCount() {
      return this.rows.size();
   }

   /**
    * Every column returns the whole row object; -1 for either index gives null.
    */
   public final synchronized Object getValueAt(int row, int column) {
      return row != -1 && column != -1?this.rows.get(row):null;
   }

   /**
    * Returns source rows only, in current table order; editor rows are skipped.
    */
   public final List getSources() {
      ArrayList sources = new ArrayList();
      Object[] snapshot = this.snapshotRows();

      for(int i = 0; i < snapshot.length; ++i) {
         if(snapshot[i] instanceof DataSourceRow) {
            sources.add(((DataSourceRow)snapshot[i]).dataSource);
         }
      }

      return sources;
   }

   /**
    * Sorts under the lock but fires the change event after releasing it.
    */
   public final void sortRows() {
      synchronized (this) {
         Collections.sort(this.rows, this.sorter);
      }

      this.refresh();
   }

   private void refresh() {
      this.fireTableDataChanged();
   }

   /**
    * Copies the rows under the lock so callers can loop over them without holding it while other
    * threads change the list.
    */
   private synchronized Object[] snapshotRows() {
      return this.rows.toArray(new Object[this.rows.size()]);
   }

   private int indexOfSource(DataSource source) {
      Object[] snapshot = this.snapshotRows();

      for(int i = 0; i < snapshot.length; ++i) {
         if(snapshot[i] instanceof DataSourceRow) {
            if(((DataSourceRow)snapshot[i]).dataSource.equals(source)) {
               return i;
            }
         }
      }

      return -1;
   }

   /**
    * Compares with each row's equals and returns -1 when no row matches.
    */
   public final int indexOf(Object value) {
      Object[] snapshot = this.snapshotRows();

      for(int i = 0; i < snapshot.length; ++i) {
         if(snapshot[i].equals(value)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * A listener already registered is ignored.
    */
   public final void addListener(Lifecycle listener) {
      if(!this.changeListeners.contains(listener)) {
         this.changeListeners.add(listener);
      }

   }

   /**
    * Appends the row, attaches its listeners and then re-sorts, so its final position comes from
    * the comparator; each call fires two data-changed events.
    */
   public final void addSource(DataSource source) {
      DataSourceRow row = new DataSourceRow(source);
      this.insertRow(row, this.getRowCount());
      if(row.hasChildren()) {
         row.addPropertyChangeListener("SELECTED", this.rowListener);
      }

      row.addPropertyChangeListener("SELECTED", this.selectionListener);
      this.sortRows();
   }

   /**
    * Selections are captured before the rows are replaced, then restored for sources that still
    * have a row, matched by equals. Editor rows are dropped. A non-DataSource item throws
    * IllegalArgumentException, leaving the sources added before it in place.
    */
   public final void setSources(List sources) {
      synchronized (this) {
         List previouslySelected = this.getSelectedSources();
         this.rows = new ArrayList();
         Iterator iterator = sources.iterator();

         while(iterator.hasNext()) {
            Object item;
            if(!((item = iterator.next()) instanceof DataSource)) {
               throw new IllegalArgumentException("Only accepts DataSource objects, received " + item);
            }

            this.addSource((DataSource)item);
         }

         iterator = previouslySelected.iterator();

         while(iterator.hasNext()) {
            DataSourceRow row;
            if((row = this.findRow((DataSource)iterator.next())) != null) {
               row.setSelected(true);
            }
         }
      }

   }

   public final List getSelectedSources() {
      ArrayList sources = new ArrayList();
      Iterator iterator = this.getSelectedRows().iterator();

      while(iterator.hasNext()) {
         DataSourceRow row = (DataSourceRow)iterator.next();
         sources.add(row.dataSource);
      }

      return sources;
   }

   public final List getSelectedRows() {
      ArrayList selected = new ArrayList();
      Object[] snapshot = this.snapshotRows();

      for(int i = 0; i < snapshot.length; ++i) {
         if(snapshot[i] instanceof DataSourceRow) {
            DataSourceRow row;
            if((row = (DataSourceRow)snapshot[i]).selected) {
               selected.add(row);
            }
         }
      }

      return selected;
   }

   private List getAllRows() {
      ArrayList allRows = new ArrayList();
      Object[] snapshot = this.snapshotRows();

      for(int i = 0; i < snapshot.length; ++i) {
         if(snapshot[i] instanceof DataSourceRow) {
            allRows.add((DataSourceRow)snapshot[i]);
         }
      }

      return allRows;
   }

   /**
    * Changes the list under the lock, then fires a full data-changed event outside it.
    */
   private void insertRow(Object row, int index) {
      synchronized (this) {
         this.rows.add(index, row);
      }

      this.refresh();
   }

   public final void removeRow(int index) {
      synchronized (this) {
         this.rows.remove(index);
      }

      this.refresh();
   }

   /**
    * Returns the first source row whose source equals the argument, or null.
    */
   public final DataSourceRow findRow(DataSource source) {
      Object[] snapshot = this.snapshotRows();

      for(int i = 0; i < snapshot.length; ++i) {
         if(snapshot[i] instanceof DataSourceRow) {
            DataSourceRow row;
            if((row = (DataSourceRow)snapshot[i]).dataSource.equals(source)) {
               return row;
            }
         }
      }

      return null;
   }

   /**
    * Any running animation is stopped first, so only one transition runs at a time. The row is
    * inserted at once; when animating and the table is showing, a SHOW transition runs and updates
    * the table's preferred size when it ends.
    */
   private void insertRowAnimated(final ComponentEditorHost editor, int index, boolean animate) {
      if(this.transition != null) {
         this.transition.stopAnimation();
      }

      this.insertRow(editor, index);
      if(animate && this.component.isShowing()) {
         this.transition = new RowHeightAnimator(VisibilityState.SHOW, editor, this.component, new Runnable() {
            public final void run() {
               SourceTableModel.this.component.updatePreferredSize();
            }
         });
         this.transition.startAnimation();
      }

   }

   /**
    * Removal runs after the HIDE animation ends, or immediately when not animating or the table
    * isn't showing. The index is looked up only when removal runs, since rows may have moved in
    * the meantime.
    */
   private void removeRowAnimated(final ComponentEditorHost editor, boolean animate) {
      if(this.transition != null) {
         this.transition.stopAnimation();
      }

      Runnable removal = new Runnable() {
         public final void run() {
            int index = SourceTableModel.this.indexOf(editor);
            SourceTableModel.this.removeRow(index);
         }
      };
      if(animate && this.component.isShowing()) {
         this.transition = new RowHeightAnimator(VisibilityState.HIDE, editor, this.component, removal);
         this.transition.startAnimation();
      } else {
         removal.run();
      }

   }

   /**
    * Iterates over an array copy of the listener list.
    */
   private void notifyListeners(DataSource source, boolean selected) {
      Lifecycle[] listeners = (Lifecycle[])this.changeListeners.toArray(new Lifecycle[this.changeListeners.size()]);

      for(int i = 0; i < listeners.length; ++i) {
         if(selected) {
            listeners[i].start();
         } else {
            listeners[i].stop();
         }
      }

   }

   static {
      // The three source types are handed to the comparator in this order.
      sourceTypes = new DisplayName[]{DataSourceManager.LOCAL_DATABASE, PacsSearchItemFactory.PACS_SOURCE, QueryFactory.DICOM_SOURCE};
   }
}
