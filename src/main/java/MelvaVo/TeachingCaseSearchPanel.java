/*
 * Searches a teaching file service for cases and shows them in a master table, with the series of
 * the selected cases in a detail table. performSearch clears both tables and runs the query as a
 * cancellable background task. On success, setResults stores the case-to-series map and fills the
 * master rows. Selecting cases fills the detail table and enables the case menu only for a single
 * case, and double clicks on either table load a case in the current view. Popup menus are
 * installed only when the parent is a WorkspaceFrame.
 */
package MelvaVo;

import DataModels.ModelProperty;
import DataModels.PatientModels.Series;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.SearchModelProperty;

import GuiUtilities.Table.MasterDetailPanel;
import GuiUtilities.Util.MinimalJPopupMenuAdaptor;
import GuiUtilities.Worker.WorkerController;
import GuiUtilities.Worker.WorkerControllerUtilities;

import SoldeRo.Gui.ResultPane;
import SoldeRo.View.LoadRequestType;

import com.syrobex.datamodels.teachingfile.SearchResult;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.teachingfile.TeachingFileServices;
import com.syrobex.teachingfile.TeachingFileServices2;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The TeachingCaseSearchPanel is the UI for performing Teaching Case search
 * operations.
 * <p>
 * In the TeachingCaseSearchPanel the following activities can be performed:
 * <ul>
 * <li>Search for Cases</li>
 * <li>View series for Case(s)</li>
 * </ul>
 * </p>
 */
public final class TeachingCaseSearchPanel extends TeachingFileSearchPane
{

	/**
	 * Columns of the master table, handed to the base pane together with the "Teaching Cases"
	 * title.
	 */
	public static final ModelProperty[] TEACHING_CASE_PROPERTIES = new ModelProperty[] {
			TeachingCase.Property.CaseId, TeachingCase.Property.Description,
			TeachingCase.Property.Keywords, TeachingCase.Property.LastModifiedBy,
			TeachingCase.Property.LastModifiedOn, TeachingCase.Property.CreatedBy,
			TeachingCase.Property.CreatedOn};

	/**
	 * Columns of the detail table, passed with the "Series" title.
	 */
	private static final ModelProperty[] SERIES_PROPERTIES = new ModelProperty[] {
			Series.Property.SeriesDateTime, Series.Property.Modality,
			Series.Property.SeriesNumber, Series.Property.NumberOfImages,
			Series.Property.SeriesDescription};

	public TeachingCaseSearchPanel(Window parentWindow,
								   EditorSettings editorSettings)
	{
		// A null series filter is passed on to the three-argument constructor.
		this(parentWindow, editorSettings, null);
	}

	public TeachingCaseSearchPanel(final Window parentWindow,
								   final EditorSettings settings,
								   final Set seriesToFilter)
	{
		super(parentWindow, "Teaching Case Search", settings, seriesToFilter,
				"Teaching Cases", TEACHING_CASE_PROPERTIES, "Series",
				SERIES_PROPERTIES);
		// Popup menus are only installed when the parent window is an WorkspaceFrame; any
		// other parent window gets a panel with no popup menus.
		if (parentWindow instanceof WorkspaceFrame)
		{
			WorkspaceFrame context = (WorkspaceFrame) parentWindow;
			// Built against the master-menu key; each table gets its own popup menu.
			final JPopupMenu caseMenu =
				buildCaseMenu(context, ModelKey.MASTER_MENU);
			setMasterPopupMenu(caseMenu);
			final JPopupMenu seriesPopupMenu =
				buildSeriesPopupMenu(context);
			setDetailPopupMenu(seriesPopupMenu);
		}
	}

	public SearchModelProperty[] getSearchProperties()
	{
		return teachingFileService.caseProperties;
	}

	public SearchModelProperty[] getDisplayProperties()
	{
		return teachingFileService.caseDateProperties;
	}

	public String[] getSearchFieldNames()
	{
		return ((BasePreference) teachingFileService).session.getStartupArguments();
	}

	/**
	 * Called only from the search task's success handler; the series map is replaced before the
	 * master rows are refilled.
	 */
	private void setResults(final List cases, final Map seriesList)
	{
		seriesByUid = seriesList;
		getMasterDetailPanel().setMasterTableModel(cases);
	}

	public void masterSelectionChange(final Collection selectedCases)
	{
		final MasterDetailPanel mdPanel = getMasterDetailPanel();

		final List allSeries = collectSeries(selectedCases);
		mdPanel.setDetailTableModel(allSeries);
		// An empty selection and a multiple selection both count as not single, which also
		// disables the case menu below.
		final boolean singleSelection = selectedCases.size() == 1;
		if (singleSelection)
		{
			TeachingCase selected =
				(TeachingCase) selectedCases.iterator().next();
			// The number of series UIDs recorded on the case minus the series collected for
			// display. For example, 5 UIDs and 3 collected series give 2, shown as "2 series that
			// have"; a count of 1 uses "has", and zero or less shows no message.
			int missingCount = selected.getSeriesUids().size() - allSeries.size();
			if (missingCount > 0)
			{
				mdPanel.setDetailTableMessage(
					"The selected teaching case contains " + missingCount
					+ " series that " 
					+ (missingCount != 1? "have" : "has")
					+ " been deleted from IntelePACS");
			}
		}
		setCaseMenuEnabled(singleSelection);
	}

	public void masterDoubleClick(final Collection selections)
	{
		// The clicked selections are ignored; getFirstCase decides which case is loaded.
		loadCase(getFirstCase(), LoadRequestType.LOAD_IN_CURRENT);
	}

	public void detailDoubleClick(final Collection selections)
	{
		// Loads the case returned for the clicked series, not the series alone.
		loadCase(findCaseForSeries(selections), LoadRequestType.LOAD_IN_CURRENT);
	}

	public Collection getSeries()
	{
		return getMasterDetailPanel().getDetailSelections();
	}

	public Collection getSelectedCases() {
		return getMasterDetailPanel().getMasterSelections();
	}

	/**
	 * Removes the given cases from the master table without showing any message. The current rows
	 * are copied, every row equal to one of the given cases is dropped, and the copy becomes the
	 * new master model. An empty collection reloads the same rows.
	 */
	public void warnIfNoSeries(final Collection emptyCases)
	{
		ArrayList remaining =
			new ArrayList(getMasterDetailPanel().getMasterRows());
		remaining.removeAll(emptyCases);
		getMasterDetailPanel().setMasterTableModel(remaining);
	}

	public void performSearch(final Match match)
	{
		// The old rows are cleared first. The tables stay empty if the search is cancelled or
		// fails, because handleCancel does nothing and handleException only reports the error.
		clearTables();
		TeachingFileTask task =
			new TeachingFileTask(((BasePreference) teachingFileService).session)
			{

				public Object execute(final TeachingFileServices services)
					throws Exception
				{

					TeachingFileServices2 extendedServices;
					Object results;
					// The access-level search is used only when access levels are set and the
					// service implements TeachingFileServices2; otherwise the plain case search
					// runs. Either way handleSuccess casts the result to SearchResult.
					if (accessLevels != null
						&& services instanceof TeachingFileServices2)
					{
						extendedServices = (TeachingFileServices2) services;
						results =
							extendedServices.searchCasesWithAccessLevels(match,
																  getAccessLevelNames());
					}
					else
					{
						results = services.searchCases(match);
					}
					return results;
				}

				public void handleCancel()
				{

				}

				public void handleSuccess(final Object results)
				{
					SearchResult resultSet = (SearchResult) results;
					setResults(resultSet.getCases(),
							resultSet.getCaseSeriesMap());
				}

				public void handleException(final Exception e)
				{
					showError(errorMessageFor(e, "Error searching teaching cases."),
						"Error Searching Teaching Files", e);
				}

			};
		// The controller is tied to the parent window and allows cancellation; the task does not
		// run until start is called.
		WorkerController controller = WorkerControllerUtilities
				.createCancellableController(task, mParentWindow,
						IconLoader.loadIcon("connect-to-server.png"),
						"Searching Teaching Files");
		controller.start();
	}

	public TeachingFileSearchType getSearchCriteria()
	{
		return TeachingFileSearchType.CASE_SEARCH;
	}

	private JPopupMenu buildSeriesPopupMenu(final WorkspaceFrame context)
	{
		final JPopupMenu seriesPopUpMenu = new JPopupMenu("Series menu");
		final JMenuItem viewCasesItem =
			new JMenuItem("View case of selected series", ResultPane.VIEW_ICON);
		viewCasesItem.setActionCommand("VIEW_CASE_OF_SERIES");
		// Both items report to this panel as their action listener, each with its own action
		// command string.
		viewCasesItem.addActionListener(this);
		final JMenuItem viewNewWindowItem =
			new JMenuItem("View case of selected series in new window",
					IconLoader.loadIcon("new-window.png", 16, 16));
		viewNewWindowItem.setActionCommand("VIEW_CASE_OF_SERIES_IN_NEW_WINDOW");
		viewNewWindowItem.addActionListener(this);
		seriesPopUpMenu.add(viewCasesItem);
		seriesPopUpMenu.add(viewNewWindowItem);
		// The context's extensions also add their items for the detail menu.
		context.addMenu(ModelKey.DETAIL_MENU, new MinimalJPopupMenuAdaptor(seriesPopUpMenu));

		return seriesPopUpMenu;
	}
}
