/*
 * A simple patient-search form: it uses two search fields, turns off comparators and option
 * checks, and adds a panel with an optional external DICOM checkbox, an optional site selector and
 * a date-range combo box. getSearchSpecification gathers the checked modalities, the search field
 * values, the DICOM flag, the site code and the date choice into a new SearchSpecification. It
 * reads the widgets that createDateFilterPanel builds, so that panel must exist before a
 * specification is requested. The site and DICOM widgets exist only when the configuration enabled
 * them at panel creation, so their reads are guarded by null checks.
 */
package SoldeRo.Gui;

import GuiUtilities.Layouts.ParagraphLayout;
import GuiUtilities.Util.GuiUtilities;

import SoldeRo.Search.SearchSpecification;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SimpleSearchView extends SearchView
{

	/**
	 * Keys are the HTML labels shown in the date combo box and values are day counts, with -1 for
	 * all dates. Because it is a LinkedHashMap, the combo lists the options in the order they are
	 * put below.
	 */
	protected static LinkedHashMap mSimpleDateFilterOptions = new LinkedHashMap();

	static
	{
		mSimpleDateFilterOptions.put(GuiUtilities.getHtmlLabel("All dates", 
				 "/SoldeRo/Gui/Icons/date.png"), new Integer(-1));
		
		mSimpleDateFilterOptions.put(GuiUtilities.getHtmlLabel("Today", 
				 "/SoldeRo/Gui/Icons/date.png"), new Integer(0));
		
		mSimpleDateFilterOptions.put(GuiUtilities.getHtmlLabel("Yesterday", 
				 "/SoldeRo/Gui/Icons/date.png"), new Integer(1));
		
		mSimpleDateFilterOptions.put(GuiUtilities.getHtmlLabel("Last 2 days", 
				 "/SoldeRo/Gui/Icons/date.png"), new Integer(2));
		
		mSimpleDateFilterOptions.put(GuiUtilities.getHtmlLabel("Last 7 days", 
				 "/SoldeRo/Gui/Icons/date.png"), new Integer(7));
		
		mSimpleDateFilterOptions.put(GuiUtilities.getHtmlLabel("Last 31 days", 
				 "/SoldeRo/Gui/Icons/date.png"), new Integer(31));
	}
	
	public SimpleSearchView(JFrame parent, PatientSearchPane patientSearchPane)
	{
		super(parent, patientSearchPane);
	}

	protected boolean isComparatorUsed()
	{
		return false;
	}

	protected void initUsedSearchFields()
	{
		SearchFieldUi field1 = getSearchField(mPatientSearchPane.getSession().getPreferredSearchFieldKey1());
		SearchFieldUi field2 = getSearchField(mPatientSearchPane.getSession().getPreferredSearchFieldKey2());
		// If either preferred key does not resolve to a field, both fields fall back to the
		// defaults together, so a valid preferred field is never paired with a default one.
		if (field1 == null || field2 == null)
		{
			field1 = getDefaultSearchField1();
			field2 = getDefaultSearchField2();
		}

		mUsedSearchFields.add(field1);
		mUsedSearchFields.add(field2);
	}

	protected void createDateFilterPanel()
	{
		mDateFilterPanel = new JPanel();
		mDateFilterPanel.setLayout(new ParagraphLayout());
		if (mSiteConfig.isDicomSearchAvailable())
		{
			JLabel horizontalSpacer = new JLabel("     ");
			String externalPacsName = mSiteConfig.getDicomSourceName();
			mSearchExternalPacs = new JCheckBox("Search " + externalPacsName);
			mDateFilterPanel.add(horizontalSpacer, ParagraphLayout.NEW_PARAGRAPH);
			mDateFilterPanel.add(mSearchExternalPacs);
		}
		if (mPatientSearchPane.getSession().useSiteCodes())
		{
			mSiteFilterLabel = new JLabel("Site :");
			Vector siteCodes = new Vector();
			siteCodes.addAll(mPatientSearchPane.getSession().getSiteCodes());
			// "All" is put at index 0 so it is the first entry; getSearchSpecification turns it
			// into an empty site code.
			siteCodes.add(0, "All");
			mSiteFilterComboBox = new JComboBox(siteCodes);
			mDateFilterPanel.add(mSiteFilterLabel, ParagraphLayout.NEW_PARAGRAPH);
			mDateFilterPanel.add(mSiteFilterComboBox);
		}
		mDateFilterLabel = new JLabel("Date :");
		// The combo items are the map's own key objects, so the selected item can later be used
		// directly as a lookup key in mSimpleDateFilterOptions.
		mDateFilterComboBox = new JComboBox(mSimpleDateFilterOptions.keySet().toArray(new String[0]));
		mDateFilterPanel.add(mDateFilterLabel, ParagraphLayout.NEW_PARAGRAPH);
		mDateFilterPanel.add(mDateFilterComboBox);
		add(mDateFilterPanel);
	}

	protected boolean verifySearchOptions()
	{
		return true;
	}

	public SearchSpecification getSearchSpecification()
	{
		SearchSpecification searchSpecification = new SearchSpecification();

		List checkBoxes = mModalityPanel.getCheckBoxes();
		for (int i = 0; i < checkBoxes.size(); i++)
		{
			JCheckBox checkbox = (JCheckBox) checkBoxes.get(i);
			if (checkbox.isSelected())
			{
				searchSpecification.addModality(checkbox.getText());
			}
		}

		updateSearchSpecificationWithSearchFields(searchSpecification);

		// mSearchExternalPacs is only created when DICOM search was available at panel creation,
		// hence the null check as well.
		if (mSiteConfig.isDicomSearchAvailable() && mSearchExternalPacs != null)
		{
			searchSpecification.setSearchDicomSource(mSearchExternalPacs.isSelected());
		}
		if (mPatientSearchPane.getSession().useSiteCodes() && mSiteFilterComboBox != null)
		{
			String site = (String) mSiteFilterComboBox.getSelectedItem();
			if (site.equals("All"))
			{
				site = "";
			}
			searchSpecification.setSiteCode(site);
		}
		// The selected label is mapped back to its day count, e.g. "Last 7 days" gives 7 and "All
		// dates" gives -1.
		searchSpecification.setDateSelection((Integer)mSimpleDateFilterOptions.get(mDateFilterComboBox.getSelectedItem()));

		return searchSpecification;
	}

}
