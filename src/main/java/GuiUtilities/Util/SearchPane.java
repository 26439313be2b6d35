package GuiUtilities.Util;

import GuiUtilities.Table.ColumnDescription;
import GuiUtilities.Table.MasterDetailPanel;
import GuiUtilities.Table.TableMouseListener;
import LandeNor.DebugManager;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JOptionPane;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * A search pane: a query panel on top and, below it, the results in a
 * master table and a detail table. A selection in the master table is
 * passed to masterSelectionChange, which fills the detail table.
 */
public abstract class SearchPane extends javax.swing.JPanel
{
	/** the window that shows this pane; parent of its dialogs */
	protected Window mParentWindow;

	/** the query panel shown on top; null until setQueryPanel is called */
	protected QueryPanel mQueryPanel;

	private final MasterDetailPanel mMasterDetailPanel;
	private TableMouseListener mMasterMouseListener;
	private TableMouseListener mDetailMouseListener;

	/**
	 * @param parentWindow  the window that shows this pane
	 * @param masterTitle   the title of the master table
	 * @param masterColumns the columns of the master table
	 * @param detailTitle   the title of the detail table
	 * @param detailColumns the columns of the detail table
	 */
	public SearchPane(Window parentWindow, String masterTitle, ColumnDescription[] masterColumns,
		String detailTitle, ColumnDescription[] detailColumns)
	{
		super(new BorderLayout());
		mParentWindow = parentWindow;
		// The anonymous subclass passes master selections on to this pane's abstract method, which
		// a subclass implements.
		mMasterDetailPanel = new MasterDetailPanel(masterTitle, masterColumns, detailTitle, detailColumns)
		{
			public void masterSelectionChange(Collection masterSelections)
			{
				SearchPane.this.masterSelectionChange(masterSelections);
			}
		};
		add(mMasterDetailPanel, BorderLayout.CENTER);
	}

	/**
	 * Called with the rows selected in the master table whenever they change.
	 */
	public abstract void masterSelectionChange(Collection masterSelections);

	public MasterDetailPanel getMasterDetailPanel()
	{
		return mMasterDetailPanel;
	}

	/**
	 * Shows the given query panel on top, in place of the one shown before.
	 */
	public void setQueryPanel(QueryPanel queryPanel)
	{
		// BorderLayout.NORTH holds a single component, so the old panel is removed before the new
		// one goes in. Null just removes it.
		if (mQueryPanel != null)
		{
			remove(mQueryPanel);
		}
		mQueryPanel = queryPanel;
		if (mQueryPanel != null)
		{
			add(mQueryPanel, BorderLayout.NORTH);
		}
		// The component tree changed, possibly while the pane is showing, so it is laid out and
		// painted again.
		revalidate();
		repaint();
	}

	/**
	 * Empties the master and the detail table.
	 */
	public void clearTables()
	{
		// The detail table is cleared as well, since it belongs to a master selection that no
		// longer exists.
		mMasterDetailPanel.setMasterTableModel(Collections.EMPTY_LIST);
		mMasterDetailPanel.setDetailTableModel(Collections.EMPTY_LIST);
	}

	/**
	 * Logs the error and shows it in an error dialog over the parent window.
	 */
	public void showError(String message, String title, Throwable e)
	{
		// The error is logged first because the modal dialog blocks until the user closes it.
		DebugManager.getDefault().printException(message, e);
		JOptionPane.showMessageDialog(mParentWindow, message, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows the menu when the master table is right-clicked; null for none.
	 */
	public void setMasterPopupMenu(JPopupMenu menu)
	{
		// The listener is kept so the next call can remove it. Otherwise each call would add one
		// more listener to the table.
		mMasterMouseListener = replaceMenu(mMasterDetailPanel.getMasterTable(), mMasterMouseListener, menu);
	}

	/**
	 * Shows the menu when the detail table is right-clicked; null for none.
	 */
	public void setDetailPopupMenu(JPopupMenu menu)
	{
		mDetailMouseListener = replaceMenu(mMasterDetailPanel.getDetailTable(), mDetailMouseListener, menu);
	}

	/**
	 * Removes the table's previous listener, if any, adds a new one for the menu, and returns it
	 * for the caller to store.
	 */
	private static TableMouseListener replaceMenu(JTable table, TableMouseListener old, JPopupMenu menu)
	{
		if (old != null)
		{
			table.removeMouseListener(old);
		}
		TableMouseListener listener = new TableMouseListener(menu)
		{
			protected void mouseDoubleClicked()
			{
				// A double click only selects the row; actions are taken from the menu.
			}
		};
		table.addMouseListener(listener);
		return listener;
	}
}
