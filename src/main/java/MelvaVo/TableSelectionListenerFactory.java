/*
 * Creates one selection listener per JTable that reports only settled selection changes to the
 * owning WorkspaceFrame, as a TableSelectionEvent for that table.
 */
package MelvaVo;

import GuiUtilities.Table.ListSelectionListenerFactory;
import GuiUtilities.Table.TableSelectionEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class TableSelectionListenerFactory implements ListSelectionListenerFactory {
   private final WorkspaceFrame application;

   public TableSelectionListenerFactory(WorkspaceFrame application) {
      this.application = application;
   }

   public ListSelectionListener createListSelectionListener(final JTable table) {
      return new ListSelectionListener() {

         public void valueChanged(ListSelectionEvent e) {
            // Events fired while a selection is still changing, such as during a drag, are
            // skipped, so only the final selection is reported.
            if (!e.getValueIsAdjusting()) {
               getOwner(TableSelectionListenerFactory.this).onTableSelection(new TableSelectionEvent(table));
            }

         }
      };
   }

   /**
    * Static accessor that lets the anonymous listener reach the factory's frame.
    */
   public static WorkspaceFrame getOwner(TableSelectionListenerFactory tableSelectionListenerFactory) {
      return tableSelectionListenerFactory.application;
   }
}
