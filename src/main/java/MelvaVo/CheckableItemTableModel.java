/*
 * Shows a caller-supplied list of UrlEntry objects as a read-only Swing table with three columns:
 * an enabled flag, a display name and the URL text. The list is kept by reference, so removeItems,
 * swapItems and addItem change the caller's list, and each of them fires a table event so views
 * repaint. After selectItem, the chosen entry is the only enabled one.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public final class CheckableItemTableModel extends AbstractTableModel {
	public static final int COLUMN_COUNT = 3;
	public static final int COLUMN_SELECTED = 0;
	public static final int COLUMN_NAME = 1;
	public static final int COLUMN_URL = 2;
	/**
	 * This is the constructor's list itself, not a copy. Every element is cast to UrlEntry, so an
	 * element of any other type fails with ClassCastException when read.
	 */
	private final List items;

	public CheckableItemTableModel(List items) {
		this.items = items;
	}

	public final int getColumnCount() {
		return COLUMN_COUNT;
	}

	public final int getRowCount() {
		return items.size();
	}

	public final Object getValueAt(int rowIndex, int columnIndex) {
		UrlEntry item;
		item = (UrlEntry)items.get(rowIndex);
		switch (columnIndex) {
			case COLUMN_SELECTED: {
				return new Boolean(item.enabled);
			}
			case COLUMN_NAME: {
				return item.getDisplayName();
			}
			case COLUMN_URL: {
				return item.url.toString();
			}
			default: {
				// An unknown column index returns message text instead of throwing.
				return "Error, invalid column!";
			}
		}
	}

	public final boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public final UrlEntry getItem(int index) {
		return (UrlEntry)items.get(index);
	}

	public final List getItems() {
		// Returns a shallow copy, so reordering the result does not change the model or skip its
		// events.
		return new ArrayList(items);
	}

	public final void selectItem(int index) {
		UrlEntry entry;
		// Clears the first enabled entry, then rescans from row 0 until none is left, so several
		// enabled entries are all cleared.
		while ((entry = findSelectedItem()) != null) {
			entry.enabled = false;
		}
		getItem(index).enabled = true;
		// Repaints every row, because both the old and the new selection may change.
		fireTableRowsUpdated(0, getRowCount());
	}

	private UrlEntry findSelectedItem() {
		for (int i = 0; i < getRowCount(); ++i) {
			if (getItem(i).enabled) {
				return getItem(i);
			}
		}
		return null;
	}

	public final void removeItems(int[] array) {
		// Sorts the caller's array in place, then removes from the highest index down so earlier
		// removals do not shift later indices; for {3,1}, row 3 goes before row 1.
		Arrays.sort(array);
		for (int i = array.length - 1; i >= 0; --i) {
			items.remove(array[i]);
		}
		fireTableDataChanged();
	}

	public final void swapItems(int row1, int row2) {
		Object temp = items.get(row1);
		items.set(row1, items.get(row2));
		items.set(row2, temp);
		fireTableRowsUpdated(0, getRowCount());
	}

	public final void addItem(UrlEntry item) {
		items.add(item);
		// The new item is at index size-1 after the add.
		fireTableRowsInserted(this.getRowCount() - 1, this.getRowCount() - 1);
	}

	public final UrlEntry getItemAt(int i) {
		return (UrlEntry)items.get(i);
	}

	public final void refreshRow(int i) {
		fireTableRowsUpdated(i, i);
	}
}
