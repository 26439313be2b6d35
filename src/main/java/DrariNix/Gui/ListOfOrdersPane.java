/*
 * Shows the patient's orders in a single-selection table and keeps that selection in step with the
 * report viewer in both directions. The orders are copied once at construction, and the table
 * model reads every cell from that copy, asking the OrderStatusProvider for the status column. The
 * viewer drives the selection through updateSelection, matching on PACS key in IHE mode and on
 * accession otherwise. A user's selection goes back to the viewer through
 * ReportViewer.updateExamId. The mUpdatingSelection flag stops the first path from setting off the
 * second.
 */
package DrariNix.Gui;

import GartaTro.OrderHeader;
import GartaTro.OrderHeaderList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The table of the patient's orders. Selecting an order shows its report in the report viewer;
 * the viewer selects the row of the exam it is opened on.
 */
public class ListOfOrdersPane extends JPanel
{
	/**
	 * Index 0 is null because getColumnName puts the study date label in that column; the array
	 * length still sets the column count at seven.
	 */
	private static final String[] COLUMN_NAMES = {
		null, "Accession", "Description", "Modality", "Referring Physician", "Reporting MD", "Status"
	};

	private final ReportViewer mReportViewer;
	/**
	 * Row indexes of the table are indexes into this list, so it must not change order or size
	 * while the table shows it.
	 */
	private final List mOrderHeaders;
	private final boolean mIheMode;
	private final OrderStatusProvider mOrderStatusProvider;
	private final String mStudyDateLabel;
	private final JTable mTable;
	/**
	 * True only while updateSelection runs, so SelectionHandler ignores the selection events the
	 * viewer itself causes.
	 */
	private boolean mUpdatingSelection = false;

	public ListOfOrdersPane(
		ReportViewer        reportViewer,
		OrderHeaderList     orderHeaderList,
		String              examId,
		boolean             iheMode,
		OrderStatusProvider orderStatusProvider
	)
	{
		super(new BorderLayout());
		mReportViewer = reportViewer;
		mOrderHeaders = new ArrayList(orderHeaderList.getOrderHeaderList());
		mIheMode = iheMode;
		mOrderStatusProvider = orderStatusProvider;
		// Column 0's header falls back to "Study Date" when the order list gives no label.
		mStudyDateLabel = (orderHeaderList.getStudyDateLabel() != null)
			? orderHeaderList.getStudyDateLabel()
			: "Study Date";

		TitledBorder titledBorder = new TitledBorder(new EtchedBorder(), " Orders ");
		titledBorder.setTitleFont(new Font("Helvetica", Font.BOLD, 14));
		setBorder(titledBorder);

		mTable = new JTable(new OrdersTableModel());
		mTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mTable.setPreferredScrollableViewportSize(new Dimension(600, 120));
		// Selecting before the listener is added means the initial row never calls back into the
		// viewer.
		updateSelection(examId);
		mTable.getSelectionModel().addListSelectionListener(new SelectionHandler());
		add(BorderLayout.CENTER, new JScrollPane(mTable));
	}

	/**
	 * Selects the row of the given exam (a PACS key in IHE mode, else an accession number);
	 * clears the selection when no row has it.
	 */
	public void updateSelection(String examId)
	{
		// Reset in finally so that an exception cannot leave later user selections ignored.
		mUpdatingSelection = true;
		try
		{
			int row = indexOf(examId);
			if (row < 0)
			{
				mTable.clearSelection();
			}
			else
			{
				mTable.setRowSelectionInterval(row, row);
				// Scrolls so that the selected order is in view even when the list is longer than
				// the viewport.
				mTable.scrollRectToVisible(mTable.getCellRect(row, 0, true));
			}
		}
		finally
		{
			mUpdatingSelection = false;
		}
	}

	/**
	 * Linear search where the first row with the id wins when ids repeat; a null or unknown id
	 * gives -1, which clears the selection.
	 */
	private int indexOf(String examId)
	{
		if (examId == null)
		{
			return -1;
		}
		for (int i = 0; i < mOrderHeaders.size(); i++)
		{
			if (examId.equals(examIdOf((OrderHeader) mOrderHeaders.get(i))))
			{
				return i;
			}
		}
		return -1;
	}

	private String examIdOf(OrderHeader orderHeader)
	{
		return mIheMode ? orderHeader.getPacsKey() : orderHeader.getAccession();
	}

	private class SelectionHandler implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			// No sorter is set on the table, so the selected view row is also the index into
			// mOrderHeaders.
			int row = mTable.getSelectedRow();
			// Selections made by updateSelection come from the viewer itself.
			if (e.getValueIsAdjusting() || mUpdatingSelection || row < 0)
			{
				return;
			}
			OrderHeader orderHeader = (OrderHeader) mOrderHeaders.get(row);
			// The requested procedure id is passed only in IHE mode, and null otherwise.
			mReportViewer.updateExamId(
				orderHeader.getAccession(),
				mIheMode ? orderHeader.getRequestedProcedureId() : null
			);
		}
	}

	private class OrdersTableModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return mOrderHeaders.size();
		}

		public int getColumnCount()
		{
			return COLUMN_NAMES.length;
		}

		public String getColumnName(int column)
		{
			// Column 0 takes the label read from the order list, not the null entry in
			// COLUMN_NAMES.
			return (column == 0) ? mStudyDateLabel : COLUMN_NAMES[column];
		}

		public Object getValueAt(int row, int column)
		{
			OrderHeader orderHeader = (OrderHeader) mOrderHeaders.get(row);
			switch (column)
			{
				case 0:
					return ReportViewer.formatOrderHeaderStudyDateTime(orderHeader, "");
				case 1:
					return orderHeader.getAccession();
				case 2:
					return orderHeader.getDescription();
				case 3:
					return orderHeader.getModality();
				case 4:
					return orderHeader.getReferringPhysician();
				case 5:
					return orderHeader.getReportingMd();
				default:
					// The default case serves column 6, Status, which asks the provider each time
					// the cell is painted.
					return mOrderStatusProvider.getStatus(orderHeader);
			}
		}
	}
}
