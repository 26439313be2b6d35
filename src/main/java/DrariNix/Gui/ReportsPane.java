/*
 * Swing panel that shows an order's report, impressions and history in three read-only HTML editor
 * panes. The panes sit inside a split or a tabbed InformationArea, chosen from the viewer's
 * split-view preference. update(examId) looks the order up in the viewer's order map and fills
 * each pane. Whether a pane's text is blank decides its enabled state, tooltip, icon and
 * selection. An exam id with no order disables all three panes plus the viewer's export and
 * impression controls. Toggling the view rebuilds the area and replays update with the remembered
 * exam id. Activated hyperlinks in any pane are opened through UrlLauncher.
 */
package DrariNix.Gui;

import GartaTro.Order;
import GartaTro.OrderHeader;

import LandeNor.DebugManager;

import StringUtilities.StringCheck;

import com.syrobex.lib.process.UrlLauncher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class ReportsPane extends JPanel
{

	public static final String URL_FILE_PREFIX = "reportViewer";
	private ReportViewer mReportViewer;
	/**
	 * These indices must match the order in which addInformationPanes adds panes, because the area
	 * uses arrival order as position.
	 */
	private static final int REPORTS_PANE = 0;
	private static final int IMPRESSIONS_PANE = 1;
	private static final int HISTORY_PANE = 2;
	private final ReportHyperlinkListener mReportHyperlinkListener;
	private JEditorPane mReportsTextPane;
	private JEditorPane mImpressionsTextPane;
	private JEditorPane mHistoryTextPane;
	private InformationArea mInformationArea;
	private boolean mSplitView;
	/**
	 * Kept so that toggling the view and the getCurrent methods can reuse the last requested exam
	 * id, even when it had no order.
	 */
	private String mCurrentExamId;
	private String mCurrentAccessionNumber;

	/**
	 * Creates the gui
	 */
	public ReportsPane(ReportViewer reportViewer)
	{
		// Created before guiInit because each editor pane registers this single shared listener
		// while it is built.
		mReportHyperlinkListener = new ReportHyperlinkListener();
		mReportViewer = reportViewer;
		mSplitView = mReportViewer.getUserPreferences().isSplitView();

		TitledBorder titledBorder = new TitledBorder(new EtchedBorder(), " Reports ");
		titledBorder.setTitleFont(new Font("Helvetica", Font.BOLD, 14));

		setBorder(titledBorder);
		setLayout(new BorderLayout());

		guiInit();
		// Loads the initial content. All three editor panes exist by now, because guiInit has
		// built them.
		update(mReportViewer.getExamIdForUpdate());
	}

	private void guiInit()
	{
		mInformationArea = createInformationArea();
		// Builds fresh editor panes and reassigns the editor fields, so any earlier editors and
		// their text are discarded.
		addInformationPanes();
		// On a view toggle this drops the previous area before the new one is added; on first
		// construction it has nothing to remove.
		removeAll();
		add(BorderLayout.CENTER, (Component) mInformationArea);
	}

	private void addInformationPanes()
	{
		mInformationArea.addPane("Reports", getIcon("/DrariNix/Gui/Icons/reports.png"), getReportPane());
		mInformationArea.addPane("Impressions", getIcon("/DrariNix/Gui/Icons/impressions.png"), getImpressionsPane());
		mInformationArea.addPane("History", getIcon("/DrariNix/Gui/Icons/history.png"), getHistoryPane());
	}

	private Icon getIcon(String resourcePath)
	{
		return mReportViewer.getIconCache().getImageIcon(resourcePath);
	}

	private InformationArea createInformationArea()
	{
		InformationArea infoArea = null;
		if (mSplitView)
		{
			infoArea = new SplitInformationArea();
		}
		else
		{
			infoArea = new TabbedInformationArea();
		}
		return infoArea;
	}

	void changeInformationAreaView()
	{
		mSplitView = !mSplitView;
		mReportViewer.getUserPreferences().setSplitView(mSplitView);
		// Rebuilding creates empty editors, so the following update call is what refills them.
		guiInit();
		update(mCurrentExamId);
		// Needed so the layout picks up the newly swapped child area.
		revalidate();
	}

	/**
	* Updates the text editors
	*/
	public void update(String examId)
	{
		mCurrentExamId = examId;
		// The exam id is stored even when no order is found, so getCurrentOrder then returns null.
		Order order = (Order) mReportViewer.getOrderMap().get(mCurrentExamId);
		if (order != null)
		{
			mCurrentAccessionNumber = order.getAccession();
			// Each non-blank pane selects itself, so the last non-blank one in this order wins.
			// Reports is shown if it has text, else impressions, else history. With only history
			// and impressions filled, impressions ends up selected.
			update(mHistoryTextPane, order.getHistory(), HISTORY_PANE);
			update(mImpressionsTextPane, order.getImpression(), IMPRESSIONS_PANE);
			update(mReportsTextPane, order.getReport(), REPORTS_PANE);
			mReportViewer.setExportButtonsEnabled(true);
			mReportViewer.enableImpression(true);
		}
		else
		{
			mReportViewer.setExportButtonsEnabled(false);
			mReportViewer.enableImpression(false);
			mInformationArea.enableInformationPane(REPORTS_PANE, false);
			mInformationArea.enableInformationPane(IMPRESSIONS_PANE, false);
			mInformationArea.enableInformationPane(HISTORY_PANE, false);
		}
	}

	private void update(JEditorPane editorPane, String text, int paneIndex)
	{
		// A blank impression gets placeholder text, stays enabled and shows the no-impressions
		// icon. A blank report or history pane is disabled and its blank text is set as is.
		if (StringCheck.isStringBlank(text))
		{
			if (paneIndex == IMPRESSIONS_PANE)
			{
				text = "No Impressions have been submitted.";
				mInformationArea.enableInformationPane(paneIndex, true);
				mInformationArea.setPaneIcon(paneIndex, getIcon("/DrariNix/Gui/Icons/noimpressions.png"));
			}
			else
			{
				mInformationArea.enableInformationPane(paneIndex, false);
			}
			// Passes false even when placeholder text was inserted, so the tooltip says nothing
			// was submitted and the pane does not take selection.
			updateToolTipAndTab(paneIndex, false);
		}
		else
		{
			if (paneIndex == IMPRESSIONS_PANE)
			{
				// Restores the normal icon, which an earlier blank impression may have replaced.
				mInformationArea.setPaneIcon(paneIndex, getIcon("/DrariNix/Gui/Icons/impressions.png"));
			}
			mInformationArea.enableInformationPane(paneIndex, true);
			updateToolTipAndTab(paneIndex, true);
		}
		editorPane.setText(text);
		// Moves the caret to the start so each newly loaded document is scrolled to the top.
		editorPane.setCaretPosition(0);
	}

	private void updateToolTipAndTab(int paneIndex, boolean visible)
	{
		switch (paneIndex)
		{
			case REPORTS_PANE:
				if (visible)
				{
					mInformationArea.setPaneToolTip(paneIndex, "Reports");
					mInformationArea.setSelectedPane(REPORTS_PANE);
				}
				else
				{
					mInformationArea.setPaneToolTip(paneIndex, "No report have been submitted");
				}
				break;
			case IMPRESSIONS_PANE:
				if (visible)
				{
					mInformationArea.setPaneToolTip(paneIndex, "Impressions");
					mInformationArea.setSelectedPane(IMPRESSIONS_PANE);
				}
				else
				{
					mInformationArea.setPaneToolTip(paneIndex, "No impressions have been submitted");
				}
				break;
			case HISTORY_PANE:
				if (visible)
				{
					mInformationArea.setPaneToolTip(paneIndex, "History");
					mInformationArea.setSelectedPane(HISTORY_PANE);
				}
				else
				{
					mInformationArea.setPaneToolTip(paneIndex, "No history have been submitted");
				}

				break;
		}
	}

	private JPanel getReportPane()
	{
		JPanel reportPanel = new JPanel(new BorderLayout());
		mReportsTextPane = new JEditorPane();
		mReportsTextPane.setBackground(Color.LIGHT_GRAY);
		mReportsTextPane.addHyperlinkListener(mReportHyperlinkListener);
		mReportsTextPane.setContentType("text/html");
		mReportsTextPane.setEditable(false);

		reportPanel.add(BorderLayout.CENTER, getTextAreaScrollPane(mReportsTextPane));
		return reportPanel;
	}
	private JPanel getHistoryPane()
	{
		JPanel historyPanel = new JPanel(new BorderLayout());

		mHistoryTextPane = new JEditorPane();
		mHistoryTextPane.setBackground(Color.LIGHT_GRAY);
		mHistoryTextPane.addHyperlinkListener(mReportHyperlinkListener);
		mHistoryTextPane.setContentType("text/html");
		mHistoryTextPane.setEditable(false);

		historyPanel.add(BorderLayout.CENTER, getTextAreaScrollPane(mHistoryTextPane));
		return historyPanel;
	}

	private JPanel getImpressionsPane()
	{
		JPanel impressionsPanel = new JPanel(new BorderLayout());

		mImpressionsTextPane = new JEditorPane();
		mImpressionsTextPane.setBackground(Color.LIGHT_GRAY);
		mImpressionsTextPane.addHyperlinkListener(mReportHyperlinkListener);
		mImpressionsTextPane.setContentType("text/html");
		mImpressionsTextPane.setEditable(false);

		impressionsPanel.add(BorderLayout.CENTER, getTextAreaScrollPane(mImpressionsTextPane));

		return impressionsPanel;
	}

	private JScrollPane getTextAreaScrollPane(JEditorPane editor)
	{
		// Caps the preferred size at 500 by 300 while keeping smaller values. For example, a
		// preferred size of 800 by 200 becomes 500 by 200.
		JScrollPane scrollPane = new JScrollPane(editor, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		Dimension scrollPaneSize = scrollPane.getPreferredSize();
		scrollPaneSize.width = Math.min(scrollPaneSize.width, 500);
		scrollPaneSize.height = Math.min(scrollPaneSize.height, 300);
		scrollPane.setPreferredSize(scrollPaneSize);
		return scrollPane;
	}

	/**
	 * Returns the <code>Order</code> object that relates to the currently
	 * listed information if one exists, null otherwise
	 * @return the <code>Order</code> object that relates to the currently
	 * listed information if one exists, null otherwise
	 */
	public Order getCurrentOrder()
	{
		// Returns null when the last update found no order for its exam id.
		return (Order) mReportViewer.getOrderMap().get(mCurrentExamId);
	}

	public OrderHeader getCurrentOrderHeader()
	{
		// Looks the header up with the same exam id as the order, from the header map.
		return (OrderHeader) mReportViewer.getOrderHeaderMap().get(mCurrentExamId);
	}

	/*
	 * This class allows the user to take action when clicking on a hyperlink
	 */
	class ReportHyperlinkListener implements HyperlinkListener
	{

		/*
		 * (non-Javadoc)
		 * @see javax.swing.event.HyperlinkListener#hyperlinkUpdate(javax.swing.event.HyperlinkEvent)
		 */
		public void hyperlinkUpdate(HyperlinkEvent e)
		{
			// Only clicks open a URL; hover enter and exit events are ignored.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			{
				UrlLauncher urlLauncher = new UrlLauncher(e.getURL(), URL_FILE_PREFIX, true);
				try
				{
					urlLauncher.launch();
				}
				catch (IOException ioe)
				{
					// A launch failure is only logged and the user sees no error.
					DebugManager.getDefault().printException("Could not launch URL: " + e.getURL(), ioe);
				}
			}
		}
	}

	/**
	 * Return the examid for the report being viewed
	 */
	public String getCurrentExamId()
	{
		return mCurrentExamId;
	}

	/**
	 * Return the exam accession number for the report being viewed
	 */
	public String getCurrentAccessionNumber()
	{
		// Set only by an update that found an order, so it keeps the previous accession after an
		// update that found none.
		return mCurrentAccessionNumber;
	}
}
