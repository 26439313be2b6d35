/*
 * Forwards data-source events to the queue manager frame. Pair and batch events replace the table
 * rows through refreshRows, while item events for the AeTitle property or a built-in property
 * schedule a repaint of all rows on the Swing event thread that keeps the selection.
 */
package MelvaVo;

import GuiUtilities.Table.TableSorter;

import java.util.List;

import javax.swing.SwingUtilities;

public final class QueueManagerCallback implements DataCallback {
	private Runnable pending;
	private final ActivityTableModel model;
	private final QueueManagerFrame frame;

	public QueueManagerCallback(final QueueManagerFrame frame, final ActivityTableModel model) {
		this.frame = frame;
		this.model = model;
	}

	public final void onItem(final TaskProperty task) {
		if (task.equals(QueueManagerFrame.AE_TITLE) || task.isBuiltIn()) {
			// pending coalesces item events: while a repaint is queued, further events are
			// dropped, and run clears it first so a later event schedules a new one.
			if (pending != null) {
				return;
			}
			pending = new Runnable() {
				public final void run() {
					pending = null;
					final List<LoadTask> selectedItems = QueueManagerFrame.selectedItems(frame.table, model);
					model.fireTableRowsUpdated(0, model.getRowCount() - 1);
					QueueManagerFrame.restoreSelection(frame.table, selectedItems, model.getRows(), (TableSorter) frame.table.getModel());
				}
			};
			SwingUtilities.invokeLater(pending);
		}
	}

	public final void onPair(final List addedItems, final List removedItems) {
		frame.refreshRows(model, addedItems);
	}

	public final void onBatch(final List items) {
		frame.refreshRows(model, items);
	}
}
