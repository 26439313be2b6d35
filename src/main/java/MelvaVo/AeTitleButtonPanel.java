/*
 * Builds a single column of five buttons that edit the rows of a server table: add, remove, move
 * up, move down and verify. The first four handlers first end any cell edit through
 * DicomSettingsPanel.stopEditing, then change the ServerTableModel, then reselect the affected row
 * so the selection follows the data. Verify only forwards to the supplied listener. The handlers
 * mix table.getModel() and the passed tableModel, so they assume both refer to the same model.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * The panel that contains a set of buttons for editing the AE Titles of a server table.
 */
public final class AeTitleButtonPanel extends JPanel {
	private final JButton addButton;
	private final JButton removeButton;
	private final JButton upButton;
	private final JButton downButton;
	private final JButton verifyButton;

	public AeTitleButtonPanel(final JTable table, final ServerTableModel tableModel, final ActionListener verifyListener) {
		super();
		// One column of equal cells, filled top to bottom in the order the buttons are added
		// below.
		setLayout(new GridLayout(5, 1));

		addButton = new JButton("Add AE Title");
		addButton.setIcon(IconLoader.loadIcon("add.png"));
		addButton.setHorizontalAlignment(JButton.LEFT);
		add(addButton);
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				DicomSettingsPanel.stopEditing(table);
				// Reuses the first half-filled row instead of appending another, so repeated
				// clicks do not pile up empty entries; when none exists, the row count read before
				// addRow is the new row's index (3 rows, so the new row is 3).
				int newRow = findBlankRow((ServerTableModel)table.getModel());
				if (newRow == -1) {
					newRow = table.getRowCount();
					tableModel.addRow();
				}
				// Focus goes to the table first so the editor opened in column 0 of the new row
				// receives keystrokes.
				table.requestFocusInWindow();
				table.editCellAt(newRow, 0);
				table.setRowSelectionInterval(newRow, newRow);
				table.setColumnSelectionInterval(0, 0);
			}

			// Scans top-down and returns the first row whose AE title or hostname is blank, or -1
			// when there is none, including on an empty model.
			private int findBlankRow(final ServerTableModel dsServerTableModel) {
				for (int i = 0; i < dsServerTableModel.getRowCount(); i++) {
					final DicomServerConfig dicomServerConfig = dsServerTableModel.getRow(i);
					if (StringCheck.isStringBlank(dicomServerConfig.aeTitle) ||
							StringCheck.isStringBlank(dicomServerConfig.hostname)) {
						return i;
					}
				}
				return -1;
			}
		});

		removeButton = new JButton("Remove AE Title");
		removeButton.setIcon(IconLoader.loadIcon("remove.png"));
		removeButton.setHorizontalAlignment(JButton.LEFT);
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				final int[] selectedRows = table.getSelectedRows();
				if (selectedRows.length == 0) return;

				// When stopEditing returns false and an editor is still open, the edit is
				// cancelled so the editor is not left on a row that is about to be removed.
				if (!DicomSettingsPanel.stopEditing(table) && (table.getCellEditor() != null)) {
					table.getCellEditor().cancelCellEditing();
				}
				tableModel.removeRows(selectedRows);
				if (tableModel.getRowCount() == 0) return;

				// after removing, select the row now at the position of the
				// first removed one (or the last row if that is past the end)
				final int prevRow = Math.min(tableModel.getRowCount() - 1, selectedRows[0]);
				// Example: with rows 0 to 4, removing 3 and 4 leaves 3 rows, so min(2, 3) selects
				// row 2, the new last row.
				table.getSelectionModel().setSelectionInterval(prevRow, prevRow);
			}
		});
		add(removeButton);

		upButton = new JButton("Up");
		upButton.setIcon(IconLoader.loadIcon("up-16.png"));
		upButton.setHorizontalAlignment(JButton.LEFT);
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				DicomSettingsPanel.stopEditing(table);
				final int rowNo = table.getSelectedRow();
				if (rowNo < 0) return;

				if (tableModel.getRowCount() == 0) return;

				// Clamped at 0: on row 0 the row is swapped with itself, so nothing moves; on row
				// 3 it swaps with row 2.
				final int newPos = Math.max(0, rowNo - 1);
				((ServerTableModel)table.getModel()).swapRows(newPos, rowNo);

				// The moved row is reselected so repeated clicks keep moving the same entry.
				table.getSelectionModel().setSelectionInterval(newPos, newPos);
			}
		});
		add(upButton);

		downButton = new JButton("Down");
		downButton.setIcon(IconLoader.loadIcon("down-16.png"));
		downButton.setHorizontalAlignment(JButton.LEFT);
		downButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				DicomSettingsPanel.stopEditing(table);
				final int rowNo = table.getSelectedRow();
				if (rowNo < 0) return;

				if (tableModel.getRowCount() == 0) return;

				// Clamped to the last index: on the last row the swap is with itself and the order
				// stays unchanged.
				final int newPos = Math.min(tableModel.getRowCount() - 1, rowNo + 1);
				((ServerTableModel)table.getModel()).swapRows(newPos, rowNo);

				table.getSelectionModel().setSelectionInterval(newPos, newPos);
			}
		});
		add(downButton);

		verifyButton = new JButton("Verify AE Title");
		verifyButton.setIcon(IconLoader.loadIcon("verify.png"));
		verifyButton.setHorizontalAlignment(JButton.LEFT);
		verifyButton.addActionListener(verifyListener);
		add(verifyButton);
	}
}
