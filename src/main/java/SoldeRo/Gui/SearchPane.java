/*
 * Shows one search form at a time, either the simple or the advanced view, in the center of the
 * panel, with a link-styled button above it that switches to the other mode and a status label
 * below it. The starting mode is read from the session's preference provider, and every switch
 * writes the new mode back through setAdvancedMode. The label's text and icon come from the
 * current PatientSearchStatus. A repeating 10-second Swing timer redraws the label, but only while
 * a status other than NULL_STATUS is set and the panel sits in a visible hierarchy: the ancestor
 * listener starts the timer and stops it.
 */
package SoldeRo.Gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class SearchPane extends JPanel implements ActionListener {
	private JFrame mFrame;
	private PatientSearchPane mPatientSearch;
	/**
	 * Holds only the button for the mode not currently shown, placed at EAST.
	 */
	private JPanel mSearchModePane;
	private JButton mAdvancedSearchButton;
	private JButton mSimpleSearchButton;
	private SimpleSearchView mSimpleSearchView;
	private AdvancedSearchView mAdvancedSearchView;
	private boolean mIsAdvancedMode = false;
	private JLabel mLastSearchTimeLabel;
	private PatientSearchStatus mPatientSearchStatus;
	private Timer mTimer;

	public SearchPane(JFrame frame, PatientSearchPane patientSearch) {
		super();

		// Shared foreground color that makes both mode buttons look like links.
		Color links = new Color(43, 84, 112);

		mFrame = frame;
		mPatientSearch = patientSearch;

		// Search Mode Panel
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(8, 8, 4, 8));
		mSearchModePane = new JPanel(new BorderLayout());
		mSearchModePane.setBorder(new EmptyBorder(4, 4, 4, 4));

		// Simple Search button
		mSimpleSearchButton = new JButton("Basic search options...", GlobalState.getImageIcon("/SoldeRo/Gui/Icons/expand.png"));
		mSimpleSearchButton.addActionListener(this);
		mSimpleSearchButton.setFont(new Font("Default", Font.BOLD, 11));
		mSimpleSearchButton.setBorder(new EmptyBorder(0, 0, 0, 0));
		mSimpleSearchButton.setForeground(links);
		mSimpleSearchButton.setCursor(new Cursor(Cursor.HAND_CURSOR));

		// Advanced Search button
		mAdvancedSearchButton = new JButton("Advanced search options...", GlobalState.getImageIcon("/SoldeRo/Gui/Icons/expand.png"));
		mAdvancedSearchButton.addActionListener(this);
		mAdvancedSearchButton.setFont(new Font("Default", Font.BOLD, 11));
		mAdvancedSearchButton.setBorder(new EmptyBorder(0, 0, 0, 0));
		mAdvancedSearchButton.setForeground(links);
		mAdvancedSearchButton.setCursor(new Cursor(Cursor.HAND_CURSOR));

		// Set the search mode
		if (mPatientSearch.getSession().getPreferenceProvider().isAdvancedSearchMode()) {
			advancedSearchView();
		} else {
			simpleSearchView();
		}

		// Last Search Time Label
		mLastSearchTimeLabel = new JLabel("");
		mLastSearchTimeLabel.setPreferredSize(new Dimension(1000,22));

		// add components to this panel
		add(mLastSearchTimeLabel, BorderLayout.SOUTH);
		add(mSearchModePane, BorderLayout.NORTH);

		// Starting at NULL_STATUS makes the ancestorAdded call below a no-op until
		// setSearchRefreshStatus supplies a real status.
		mPatientSearchStatus = PatientSearchStatus.NULL_STATUS;
		addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent event) {
				setTimerEnable(true);
			}
			public void ancestorMoved(AncestorEvent event) {
				// do nothing
			}
			public void ancestorRemoved(AncestorEvent event) {
				setTimerEnable(false);
			}
		});
	}

	/**
	 * A real status starts or restarts the timer and redraws the label at once, while NULL_STATUS
	 * stops the timer and clears the icon.
	 */
	void setSearchRefreshStatus(PatientSearchStatus patientSearchStatus) {
		mPatientSearchStatus = patientSearchStatus;
		setTimerEnable(mPatientSearchStatus != PatientSearchStatus.NULL_STATUS);
		displayLastSearchTime();
	}

	private void displayLastSearchTime() {
		// The text is read again from the status on every call, so each timer tick picks up
		// whatever getUiString returns at that moment.
		mLastSearchTimeLabel.setText(mPatientSearchStatus.getUiString());
		if (mPatientSearchStatus == PatientSearchStatus.NULL_STATUS) {
			mLastSearchTimeLabel.setIcon(null);
		} else {
			mLastSearchTimeLabel.setIcon(GlobalState.getImageIcon("/SoldeRo/Gui/Icons/last_search_time.png", 22, 22));
		}
	}

	// Refreshes the last search time label every 10 seconds while enabled
	private void setTimerEnable(boolean enable) {
		// Any running timer is stopped first so repeated calls never leave two timers firing;
		// disabling is just this stop.
		if (mTimer != null) {
			mTimer.stop();
		}
		// With no status there is nothing to refresh, so the timer stays stopped even when enable
		// is true.
		if (mPatientSearchStatus == PatientSearchStatus.NULL_STATUS) {
			return;
		}

		if (enable) {
			ActionListener taskPerformer = new ActionListener() {
				public void actionPerformed(ActionEvent timerEvent) {
					displayLastSearchTime();
				}
			};
			// A fresh timer with a 10000 ms delay is built on each enable; Swing timers repeat by
			// default and fire on the event thread.
			mTimer = new Timer(10000, taskPerformer);
			mTimer.start();
		}
	}

	/**
	 * Drops the advanced view, builds a new simple view in CENTER, swaps in the advanced button,
	 * and revalidates the enclosing patient search pane so the layout updates.
	 */
	public void simpleSearchView() {
		setAdvancedMode(false);
		if (mAdvancedSearchView != null) {
			remove(mAdvancedSearchView);
			mAdvancedSearchView.removeAll();
			mAdvancedSearchView = null;
		}
		mSimpleSearchView = new SimpleSearchView(mFrame, mPatientSearch);
		add(mSimpleSearchView, BorderLayout.CENTER);
		mSearchModePane.remove(mSimpleSearchButton);
		mSearchModePane.add(mAdvancedSearchButton, BorderLayout.EAST);
		mPatientSearch.revalidate();
	}

	/**
	 * Mirror of simpleSearchView: drops the simple view, builds a new advanced view and shows the
	 * simple button instead.
	 */
	public void advancedSearchView() {
		setAdvancedMode(true);
		if (mSimpleSearchView != null) {
			remove(mSimpleSearchView);
			mSimpleSearchView.removeAll();
			mSimpleSearchView = null;
		}
		mAdvancedSearchView = new AdvancedSearchView(mFrame, mPatientSearch);
		add(mAdvancedSearchView, BorderLayout.CENTER);
		mSearchModePane.remove(mAdvancedSearchButton);
		mSearchModePane.add(mSimpleSearchButton, BorderLayout.EAST);
		mPatientSearch.revalidate();
	}

	public boolean isAdvancedMode() {
		return mIsAdvancedMode;
	}

	/**
	 * Besides the local flag, this persists the mode to the preference provider, which is what the
	 * next SearchPane reads on construction.
	 */
	public void setAdvancedMode(boolean isAdvancedMode) {
		mIsAdvancedMode = isAdvancedMode;
		mPatientSearch.getSession().getPreferenceProvider().setAdvancedSearchMode(isAdvancedMode);
	}

	protected SearchView getSearchView() {
		// Picks the view that matches the mode flag; the other reference is null after a switch.
		return isAdvancedMode()
			? (SearchView) mAdvancedSearchView
			: (SearchView) mSimpleSearchView;
	}

	/**
	 * Both mode buttons share this listener, and the event source decides which view to build.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == mAdvancedSearchButton) {
			advancedSearchView();
		} else if (e.getSource() == mSimpleSearchButton) {
			simpleSearchView();
		}
	}

	public JButton getDefaultButton() {
		// Delegates to the current view, whose default button is its Search button.
		return mIsAdvancedMode
			? mAdvancedSearchView.getDefaultButton()
			: mSimpleSearchView.getDefaultButton();
	}
}
