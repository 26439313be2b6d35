/*
 * Base panel for a search form made of three panels added in order: the fields with a Clear
 * button, modality checkboxes, and the date-filter panel ending in the Search button. The
 * constructor order matters. Six available fields are built from the site configuration, then the
 * subclass picks the used ones, then the panels are made. createSearchButton adds into
 * mDateFilterPanel, so the subclass's createDateFilterPanel must create that panel. Abstract hooks
 * run inside this constructor, before subclass field initializers. Search validates, wraps the
 * subclass's specification in a SimpleSearchPerformer and passes it to PatientSearchPane.search.
 * SearchResetHandler moves focus to the first used field when the view is shown or cleared.
 */
package SoldeRo.Gui;

import GuiUtilities.Layouts.GridLayoutPlus;
import GuiUtilities.Layouts.ParagraphLayout;
import GuiUtilities.Util.CheckBoxGroupPanel;

import SoldeRo.Preferences.PatientSearchPreferenceProvider;
import SoldeRo.Preferences.SiteConfiguration;
import SoldeRo.Search.SearchClient;
import SoldeRo.Search.SearchSpecification;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public abstract class SearchView extends JPanel {
	/**
	 * Passed as the clear-on-error flag to PatientSearchPane.search.
	 */
	private static final boolean CLEAR_ON_ERROR = true;

	// Models
	protected JFrame mFrame;
	protected PatientSearchPane mPatientSearchPane;
	protected GridLayoutPlus mGridLayoutPlus;
	protected PatientSearchPreferenceProvider mUserPref;
	protected SearchClient mSearchClient;
	protected SiteConfiguration mSiteConfig;

	// Views
	protected JPanel mFieldsPanel;
	protected JPanel mModalitiesPanel;
	protected JPanel mDateFilterPanel;
	protected JPanel mLogoPanel;

	protected JButton mSearchButton;
	protected JButton mResetButton;
	protected JLabel mDateFilterLabel;
	protected JComboBox mDateFilterComboBox;
	protected JLabel mSiteFilterLabel;
	protected JComboBox mSiteFilterComboBox;
	protected JCheckBox mSearchExternalPacs;
	protected CheckBoxGroupPanel mModalityPanel;

	// Search Criteria which is always used
	protected Collection mUsedSearchFields = new ArrayList();

	// Set of SearchFieldUi available
	private Map mAvailableSearchFieldsMap = new TreeMap();

	public SearchView(JFrame frame, PatientSearchPane patientSearch) {
		super();

		mFrame = frame;
		mPatientSearchPane = patientSearch;

		mGridLayoutPlus = new GridLayoutPlus(1, 3, 20, 0);

		mUserPref = mPatientSearchPane.getSession().getPreferenceProvider();
		mSiteConfig = mPatientSearchPane.getSession().getSiteConfiguration();

		TitledBorder panelBorder = new TitledBorder(new EtchedBorder(Color.ORANGE, Color.BLACK), " Search ");
		panelBorder.setTitleFont(new Font("Helvetica", Font.BOLD, 14));
		panelBorder.setTitleColor(Color.BLUE);
		setBorder(panelBorder);

		setLayout(mGridLayoutPlus);

		// Available fields must exist before initUsedSearchFields, which can look them up by key
		// through getSearchField or the default-field getters.
		initAvailableSearchFields();
		initUsedSearchFields();

		createFieldsPanel();
		createModalitiesPanel();
		createDateFilterPanel();
		createSearchButton();

		// Register for ancestor event
		addAncestorListener(new SearchResetHandler());
	}

	abstract protected void createDateFilterPanel();

	abstract public SearchSpecification getSearchSpecification();

	abstract protected boolean verifySearchOptions();

	abstract protected boolean isComparatorUsed();

	abstract protected void initUsedSearchFields();

	private void createFieldsPanel() {
		mFieldsPanel = new JPanel();
		mFieldsPanel.setLayout(new ParagraphLayout());

		// The Clear button goes in first, so it comes before the first field paragraph.
		createResetButton();
		for (Iterator iter = mUsedSearchFields.iterator(); iter.hasNext();) {
			SearchFieldUi searchFieldUi = (SearchFieldUi) iter.next();
			JComponent labelUi = searchFieldUi.getLabelUi();
			JComponent comparatorUi = searchFieldUi.getComparatorUi();
			JComponent textFieldUi = searchFieldUi.getTextFieldUi();

			mFieldsPanel.add(labelUi, ParagraphLayout.NEW_PARAGRAPH);

			// The same isComparatorUsed result was passed to every SearchFieldUi at creation, so
			// the fields and the layout agree on comparators.
			if (isComparatorUsed()) {
				mFieldsPanel.add(comparatorUi);
			}

			// Add Field
			mFieldsPanel.add(textFieldUi);

			// Disable the patient name field when searching by name is not allowed
			if (SearchFieldUi.PATIENT_NAME_KEY.equals(searchFieldUi.getUserPreferenceKey())) {
				// The comparator is disabled even when it was not added to the panel.
				if (!mPatientSearchPane.getSession().isSearchByPatientNameAllowed()) {
					labelUi.setEnabled(false);
					comparatorUi.setEnabled(false);
					textFieldUi.setEnabled(false);
				}
			}
		}
		add(mFieldsPanel);
	}

	private void search() {
		// Invalid options end the search silently here; any user feedback is up to
		// verifySearchOptions.
		if (!verifySearchOptions()) {
			return;
		}

		// Each search gets a new client from the session and a new SearchSpecification built from
		// the subclass's current one.
		SearchPerformer searchPerformer = new SimpleSearchPerformer(
			mPatientSearchPane.getSession().createSearchClient(),
			new SearchSpecification(getSearchSpecification()));
		mPatientSearchPane.search(searchPerformer, CLEAR_ON_ERROR);
	}

	/**
	 * Runs one search with one client and one specification. The no-extend flag is applied to the
	 * specification only when performSearch runs, so setNoExtendSession must come before it to
	 * take effect.
	 */
	private static class SimpleSearchPerformer implements SearchPerformer {
		private boolean mNoExtendSession = false;
		private SearchSpecification mSearchSpecification;
		private SearchClient mSearchClient;

		public SimpleSearchPerformer(SearchClient searchClient, SearchSpecification searchSpecification) {
			mSearchClient = searchClient;
			mSearchSpecification = searchSpecification;
		}

		public SearchClient performSearch() {
			mSearchSpecification.setNoExtendSession(mNoExtendSession);
			mSearchClient.setSearchSpecification(mSearchSpecification);
			mSearchClient.performSearch();
			return mSearchClient;
		}

		public void cancelSearch() {
			// An IOException during cancel is swallowed, so callers never see it.
			try {
				mSearchClient.cancelSearch();
			} catch (IOException e) {
				// Do nothing.
			}
		}

		public void setNoExtendSession(boolean noExtend) {
			mNoExtendSession = noExtend;
		}
	}

	protected void createModalitiesPanel() {
		JPanel modalitiesPanel = null;
		GridLayoutPlus gridLayout = null;
		// Create a panel for the modalities
		if (mUserPref.isAdvancedSearchMode()) {
			gridLayout = new GridLayoutPlus(3, 3, 10, 10);
		} else {gridLayout = new GridLayoutPlus(3, 6, 10, 10);  }
		List modalities = mSiteConfig.getAvailableModalities();
		// The site's modality list is converted to String[], so its elements must be Strings or an
		// ArrayStoreException follows.
		mModalityPanel = new CheckBoxGroupPanel((String[]) modalities.toArray(new String[0]));
		mModalityPanel.setGridLayout(gridLayout);
		mModalityPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
		add(mModalityPanel);
	}

	protected void createSearchButton() {
		mSearchButton =
			new JButton("Search", GlobalState.getImageIcon("/SoldeRo/Gui/Icons/search_glass.png"));
		mSearchButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		mSearchButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					search();
				}
			});
		// A blank label starts a new paragraph as a spacer, so the button sits on its own line
		// under the date filter.
		mDateFilterPanel.add(new JLabel("       "), ParagraphLayout.NEW_PARAGRAPH);
		mDateFilterPanel.add(mSearchButton);

		// Grab the root pane's default button
		mFrame.getRootPane().setDefaultButton(mSearchButton);
	}

	protected void createResetButton() {
		mResetButton = new JButton("Clear", GlobalState.getImageIcon("/SoldeRo/Gui/Icons/reset.png", 16, 16));
		// Not focusable, so clicking Clear does not take focus away from the text fields before
		// resetFocus runs.
		mResetButton.setFocusable(false);
		mResetButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		// Use same handling as ancestor added
		mResetButton.addActionListener(new SearchResetHandler());

		mFieldsPanel.add(mResetButton);
	}

	protected void reset() {
		//Reset all Fields in mUsedSearchFields
		for (Iterator iter = mUsedSearchFields.iterator(); iter.hasNext();) {
			SearchFieldUi searchFieldUi = (SearchFieldUi) iter.next();
			// Casts each field widget to JTextField, so every used field must supply a JTextField.
			JTextField textField = (JTextField) searchFieldUi.getTextFieldUi();
			textField.setText("");
		}
		// Index 0 is the first date-filter entry; the site filter below is reset only when the
		// subclass created it.
		mDateFilterComboBox.setSelectedIndex(0);
		mPatientSearchPane.setSearchRefreshStatus(PatientSearchStatus.NULL_STATUS);
		mPatientSearchPane.clearSearchData();
		if (mSiteFilterComboBox != null) {
			mSiteFilterComboBox.setSelectedIndex(0);
		}
	}

	public JButton getDefaultButton() {
		return mSearchButton;
	}

	///////////////////////
	// Search Field Handling
	///////////////////////
	/**
	 * Add a search field to our set of available fields.
	 */
	private void addSearchField(SearchFieldUi searchField) {
		// Keyed by preference key, so a field with a duplicate key replaces the earlier one, and
		// the TreeMap returns values in key order.
		mAvailableSearchFieldsMap.put(searchField.getUserPreferenceKey(), searchField);
	}

	/**
	 * Gets the search field used in by this search view with the given userPreferenceKey.
	 *
	 * @param userPreferenceKey
	 * @return searchField
	 */
	SearchFieldUi getSearchField(String userPreferenceKey) {
		return (SearchFieldUi) mAvailableSearchFieldsMap.get(userPreferenceKey);
	}

	/**
	 * Patient ID and patient name are the default first and second fields; either getter returns
	 * null when no site field has that key.
	 */
	protected SearchFieldUi getDefaultSearchField1() {
		return (SearchFieldUi) mAvailableSearchFieldsMap.get(SearchFieldUi.PATIENT_ID_KEY);
	}

	protected SearchFieldUi getDefaultSearchField2() {
		return (SearchFieldUi) mAvailableSearchFieldsMap.get(SearchFieldUi.PATIENT_NAME_KEY);
	}

	private void initAvailableSearchFields() {
		// Create Search Field map
		for (int index = 0; index < 6; index++) {
			addSearchField(new SearchFieldUi(mSiteConfig.getSearchField(index), index, isComparatorUsed()));
		}
	}

	protected Collection getAvailableSearchFields() {
		// A read-only view of the map's values, in key order.
		return Collections.unmodifiableCollection(mAvailableSearchFieldsMap.values());
	}

	/**
	 * Update search specification with search criteria from given UI
	 */
	protected SearchSpecification updateSearchSpecificationWithSearchFields(SearchSpecification searchSpecification) {
		// Add search criteria from widgets
		for (Iterator iter = mUsedSearchFields.iterator(); iter.hasNext();) {
			// Adds one term per used field in collection order, changing the given specification
			// in place and returning it.
			SearchFieldUi searchField = (SearchFieldUi) iter.next();
			searchSpecification.addSearchTerm(searchField.getSearchTerm());
		}
		return searchSpecification;
	}

	/**
	 * Serves as both the ancestor listener and the Clear button listener, so showing the view
	 * refocuses and Clear resets and then refocuses.
	 */
	private class SearchResetHandler implements AncestorListener, ActionListener {
		public void ancestorAdded(AncestorEvent e) {
			resetFocus();
		}

		public void actionPerformed(ActionEvent e) {
			reset();
			resetFocus();
		}

		private void resetFocus() {
			// Focus is requested later on the event thread, after the current event finishes. The
			// target is element 0 of mUsedSearchFields, so the collection must be an ArrayList
			// with at least one field.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					((SearchFieldUi) ((ArrayList) mUsedSearchFields).get(0)).getTextFieldUi().requestFocusInWindow();
				}
			});
		}

		public void ancestorMoved(AncestorEvent e) {
		}

		public void ancestorRemoved(AncestorEvent e) {
		}
	}
}
