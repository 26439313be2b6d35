/*
 * A window that follows the retrieval of a view set's offline studies or series and lets the user
 * view them. It registers as a RetrievalHandler and starts iconified. Each status update is passed
 * to the event thread, where the table and the progress bar are refreshed. When no offline
 * elements remain, it marks retrieval finished, unregisters, selects every row, enables View and
 * starts an Alerter that flashes the title. View actions turn the selected rows into a new ViewSet
 * and start a ViewWorker plus a RelatedSeriesWorker. Cancel cancels each offline study's retrieval
 * and closes the window. The shared mFinishedRetrieving flag decides whether the View button
 * follows the selection, and whether closing or viewing disposes the window.
 */
package SoldeRo.Gui;

import SoldeRo.Data.Series;
import SoldeRo.Data.Status;
import SoldeRo.Data.Study;
import SoldeRo.Retrieve.Retriever;
import SoldeRo.View.LoadRequestType;
import SoldeRo.View.SeriesViewer;
import SoldeRo.View.ViewSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StudyRetrieveStatus extends JFrame implements ActionListener,
		RetrievalHandler {
	/**
	 * Command string of the Cancel button, routed by actionPerformed to cancel().
	 */
	public static final String ACTION_CANCEL = "CANCEL";

	private SearchSession mSession;

	private JButton mViewButton;
	private JButton mCancelButton;
	private JLabel mLabel;
	private ViewSetTable mViewSetTable;
	private JProgressBar mProgress;
	private ViewSet mViewSet;
	private Retriever mRetriever;
	private SeriesViewer mSeriesViewer;
	/**
	 * Set once, by updateStatus, when the offline count reaches zero. After that the View button
	 * stays enabled, closing disposes the window, and viewing disposes it.
	 */
	private boolean mFinishedRetrieving;

	public StudyRetrieveStatus(String title, SearchSession session,
			ViewSet viewSet, Retriever retriever, SeriesViewer seriesViewer) {
		super(title);
		mSession = session;
		mViewSet = viewSet;
		mRetriever = retriever;
		mSeriesViewer = seriesViewer;
		// The default close is turned off so WindowHandler can choose between hiding and
		// disposing.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowHandler(this));
		JPanel content = new JPanel(new BorderLayout());
		// The control pane must be built first: the table's selection listener, added in
		// createViewSetPane, calls updateViewButtonState, which uses mViewButton.
		createControlPane(content);
		createViewSetPane(content);
		setContentPane(content);
		pack();
		// The window starts iconified; updateStatus re-shows it if it was hidden, and the Alerter
		// draws attention when retrieval finishes.
		setExtendedState(JFrame.ICONIFIED);
	}

	/**
	 * Picks the series or the study column set from the site configuration's display field maps,
	 * depending on what the view set holds.
	 */
	public Map getDefaultColumns(boolean seriesSelected) {
		if (seriesSelected)
			return ResultPane.getSeriesColumns(mSession.getSiteConfiguration().getSeriesDisplayFieldMap());
		else
			return ResultPane.getStudyColumns(mSession.getSiteConfiguration().getStudyDisplayFieldMap());
	}

	private void createViewSetPane(JPanel parent) {
		JPanel studyPane = new JPanel(new BorderLayout());
		mLabel = new JLabel("Please wait while retrieving images from archive");
		Map columns = getDefaultColumns(mViewSet.isSeriesSelected());
		ViewSetTableModel tableModel = new ViewSetTableModel(mViewSet
				.getSelectedStudiesOrSeries(), columns);
		mViewSetTable = new ViewSetTable(tableModel, createMenu(), mViewSet
				.isSeriesSelected());
		mViewSetTable.addMouseListener(new ViewSetTableMouseAdapter(
				mViewSetTable));
		mViewSetTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						updateViewButtonState();
					}
				});

		JScrollPane scrollPane = new JScrollPane(mViewSetTable);
		scrollPane.setPreferredSize(new Dimension(600, 200));
		scrollPane.getViewport().setBackground(Color.LIGHT_GRAY);
		
		TitledBorder border = new TitledBorder(new EtchedBorder(Color.ORANGE, Color.BLACK), " " + (mViewSet.getTitle()) + " ");
		border.setTitleFont(new Font("Helvetica", Font.BOLD, 14));
		border.setTitleColor(Color.BLUE);
		scrollPane.setBorder(border);
		
		mProgress = new JProgressBar();
		mProgress.setSize(400, 25);
		mProgress.setEnabled(true);
		mProgress.setStringPainted(true);
		mProgress.setBorderPainted(true);
		// The maximum is fixed at the offline count at construction time. updateStatus sets the
		// value to maximum minus remaining, e.g. 5 offline at start with 2 left shows 3.
		mProgress.setMaximum(mViewSet.getOfflineElementsCount());
		
		
		
		studyPane.add(BorderLayout.NORTH, mLabel);
		studyPane.add(BorderLayout.CENTER, scrollPane);
		studyPane.add(BorderLayout.SOUTH, mProgress);
		
		parent.add(BorderLayout.CENTER, studyPane);
	}

	private JPopupMenu createMenu() {
		// Each of the three items gets a series or a study variant of its text and command.
		// actionPerformed maps both variants to the same load type.
		String menuTitle = mViewSet.isSeriesSelected() ? "Series menu"
				: "Study menu";
		JPopupMenu menu = new JPopupMenu(menuTitle);
		String itemText = mViewSet.isSeriesSelected() ? "View selected series"
				: "View selected studies";
		String actionCommand = mViewSet.isSeriesSelected() ? "VIEW_SERIES"
				: "VIEW_STUDIES";
		Icon icon = GlobalState.getImageIcon(
				"/SoldeRo/Gui/Icons/view.png", 16, 16);
		JMenuItem viewItem = new JMenuItem(itemText, icon);
		viewItem.setActionCommand(actionCommand);
		viewItem.addActionListener(this);

		itemText = mViewSet.isSeriesSelected() ? "View selected series in new window"
				: "View selected studies in new window";
		actionCommand = mViewSet.isSeriesSelected() ? "VIEW_SERIES_IN_NEW_WINDOW"
				: "VIEW_STUDIES_IN_NEW_WINDOW";
		JMenuItem viewInNewwindowItem = new JMenuItem(itemText, ResultPane.NULL_ICON);
		viewInNewwindowItem.setActionCommand(actionCommand);
		viewInNewwindowItem.addActionListener(this);

		itemText = mViewSet.isSeriesSelected() ? "Add selected series"
				: "Add selected studies";
		actionCommand = mViewSet.isSeriesSelected() ? "ADD_SERIES"
				: "ADD_STUDIES";
		JMenuItem jumpItem = new JMenuItem(itemText, ResultPane.NULL_ICON);
		jumpItem.setActionCommand(actionCommand);
		jumpItem.addActionListener(this);

		menu.add(viewItem);
		menu.add(viewInNewwindowItem);
		menu.add(jumpItem);
		return menu;
	}

	/**
	 * Before retrieval finishes, View is enabled only for a non-empty selection whose rows are all
	 * online. Afterwards this method leaves the button as updateStatus set it.
	 */
	private void updateViewButtonState() {
		if (!mFinishedRetrieving)
			mViewButton.setEnabled((mViewSetTable.getSelectedRowCount() > 0)
					&& mViewSetTable.isAllSelectedDataOnline());
	}

	private void createControlPane(JPanel parent) {
		Box buttonPanel = new Box(BoxLayout.X_AXIS);
		buttonPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
		buttonPanel.add(Box.createGlue());
		mViewButton = new JButton("View");
		mViewButton.addActionListener(this);
		mViewButton.setActionCommand(mViewSet.isSeriesSelected() ? "VIEW_SERIES"
				: "VIEW_STUDIES");
		mViewButton.setEnabled(false);
		getRootPane().setDefaultButton(mViewButton);
		mCancelButton = new JButton("Cancel");
		mCancelButton.setActionCommand(ACTION_CANCEL);
		mCancelButton.addActionListener(this);
		buttonPanel.add(mViewButton);
		buttonPanel.add(Box.createGlue());
		buttonPanel.add(mCancelButton);
		buttonPanel.add(Box.createGlue());
		parent.add(BorderLayout.SOUTH, buttonPanel);
	}

	private void view(LoadRequestType type) {
		// The two workers get separate ViewSet instances, each built from the current selection.
		// The ViewWorker is handed to the RelatedSeriesWorker and is started before it.
		ViewSet viewSet = getViewSetForSelectedRows();
		ViewWorker viewWorker = new ViewWorker(mSession, this, viewSet,
				mSeriesViewer, type, mRetriever, this);
		RelatedSeriesWorker worker = new RelatedSeriesWorker(mSession,
				getViewSetForSelectedRows(), mSeriesViewer, viewWorker);
		viewWorker.start();
		worker.start();
		// Once retrieval is complete the status window is no longer needed
		if (mFinishedRetrieving) {
			dispose();
		}
	}

	private void cancel() {
		// Cancels each study that was offline and unregisters this handler, so no further updates
		// reach the disposed window.
		Iterator i = mViewSet.getOfflineStudies().iterator();
		while (i.hasNext()) {
			mRetriever.cancelStudyRetrieval((Study) i.next());
		}
		mRetriever.unregisterRetrievalHandler(this);
		dispose();
	}

	// ActionListener
	public void actionPerformed(ActionEvent anEvent) {
		// Commands come from the View and Cancel buttons and the popup menu. Current, new-window
		// and add requests map to the three LoadRequestType values, and any other command is
		// reported through GlobalState.error.
		String actionCommand = anEvent.getActionCommand();
		if (actionCommand.equals(ACTION_CANCEL))
			cancel();
		else if (actionCommand.equals("VIEW_STUDIES")
				|| actionCommand.equals("VIEW_SERIES"))
			view(LoadRequestType.LOAD_IN_CURRENT);
		else if (actionCommand.equals("VIEW_STUDIES_IN_NEW_WINDOW")
				|| actionCommand.equals("VIEW_SERIES_IN_NEW_WINDOW"))
			view(LoadRequestType.LOAD_IN_NEW);
		else if (actionCommand.equals("ADD_STUDIES")
				|| actionCommand.equals("ADD_SERIES"))
			view(LoadRequestType.ADD_TO_CURRENT);
		else
			GlobalState
					.error("Unsupported action ["
							+ actionCommand
							+ "] in StudyRetrieveStatus.actionPerformed");
	}

	// RetrievalHandler

	public boolean isUserCancellable() {
		return true;
	}

	public void updateRetrievalStatus() {
		// Updates may arrive from the retriever's thread; the Swing components are only touched
		// inside the Runnable queued on the event thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				updateStatus();
			}
		});
	}

	private void updateStatus() {
		((ViewSetTableModel) mViewSetTable.getModel())
				.fireTableColumnUpdated(0);
		int offlineCount = mViewSet.getOfflineElementsCount();
		mProgress.setValue(mProgress.getMaximum() - offlineCount);
		if (offlineCount == 0) {
			mFinishedRetrieving = true;
			mRetriever.unregisterRetrievalHandler(this);
			mLabel.setText("Images are available for viewing");
			setTitle("Images are available for viewing");
			// This is the last row index, so the interval below selects every row and View then
			// acts on the whole set.
			int rowCount = mViewSetTable.getModel().getRowCount() - 1;
			mViewSetTable.getSelectionModel().addSelectionInterval(0, rowCount);
			mViewButton.setEnabled(true);

			// If the user closed the window during retrieval it was only hidden, so it is shown
			// again, iconified, before the alert starts.
			if (!isVisible()) {
				setVisible(true);
				setExtendedState(JFrame.ICONIFIED);
			}
			// notify the user
			new Alerter(this).start();
		}
	}

	/**
	 * For series rows, each selected series is taken as is. For study rows, every series in each
	 * selected study's series map is added.
	 */
	private List getSelectedSeries() {
		ViewSetTableModel model = (ViewSetTableModel) mViewSetTable.getModel();
		List series = new ArrayList();
		if (mViewSet.isSeriesSelected()) {
			int[] ids = mViewSetTable.getSelectedRows();
			for (int i = 0; i < ids.length; i++)
				series.add((Series) model.getStudyOrSeries(ids[i]));
		} else {
			int[] ids = mViewSetTable.getSelectedRows();
			for (int i = 0; i < ids.length; i++) {
				Study study = (Study) model.getStudyOrSeries(ids[i]);
				series.addAll(study.getSeriesMap().values());
			}
		}
		return series;
	}

	/**
	 * Builds a ViewSet of the selected series, or of the selected studies, matching how the table
	 * was populated.
	 */
	private ViewSet getViewSetForSelectedRows() {
		if (mViewSet.isSeriesSelected())
			return new ViewSet(getSelectedSeries());
		else {
			ViewSetTableModel model = (ViewSetTableModel) mViewSetTable
					.getModel();
			List studies = new ArrayList();
			int[] ids = mViewSetTable.getSelectedRows();
			for (int i = 0; i < ids.length; i++)
				studies.add((Study) model.getStudyOrSeries(ids[i]));
			return new ViewSet(studies);
		}
	}

	class ViewSetTableModel extends ResultTableModel {
		ViewSetTableModel(List studies, Map columns) {
			super(studies, columns);
		}

		public Object getStudyOrSeries(int row) {
			return mData.get(row);
		}

		/**
		 * Rows sort by patient name, then by date ascending. Series rows are also sorted by series
		 * number; study rows have no third key.
		 */
		protected void setInitialSortingOrder() {
			if (mViewSet.isSeriesSelected()) {
				mPrimarySortColumn = "PName";
				mPrimarySortAscending = true;
				mSecondarySortColumn = "SerDate";
				mSecondarySortAscending = true;
				mTertiarySortColumn = "SerNum";
				mTertiarySortAscending = true;
			} else {
				mPrimarySortColumn = "PName";
				mPrimarySortAscending = true;
				mSecondarySortColumn = "StuDate";
				mSecondarySortAscending = true;
				mTertiarySortColumn = null;
				mTertiarySortAscending = true;
			}
		}
	}

	class ViewSetTable extends ResultTable {
		private boolean mSeriesSelected;

		ViewSetTable(ViewSetTableModel model, JPopupMenu menu,
				boolean seriesSelected) {
			super(model, menu);
			mSeriesSelected = seriesSelected;
		}

		/**
		 * The popup menu is offered only for a non-empty selection that is all online.
		 */
		public boolean isMenuEnabled() {
			return (getSelectedRowCount() > 0) && isAllSelectedDataOnline();
		}

		/**
		 * Returns false at the first selected row whose Status value is not ONLINE. With no
		 * selection the loop does not run and the result is true, which is why the menu and View
		 * button checks also test the selected row count.
		 */
		public boolean isAllSelectedDataOnline() {
			ViewSetTableModel model = (ViewSetTableModel) getModel();
			boolean isAllOnline = true;
			int[] ids = getSelectedRows();
			for (int i = 0; i < ids.length; i++) {
				if (mSeriesSelected) {
					Series series = (Series) model.getStudyOrSeries(ids[i]);
					Status status = (Status) series.getValue("Status");
					if (status != Status.ONLINE)
						return false;
				} else {
					Study study = (Study) model.getStudyOrSeries(ids[i]);
					Status status = (Status) study.getValue("Status");
					if (status != Status.ONLINE)
						return false;
				}
			}
			return isAllOnline;
		}
	}

	class ViewSetTableMouseAdapter extends ResultTable.MouseAdapter {
		ViewSetTableMouseAdapter(ViewSetTable table) {
			super(table);
		}

		/**
		 * A double click views in the current window only when every selected row is already
		 * online.
		 */
		protected void mouseDoubleClicked() {
			ViewSetTable table = (ViewSetTable) mTable;
			if (table.isAllSelectedDataOnline())
				view(LoadRequestType.LOAD_IN_CURRENT);
		}
	}

	class WindowHandler extends WindowAdapter {
		StudyRetrieveStatus mWindow;

		public WindowHandler(StudyRetrieveStatus w) {
			mWindow = w;
		}

		public void windowClosing(WindowEvent e) {
			// While retrieval is still running the window is only hidden;
			// once it has finished the window is disposed.
			if (!mFinishedRetrieving)
				mWindow.setVisible(false);
			else
				dispose();
		}
	}

	// Flashes the window title until the window is restored and focused.
	class Alerter extends Timer {
		Alerter(StudyRetrieveStatus statusBar) {
			// Fires every 500 ms. Its single listener alternates the frame title until the frame
			// is restored and focused.
			super(500, null);
			addActionListener(new AlertActionListener(statusBar, this));
		}

		class AlertActionListener implements ActionListener {
			private JFrame mFrame;
			private Timer mTimer;
			private boolean mFlashing;

			// Alternate title shown while flashing.
			private String mFlashingTitle;

			// Original title, restored when flashing stops.
			private String mDefaultTitle;

			AlertActionListener(JFrame frame, Timer t) {
				mFrame = frame;
				mTimer = t;
				mFlashingTitle = "";
				// The title captured here is the one updateStatus set just before the Alerter was
				// created, and it is restored when flashing stops.
				mDefaultTitle = mFrame.getTitle();
			}

			public void actionPerformed(ActionEvent e) {
				// While the frame is iconified or unfocused, each tick swaps the title and flips
				// mFlashing. Once the frame is restored and focused, the default title is put back
				// and the timer stops, ending the alert.
				if (mFrame.getExtendedState() == JFrame.ICONIFIED
						|| !mFrame.isFocused()) {
					if (mFlashing)
						mFrame.setTitle(mFlashingTitle);
					else
						mFrame.setTitle(mDefaultTitle);
					mFlashing = !mFlashing;
				} else {
					if (mTimer != null) {
						mFrame.setTitle(mDefaultTitle);
						mTimer.stop();
					}
				}
			}
		}
	}
}
