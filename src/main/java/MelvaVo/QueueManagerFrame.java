/*
 * Window that lists load tasks from a RequestRegistry in a sortable table, with Stop and Clear
 * Complete buttons. buildLayout creates the toolbar before the table, so stopButton exists before
 * the selection listener can call updateStopButton. Row changes arrive through a
 * QueueManagerCallback and go to refreshRows, which records the selected tasks, swaps in the new
 * rows and reselects the same tasks by equality. Stop cancels the selected tasks; Clear Complete
 * asks the registry to remove completed ones.
 */
package MelvaVo;

import DataModels.ModelProperty;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Table.SortableTable;
import GuiUtilities.Table.TableSorter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

public final class QueueManagerFrame extends JFrame {
	private static final String STOP_LABEL = "Stop";
	private final RequestRegistry queue;

	/**
	 * Package-visible so QueueManagerCallback can read it; its model is a TableSorter over the
	 * ActivityTableModel, so view rows must be mapped through the sorter to reach model rows.
	 */
	SortableTable table;
	private JButton stopButton;

	/**
	 * QueueManagerCallback compares item events against this property; a match triggers a repaint
	 * of every row.
	 */
	public static final TaskProperty AE_TITLE = new TaskProperty(new ModelProperty(String.class, "AeTitle", "AeTitle"));

	public QueueManagerFrame(final RequestRegistry queue) {
		this.queue = queue;
		buildLayout();
		setTitle(getWindowTitle());
	}

	private void buildLayout() {
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		getContentPane().setLayout(new GridBagLayout());
		final GridBagBuilder gbb = new GridBagBuilder();

		final JToolBar toolBar = createToolBar();
		// The toolbar row has weighty 0 and keeps its height, while the table row below, with
		// weight 1.0, takes the remaining space.
		getContentPane().add(toolBar, gbb.setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE, 1.0, 0.0).getConstraints());

		final JScrollPane scrollTable = createTable();
		getContentPane().add(scrollTable, gbb.setLocation(0, 1).setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());
	}

	private JScrollPane createTable() {
		final ActivityTableModel model = new ActivityTableModel();
		table = new SortableTable(model);
		queue.addListener(createRowListener(model));
		table.getSelectionModel().addListSelectionListener(new SelectionListener(this));
		table.setDefaultRenderer(PriorityEntry.class, new ProgressCellRenderer());
		table.setDefaultRenderer(Date.class, new DateCellRenderer());
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		final TableColumnModel columnModel = table.getColumnModel();
		// getColumn throws if the widths array has more entries than the table has columns.
		final int[] columnWidths = ActivityTableModel.getColumnWidths();
		for (int i = 0; i < columnWidths.length; i++) {
			columnModel.getColumn(i).setPreferredWidth(columnWidths[i]);
		}
		JScrollPane scrollPane = new JScrollPane(table);

		// Sort by the last column, descending
		final int lastIndex = model.getColumnCount() - 1;
		((TableSorter) table.getModel()).setSortingStatus(lastIndex, -1);
		return scrollPane;
	}

	private DataCallback createRowListener(final ActivityTableModel model) {
		return new QueueManagerCallback(this, model);
	}

	void refreshRows(final ActivityTableModel model, final List<LoadTask> rows) {
		// The selection is captured as task objects, not indices, because indices shift once
		// setRows changes the list.
		final List<LoadTask> selectedItems = selectedItems(table, model);
		model.setRows(rows);
		restoreSelection(table, selectedItems, model.getRows(), (TableSorter) table.getModel());
	}

	void updateStopButton() {
		// The label names only done tasks: done tasks titled "CT" and "MR" give "Stop Task", a
		// single one titled "CT" gives "Stop CT", and with none the label is "Stop" and the button
		// is disabled.
		final List<LoadTask> tasks = ((ActivityTableModel) ((TableSorter) table.getModel()).getTableModel()).getRowsAt(selectedModelRows());
		boolean canActivate = false;
		String title = null;
		for (final LoadTask task : tasks) {
			if (task.isDone()) {
				canActivate = true;
			}
			if (task.isDone()) {
				if (title == null) {
					title = task.getRequest().title;
				}
				else if (!title.equals(task.getRequest().title)) {
					title = "Task";
				}
			}
		}
		stopButton.setText("Stop" + (title != null ? " " + title : ""));
		stopButton.setEnabled(canActivate);
	}

	static List<LoadTask> selectedItems(SortableTable table, ActivityTableModel model) {
		// A null model yields an empty list, so a following restoreSelection only clears the
		// selection.
		if (model == null) {
			return new ArrayList<LoadTask>();
		}
		final int[] selectedRows = table.getSelectedUnderlyingModelRows();
		final List<LoadTask> rows = new ArrayList<LoadTask>(selectedRows.length);
		for (int i = 0; i < selectedRows.length; i++) {
			rows.add(model.getRow(selectedRows[i]));
		}
		return rows;
	}

	public static void restoreSelection(final JTable table, final List<LoadTask> oldSelection, final List<LoadTask> values, final TableSorter sorted) {
		int i;
		// Inverts the sorter's view-to-model map: if view row 0 shows model row 2, rows[2] becomes
		// 0. This needs the sorter's row count to equal values.size().
		final int rows[] = new int[values.size()];
		for (i = 0; i < rows.length; i++) {
			final int modelIndex = sorted.modelIndex(i);
			rows[modelIndex] = i;
		}
		// Clearing first leaves tasks that have disappeared unselected; survivors are found with
		// indexOf, which uses equals and takes the first match.
		table.clearSelection();
		for (i = 0; i < oldSelection.size(); i++) {
			final int mapped = values.indexOf(oldSelection.get(i));
			if (mapped != -1) {
				table.addRowSelectionInterval(rows[mapped], rows[mapped]);
			}
		}
	}

	private JToolBar createToolBar() {
		final GridBagBuilder gbb = new GridBagBuilder();
		final JToolBar toolBar = new JToolBar();
		toolBar.setRollover(true);
		toolBar.setFloatable(false);
		// GridLayout does not read the GridBag constraints passed to add below, so the two buttons
		// share one row in equal cells, in the order added.
		toolBar.setLayout(new GridLayout(1, 2));

		stopButton = new JButton(STOP_LABEL, IconLoader.load("stop.png"));
		stopButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		stopButton.setHorizontalTextPosition(SwingConstants.CENTER);
		stopButton.addActionListener(createStopListener());
		// Stays disabled until updateStopButton finds a done task in the selection.
		stopButton.setEnabled(false);
		toolBar.add(stopButton, gbb.setLocation(0, 0).getConstraints());

		final JButton clearComplete = new JButton("Clear Complete", IconLoader.load("eraser.png"));
		clearComplete.setVerticalTextPosition(SwingConstants.BOTTOM);
		clearComplete.setHorizontalTextPosition(SwingConstants.CENTER);
		clearComplete.addActionListener(createClearListener());
		toolBar.add(clearComplete, gbb.setLocation(1, 0).getConstraints());

		return toolBar;
	}

	private int[] selectedModelRows() {
		// The view indices are converted to model indices in place in the returned array.
		final int table_rows[] = table.getSelectedRows();
		final TableSorter sorted = (TableSorter) table.getModel();
		for (int i = 0; i < table_rows.length; i++) {
			table_rows[i] = sorted.modelIndex(table_rows[i]);
		}
		return table_rows;
	}

	private ActionListener createClearListener() {
		return new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				queue.removeCompleted();
			}
		};
	}

	private ActionListener createStopListener() {
		return new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				// Every selected task is cancelled, whatever its done state.
				final ActivityTableModel model = (ActivityTableModel) ((TableSorter) table.getModel()).getTableModel();
				final List<LoadTask> rows = model.getRowsAt(selectedModelRows());
				for (final LoadTask task : rows) {
					task.cancel();
				}
			}
		};
	}

	private String getWindowTitle() {
		return windowTitle();
	}

	private static String windowTitle() {
		return "Queue Manager - MelvaVo";
	}
}
