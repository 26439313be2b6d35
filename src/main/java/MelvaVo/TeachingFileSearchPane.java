/*
 * Base search pane for teaching files. Subclasses provide the search properties, the criteria
 * type, the selected cases and series, and the search itself, while this class builds the query
 * panel and the case popup menu and turns menu actions into case loads. A menu command found in
 * caseLoadTypes loads the first selected case, and one found in seriesLoadTypes loads the selected
 * case that holds the first selected series. Either way, the mapped LoadRequestType picks the
 * current or a new window. Loading gathers the case's series through seriesByUid, warns when none
 * remain, checks training-mode requirements, and passes everything to TeachingCaseLoader.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import DataModels.ModelProperty;
import DataModels.PatientModels.Series;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.SearchModelProperty;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Table.ColumnDescription;
import GuiUtilities.Util.MinimalJPopupMenuAdaptor;
import GuiUtilities.Util.QueryPanel;
import GuiUtilities.Util.SearchPane;

import SoldeRo.Gui.ResultPane;
import SoldeRo.View.LoadRequestType;

import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCase;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.apache.commons.lang.StringUtils;

public abstract class TeachingFileSearchPane
    extends SearchPane
    implements ActionListener
{
    public static final String SEARCH_ERROR_TITLE = "Error Searching Teaching Files";

    /**
     * Supplies the type-operator map, keyword matches and saved search criteria, and is passed on
     * to the case loader.
     */
    public EditorSettings teachingFileService;

    private String title;
    
    /**
     * Series keyed by series instance UID, empty until setSeriesByUid is called. collectSeries
     * skips any UID missing from it.
     */
    public Map seriesByUid = Collections.EMPTY_MAP;
    /**
     * Created by buildCaseMenu and null until then, which setCaseMenuEnabled allows for.
     */
    private JMenuItem viewCaseItem;
    private JMenuItem viewCaseInNewWindowItem;

    /**
     * May be null, in which case getAccessLevelNames returns null.
     */
    public Set accessLevels;

    public static final String CASE_MENU_TITLE = "Case menu";
    public static final String SERIES_MENU_TITLE = "Series menu";

    public static final String VIEW_SELECTED_CASE_LABEL = "View selected case";
    public static final String VIEW_SELECTED_CASE_NEW_WINDOW_LABEL = "View selected case in new window";
    public static final String VIEW_CASE_OF_SERIES_LABEL = "View case of selected series";
    public static final String VIEW_CASE_OF_SERIES_NEW_WINDOW_LABEL = "View case of selected series in new window";

    /*
     * These maps indicate which LoadRequestType to use when loading in the viewer.
     */
    private static final Map caseLoadTypes;
    private static final Map seriesLoadTypes;
    static {
        // Both maps are wrapped unmodifiable, and actionPerformed uses their keys to tell case
        // commands from series commands.
        HashMap caseTypes = new HashMap();
        caseTypes.put(CaseActionCommands.VIEW_CASE_ACTION, LoadRequestType.LOAD_IN_CURRENT);
        caseTypes.put(CaseActionCommands.VIEW_CASE_IN_NEW_WINDOW_ACTION, LoadRequestType.LOAD_IN_NEW);
        caseLoadTypes = Collections.unmodifiableMap(caseTypes);
        HashMap seriesTypes = new HashMap();
        seriesTypes.put(SeriesActionCommands.VIEW_CASE_OF_SERIES_ACTION, LoadRequestType.LOAD_IN_CURRENT);
        seriesTypes.put(SeriesActionCommands.VIEW_CASE_OF_SERIES_IN_NEW_WINDOW_ACTION, LoadRequestType.LOAD_IN_NEW);
        seriesLoadTypes = Collections.unmodifiableMap(seriesTypes);
    }


    public TeachingFileSearchPane(Window mainFrame, String title, EditorSettings teachingFileService,
                                  Set accessLevels, String name, ModelProperty[] searchableModelProperties,
                                  String searchResultsDescription, ModelProperty[] columnModelProperties)
    {
        // The searchable and result columns are each built by createColumns. The query panel is
        // created last because it reads title and teachingFileService. It also calls the
        // subclass's abstract getters from inside this constructor, before subclass fields are
        // initialised.
        super(mainFrame, name, createColumns(searchableModelProperties), searchResultsDescription,
              createColumns(columnModelProperties));

        this.accessLevels = accessLevels;
        this.title = title;
        this.teachingFileService = teachingFileService;
        setQueryPanel(createQueryPanel());
    }

    private static ColumnDescription[] createColumns(ModelProperty[] searchableModelProperties)
    {
        // Each property becomes one ColumnDescription in the same order, all given the argument
        // 50.
        ColumnDescription[] columnModel = new ColumnDescription[searchableModelProperties.length];
        for (int i = 0; i < searchableModelProperties.length; i++) {
            columnModel[i] = new ColumnDescription(searchableModelProperties[i], 50);
        }
        return columnModel;
    }

    public abstract SearchModelProperty[] getSearchProperties();

    public abstract SearchModelProperty[] getDisplayProperties();

    public final Map getSeriesLookup()
    {
        // Reads the service's public typeOperatorMap field directly.
        return teachingFileService.typeOperatorMap;
    }

    public abstract String[] getSearchFieldNames();

    public abstract TeachingFileSearchType getSearchCriteria();

    public final QueryPanel createQueryPanel()
    {
        // The panel is wired with this pane, the title, the subclass's property and field-name
        // lists, the series lookup and the service's keyword matches.
        TeachingFileQueryPanel result = new TeachingFileQueryPanel(this, title, getSearchProperties(), getDisplayProperties(), getSeriesLookup(), getSearchFieldNames(), teachingFileService.keywordMatches);
        result.setPerformSearchListener(new QueryPanel.PerformSearchListener() {
            public final void performSearch(Match match) {
                // Searches from the query panel are forwarded to the subclass's performSearch.
                TeachingFileSearchPane.this.performSearch(match);
            }
        });
        
        return result;
    }

    public final void setSeriesByUid(Map seriesByUid)
    {
        this.seriesByUid = seriesByUid;
    }

    public final Map getSeriesByUid()
    {
        return seriesByUid;
    }

    public final JPopupMenu buildCaseMenu(WorkspaceFrame context, MenuType type)
    {
        // Each call builds new items and replaces the stored references, so setCaseMenuEnabled
        // affects only the latest menu. The popup is also registered with the context under the
        // given menu type.
        JPopupMenu popup = new JPopupMenu(CASE_MENU_TITLE);

        viewCaseItem = new JMenuItem(VIEW_SELECTED_CASE_LABEL, ResultPane.VIEW_ICON);
        viewCaseItem.setActionCommand(CaseActionCommands.VIEW_CASE_ACTION);
        viewCaseItem.addActionListener(this);

        viewCaseInNewWindowItem = new JMenuItem(VIEW_SELECTED_CASE_NEW_WINDOW_LABEL, IconLoader.getScaledIcon("new-window.png", 16, 16));
        viewCaseInNewWindowItem.setActionCommand(CaseActionCommands.VIEW_CASE_IN_NEW_WINDOW_ACTION);
        viewCaseInNewWindowItem.addActionListener(this);

        popup.add(viewCaseItem);
        popup.add(viewCaseInNewWindowItem);

        context.addMenu(type, new MinimalJPopupMenuAdaptor(popup));
        return popup;
    }

    public final void setCaseMenuEnabled(boolean enabled)
    {
        if (viewCaseItem != null) {
            viewCaseItem.setEnabled(enabled);
        }
        if (viewCaseInNewWindowItem != null) {
            viewCaseInNewWindowItem.setEnabled(enabled);
        }
    }

    /**
     * Keeps case order and each case's UID order. A UID with no entry in seriesByUid is logged and
     * skipped, so a case whose series are all unknown yields an empty list.
     */
    public final List collectSeries(Collection cases)
    {
        List allSeries = new ArrayList();
        for (Iterator iter = cases.iterator(); iter.hasNext();) {
            TeachingCase tc = (TeachingCase) iter.next();

            List seriesUids = tc.getSeriesUids();
            for (Iterator seriesUidIter = seriesUids.iterator(); seriesUidIter.hasNext();) {
                String seriesUid = (String) seriesUidIter.next();

                Series series = (Series) seriesByUid.get(seriesUid);
                if (series == null) {
                    DebugLog.error("No data for requested series UID " + seriesUid);
                    continue;
                }
                allSeries.add(series);
            }
        }

        return allSeries;
    }

    public void actionPerformed(ActionEvent event)
    {
        // Only JMenuItem sources are expected; any other source makes the cast throw.
        JMenuItem source = (JMenuItem) event.getSource();
        String actionCommand = source.getActionCommand();

        // Case commands load the first selected case. Series commands find the selected case
        // containing the first selected series. Anything else is only logged.
        if (caseLoadTypes.get(actionCommand) != null) {
            loadCase(getFirstCase(), (LoadRequestType) caseLoadTypes.get(actionCommand));
        } else if (seriesLoadTypes.get(actionCommand) != null) {
            loadCase(findCaseForSeries(getSeries()), (LoadRequestType) seriesLoadTypes.get(actionCommand));
        } else {
            DebugLog.error("Received unknown action: "+actionCommand+" in SearchPane.actionPerformed()");
        }
    }
    
    //Shows a message dialog if we have nothing to display.
    //Returns true if we showed a dialog, false otherwise.
    private boolean warnIfNoSeries(Collection seriesList)
    {
        // An empty list is reported to the user as all of the case's series having been deleted.
        if (seriesList.size() == 0) {
            MultiMonitorOptionDialog.showMessageDialog(mParentWindow,
                                                "All series associated with this case have been deleted."
                                                    + " There is nothing to view!",
                                                "Deleted Series", JOptionPane.INFORMATION_MESSAGE);
            return true;
        }
        return false;
    }

    public final TeachingCase getFirstCase()
    {
        // Throws NoSuchElementException when no case is selected. With several selected, the
        // iteration order of getSelectedCases decides which one is first.
        return (TeachingCase) getSelectedCases().iterator().next();
    }
    
    private List getSeriesForCase(TeachingCase tc)
    {
        return collectSeries(Collections.singleton(tc));
    }

    public final TeachingCase findCaseForSeries(Collection series)
    {
        // Matches only on the first series in the collection. If no selected case lists its UID,
        // an IllegalStateException is thrown.
        Series firstSeries = (Series) series.iterator().next();

        for (Iterator iter = getSelectedCases().iterator(); iter.hasNext();) {
            TeachingCase teachingCase = (TeachingCase) iter.next();

            if (teachingCase.getSeriesUids().contains(firstSeries.getSeriesInstanceUid())) {
                return teachingCase;
            }
        }

        throw new IllegalStateException("Unable to find the teaching case that corresponds "
                                        + "to the first selected series in " + series);
    }

    public final List getSavedItems()
    {
        // Saved criteria are stored in the service under the subclass's TeachingFileSearchType.
        return teachingFileService.getSearchCriteria(getSearchCriteria());
    }

    public final void setSavedItems(List items)
    {
        teachingFileService.saveSearchCriteria(getSearchCriteria(), items);
    }

    public final Set getAccessLevelNames()
    {
        if (accessLevels == null) {
            return null;
        }

        // Returns a new HashSet on each call, so callers may change it.
        return new HashSet(AccessLevel.getNames(accessLevels));
    }

    public final void loadCase(TeachingCase tc, LoadRequestType loadType)
    {
        // The case's series come from seriesByUid, so a case with none known there stops here with
        // the information dialog.
        List selectedSeries = getSeriesForCase(tc);

        if (warnIfNoSeries(selectedSeries)) {
            return;
        }

        // The query panel set in the constructor is cast to TeachingFileQueryPanel. Its
        // training-mode flag decides whether the checks below run and is passed to the loader.
        boolean trainingMode = ((TeachingFileQueryPanel) mQueryPanel).isTrainingMode();
        // training mode needs a patient ID, a study date and a study UID for every series
        if (trainingMode == true) {
            boolean incompatibleServerOrCase = false;
            String fixedErrorMessage = "Unable to load teaching case " + tc.getCaseId() + " in training mode: ";

            // A blank or whitespace-only patient ID counts as missing, since trimToNull returns
            // null for it.
            if (StringUtils.trimToNull(tc.getPatientId()) == null) {
                incompatibleServerOrCase = true;
                DebugLog.error(fixedErrorMessage + "case does not have a patient ID.");
            } else if (tc.getStudyDate() == null) {
                incompatibleServerOrCase = true;
                DebugLog.error(fixedErrorMessage + "case does not have a study date.");
            } else {
                // Every series is checked, and each one missing a study UID is logged instead of
                // stopping at the first.
                for (Iterator iter = selectedSeries.iterator(); iter.hasNext();) {
                    Series series = (Series) iter.next();

                    if (StringUtils.trimToNull(series.getStudyInstanceUid()) == null) {
                        incompatibleServerOrCase = true;
                        DebugLog.error(fixedErrorMessage + "one of the case series ["
                                       + series.getSeriesInstanceUid() + " does not have a "
                                       + "study UID.");
                    }
                }
            }

            // Any failed check shows a single error dialog and abandons the load.
            if (incompatibleServerOrCase == true) {
                MultiMonitorOptionDialog.showMessageDialog(this,
                                                    "Unable to load this teaching case in training mode."
                                                        + "\nThis may be due to an incompatible server."
                                                        + "\n\nPlease contact Meridian support for assistance.",
                                                    "Unable to load case in training mode",
                                                    JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // Reached when training mode is off or all checks passed; the series found above go to
        // TeachingCaseLoader with the chosen load type.
        TeachingCaseLoader.loadRelatedSeries(teachingFileService, mParentWindow,
                                             tc, selectedSeries, trainingMode, loadType);
    }

    public abstract void performSearch(Match match);

    /**
     * Currently selected series; findCaseForSeries reads only the first element.
     */
    public abstract Collection getSeries();

    /**
     * Currently selected cases, which both getFirstCase and findCaseForSeries search.
     */
    public abstract Collection getSelectedCases();
}
