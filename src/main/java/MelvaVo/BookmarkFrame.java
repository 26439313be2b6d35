/*
 * Single window for managing server bookmarks: it loads the list from the launcher settings into a
 * CheckableItemTableModel, shows it in a table, and lets the user set a default, add, edit, remove
 * and reorder entries. Toolbar buttons and a table double-click call the public edit methods,
 * which change the model. A model listener writes the whole list back to the store on each
 * reported change, and closing the window with its close box saves again. Selection changes update
 * which buttons are enabled and broadcast the chosen bookmark through GlobalEvents. All UI is
 * built once, in the private constructor of the eagerly created instance.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public final class BookmarkFrame extends JFrame
{
	/**
	 * Row offset for Down; Up passes -1 directly, so moveSelected shifts the selection by exactly
	 * one row either way.
	 */
	private static final int MOVE_STEP = 1;

	/**
	 * Created when the class is initialised, so the first getInstance call reads the launcher
	 * settings and builds the whole window.
	 */
	private static final BookmarkFrame INSTANCE = new BookmarkFrame();

	/**
	 * One constraints object reused by addToContentGrid for every component; its insets are set
	 * once in buildUi and kept for all of them.
	 */
	private GridBagConstraints constraints;
	private JTable             bookmarkTable;
	private JScrollPane        tableScroll;
	private JButton            defaultButton;
	private JButton            addButton;
	private JButton            editButton;
	private JButton            removeButton;
	private JButton            upButton;
	private JButton            downButton;
	private JButton            closeButton;
	/**
	 * Launcher settings store that supplies the bookmarks in loadBookmarks and receives them in
	 * saveBookmarks.
	 */
	private UserPreferences    bookmarkStore;

	/**
	 * Cleared by the first show, so the window is centred only once and later shows keep the
	 * position the user left it at.
	 */
	private boolean            firstShow = true;

	public static BookmarkFrame getInstance()
	{
		return INSTANCE;
	}

	private BookmarkFrame()
	{
		super("Server Bookmarks");

		// The store must be set before buildUi runs, because buildUi calls loadBookmarks, which
		// reads from it.
		bookmarkStore = ViewerPreferences.getInstance().launcherSettings;

		buildUi();
	}

	private void buildUi()
	{
		final ActionListener showDefaultListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				makeDefault();
			}
		};

		final ActionListener removeListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				removeSelected();
			}
		};

		final ActionListener upListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				moveSelected(-1);
			}
		};

		final ActionListener downListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				moveSelected(MOVE_STEP);
			}
		};

		final ActionListener addListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// The dialog returns null when no bookmark was created, and then nothing is added.
				UrlEntry bookmark = BookmarkEditDialog.createBookmark(BookmarkFrame.this);
				if (bookmark == null)
					return;

				addBookmark(bookmark);
			}
		};

		ActionListener editListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				editSelected();
			}
		};

		final ActionListener closeListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				BookmarkFrame.this.dispose();
			}
		};

		final MouseAdapter tableMouseListener = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Only a double-click edits; single clicks just change the selection, which
				// tableListener handles.
				if (e.getClickCount() == 2)
				{
					editSelected();
				}
			}
		};

		final ListSelectionListener tableListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent evt)
			{
				// Button states update on every event, including adjusting ones, while
				// onSelectionChanged ignores those.
				updateButtonStates();
				onSelectionChanged(evt);
			}
		};

		final WindowAdapter windowListener = new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				// Saves only on the window's close box; the Close button calls dispose directly,
				// which does not raise windowClosing.
				saveBookmarks();
			}
		};

		GridBagLayout gridBag = new GridBagLayout();
		constraints = new GridBagConstraints();
		JPanel content = new JPanel();
		// pack uses this size, giving an initial 455 by 300 content area.
		content.setPreferredSize(new Dimension(455, 300));
		setContentPane(content);
		getContentPane().setLayout(gridBag);
		constraints.insets = new Insets(1, 1, 1, 1);
		addWindowListener(windowListener);

		bookmarkTable = new JTable();
		tableScroll = new JScrollPane(bookmarkTable);
		// The model must be set before the column setup below: setModel rebuilds the table's
		// columns, which would discard header values and widths set earlier.
		loadBookmarks();
		bookmarkTable.setDefaultRenderer(Object.class, new BoldCheckCellRenderer());
		bookmarkTable.getColumnModel().getColumn(0).setHeaderValue("");
		bookmarkTable.getColumnModel().getColumn(0).setMaxWidth(10);
		bookmarkTable.getColumnModel().getColumn(1).setHeaderValue("Name");
		bookmarkTable.getColumnModel().getColumn(2).setHeaderValue("Server Address");
		// A fixed column order keeps columns 0 to 2 matching the header values set above.
		bookmarkTable.getTableHeader().setReorderingAllowed(false);
		bookmarkTable.addMouseListener(tableMouseListener);
		bookmarkTable.getSelectionModel().addListSelectionListener(tableListener);
		// The table spans both grid columns in row 1 and takes all extra space.
		addToContentGrid(tableScroll, 0, 1, 2, 1, 100, 100, GridBagConstraints.BOTH);

		JToolBar tb = new JToolBar();
		tb.setRollover(true);
		tb.setFloatable(false);
		// The toolbar sits in row 0, column 0, stretched horizontally but given no extra weight,
		// so the table gets all spare space.
		addToContent(tb, 0, 0);
		
		tb.setLayout(new GridLayout(1, 8));

		defaultButton = new JButton("Default", IconLoader.getIcon("ok.png", 16, 16));
		defaultButton.addActionListener(showDefaultListener);
		defaultButton.setVerticalTextPosition(JButton.BOTTOM);
		defaultButton.setHorizontalTextPosition(JButton.CENTER);
		tb.add(defaultButton);

		addButton = new JButton("Add", IconLoader.getIcon("add.png", 16, 16));
		addButton.addActionListener(addListener);
		addButton.setVerticalTextPosition(JButton.BOTTOM);
		addButton.setHorizontalTextPosition(JButton.CENTER);
		tb.add(addButton);

		editButton = new JButton("Edit", IconLoader.getIcon("edit.png", 16, 16));
		editButton.addActionListener(editListener);
		editButton.setVerticalTextPosition(JButton.BOTTOM);
		editButton.setHorizontalTextPosition(JButton.CENTER);
		tb.add(editButton);

		removeButton = new JButton("Remove", IconLoader.getIcon("remove.png", 16, 16));
		removeButton.addActionListener(removeListener);
		removeButton.setVerticalTextPosition(JButton.BOTTOM);
		removeButton.setHorizontalTextPosition(JButton.CENTER);
		tb.add(removeButton);

		upButton = new JButton("Up", IconLoader.getIcon("up-16.png"));
		upButton.addActionListener(upListener);
		upButton.setVerticalTextPosition(JButton.BOTTOM);
		upButton.setHorizontalTextPosition(JButton.CENTER);
		tb.add(upButton);

		downButton = new JButton("Down", IconLoader.getIcon("down-16.png"));
		downButton.addActionListener(downListener);
		downButton.setVerticalTextPosition(JButton.BOTTOM);
		downButton.setHorizontalTextPosition(JButton.CENTER);
		tb.add(downButton);

		tb.add(Box.createHorizontalGlue());

		closeButton = new JButton("Close");
		closeButton.addActionListener(closeListener);
		// Row 2, spanning both columns, with no fill and zero weight, so the button keeps its own
		// size and is centred under the table.
		addToContentGrid(closeButton, 0, 2, 2, 1, 0, 0, GridBagConstraints.NONE);

		// Sets the state before any row is selected: Default, Edit, Remove, Up and Down start
		// disabled, while Add and Close are never managed here.
		updateButtonStates();

		pack();
	}

	public void show()
	{
		if (firstShow)
			GuiUtilities.centerWindow(this);
		firstShow = false;
		super.show();
	}

	private void onSelectionChanged(ListSelectionEvent evt)
	{
		CheckableItemTableModel tableModel = (CheckableItemTableModel) bookmarkTable.getModel();
		// Ignores intermediate events while the selection is still being dragged, so one event is
		// fired per final selection.
		if (evt.getValueIsAdjusting())
			return;

		int row = bookmarkTable.getSelectedRow();
		// Guards against an empty selection (-1) and against a row index the model no longer has.
		if (row < 0 || row >= tableModel.getRowCount())
			return;
		final UrlEntry selected = tableModel.getItem(row);

		// Listeners get the bookmark as the item of a PaletteSelectionEvent (the login window
		// selects it), or through the public field of this anonymous subclass.
		GlobalEvents.getInstance().fireEvent(new PaletteSelectionEvent(this, selected)
		{
			public final UrlEntry bookmark = selected;

			public UrlEntry getBookmark()
			{
				return bookmark;
			}
		});
	}

	private void updateButtonStates()
	{
		boolean empty = bookmarkTable.getSelectedRow() == -1;

		// Remove works on any non-empty selection; the others need exactly one row. For example,
		// with rows 1 and 3 selected, only Remove is enabled among these five.
		boolean singleton = bookmarkTable.getSelectedRows().length == 1;
		defaultButton.setEnabled(!empty && singleton);
		editButton.setEnabled(!empty && singleton);
		removeButton.setEnabled(!empty);
		downButton.setEnabled(!empty && singleton);
		upButton.setEnabled(!empty && singleton);
	}

	public void saveBookmarks()
	{
		DebugLog.trace("Saving Bookmarks.. ");
		// The whole list is saved each time, in the model's order, so moves are stored as well as
		// edits.
		List items = ((CheckableItemTableModel) bookmarkTable.getModel()).getItems();
		bookmarkStore.saveBookmarks(items);
	}

	public void addBookmark(UrlEntry newData)
	{
		CheckableItemTableModel model = (CheckableItemTableModel) bookmarkTable.getModel();
		model.addItem(newData);
		// Selects the model's last row after the add, which also fires the selection listener and
		// updates the buttons.
		bookmarkTable.setRowSelectionInterval(model.getRowCount() - 1, model.getRowCount() - 1);
	}

	public void editSelected()
	{
		int selectedRow = bookmarkTable.getSelectedRow();
		if (selectedRow == -1)
			return;

		CheckableItemTableModel model = (CheckableItemTableModel) bookmarkTable.getModel();
		// A null result leaves the row untouched; the returned entry is not put into the model,
		// and only row selectedRow is refreshed.
		UrlEntry newData = BookmarkEditDialog.editBookmark(this, model.getItemAt(selectedRow));
		if (newData == null)
			return;
		model.refreshRow(selectedRow);
	}

	public void moveSelected(int delta)
	{
		int selectedRow = bookmarkTable.getSelectedRow();
		if (selectedRow == -1)
			return;

		int destinationRow = selectedRow + delta;
		// Example: with 5 rows and row 4 selected, Down gives 5, which is out of range, so nothing
		// moves; Up on row 0 gives -1 and is rejected too.
		if (destinationRow >= bookmarkTable.getRowCount() || destinationRow < 0)
			return;

		CheckableItemTableModel model = (CheckableItemTableModel) bookmarkTable.getModel();
		model.swapItems(selectedRow, destinationRow);

		// The selection follows the moved item, so repeated Up or Down presses keep moving the
		// same bookmark.
		bookmarkTable.setRowSelectionInterval(destinationRow, destinationRow);
	}

	public void removeSelected()
	{
		// All selected rows are passed at once; with nothing selected this is an empty array,
		// though the Remove button is disabled then.
		int[] rows = bookmarkTable.getSelectedRows();
		CheckableItemTableModel model = (CheckableItemTableModel) bookmarkTable.getModel();
		model.removeItems(rows);
	}

	public void makeDefault()
	{
		int selectedRow = bookmarkTable.getSelectedRow();
		// getSelectedRow gives the first selected row; the Default button is enabled only when
		// exactly one row is selected.
		if (selectedRow == -1)
			return;

		CheckableItemTableModel tableModel = (CheckableItemTableModel) bookmarkTable.getModel();
		tableModel.selectItem(selectedRow);
	}

	private void addToContent(JComponent component, int x, int y)
	{
		addToContentGrid(component, x, y, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL);
	}

	/**
	 * Every call sets all seven placement fields on the shared constraints, so no value carries
	 * over from the previous component; GridBagLayout copies the constraints on add, so later
	 * changes to the object do not move earlier components.
	 */
	private void addToContentGrid(JComponent component, int x, int y, int width, int height, int weightx, int weighty, int fill)
	{
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridwidth = width;
		constraints.gridheight = height;
		constraints.weightx = weightx;
		constraints.weighty = weighty;
		constraints.fill = fill;
		getContentPane().add(component, constraints);
	}

	private void loadBookmarks()
	{
		List bookmarks = bookmarkStore.getBookmarks();
		boolean defaultFound = false;
		UrlEntry bookmark;
		// Only the first enabled bookmark stays enabled
		for (Iterator i = bookmarks.iterator(); i.hasNext(); )
		{
			bookmark = (UrlEntry) i.next();
			if (!bookmark.enabled)
				continue;

			// Example: enabled flags true, false, true, true become true, false, false, false; the
			// first enabled entry sets defaultFound, and each later enabled one is switched off.
			if (!defaultFound)
				defaultFound = !defaultFound;
			else 
			{
				bookmark.enabled = false;
			}
		}

		CheckableItemTableModel tableModel = new CheckableItemTableModel(bookmarks);
		// Every change the model reports saves the full list at once, so changes persist without
		// the window being closed.
		tableModel.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				saveBookmarks();
			}
		});
		bookmarkTable.setModel(tableModel);
	}

	private static void addDefaultBookmarks(ArrayList bookmarks)
	{
		for (int i = 0; i < 20; i++)
		{
			UrlEntry bookmark;
			try
			{
				bookmark = new UrlEntry("Default Site Name", "", "http://www.apple.com:80", true);
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				System.exit(1);

				return;
			}
			bookmarks.add(bookmark);
		}
	}
}
