package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.Match;

import GuiUtilities.Table.ColumnDescription;
import GuiUtilities.Table.MasterDetailPanel;
import GuiUtilities.Util.MinimalJPopupMenuAdaptor;
import GuiUtilities.Util.QueryPanel;

import SoldeRo.Gui.PatientSearchExtender;
import SoldeRo.Search.SeriesSearcher;
import SoldeRo.View.LoadRequestType;

import com.syrobex.datamodels.dicom.DicomAttribute;

import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.viewer.dicomsearch.DicomSearchDataModel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The Search tab: a query panel over a study table and the series table of the selected studies.
 * A search runs on every source of the data source manager (PACS, DICOM nodes, local database);
 * results are added to the study table as each source answers.
 */
public class DicomSearchPane extends JPanel
{
    private final WorkspaceFrame frame;
    public final ViewerSession session;
    private final PatientSearchMenuExtender menuExtender;
    private final QueryPanel queryPanel;
    private final DataSourceManager manager;
    private final ResultsTables resultsTables;
    private final ResultTable studyTable;
    private final ResultTable seriesTable;
    /**
     * Study UIDs in the order they first arrived, each once; rows are built from this list.
     */
    private final List studies = new ArrayList();
    /**
     * Grows through setRetrieving and is emptied only by beginSearch.
     */
    private final List retrieving = new ArrayList();
    private final List studyColumns;
    private final List seriesColumns;
    private final StudyDataManager dataManager = new StudyDataManager();
    /**
     * Replaced on every search; rows orders the columns' values by this list.
     */
    private List sources = new ArrayList();
    private PatientSearchManager searchManager;
    private Match lastMatch;
    /**
     * The latest series search; it is cancelled before the next one starts.
     */
    private Cancellable seriesSearch;

    public DicomSearchPane(WorkspaceFrame frame, String studyTitle, List studyColumns, String seriesTitle,
                           List seriesColumns, ViewerSession session, PatientSearchMenuExtender menuExtender,
                           QueryPanel queryPanel, DataSourceManager manager)
    {
        super(new BorderLayout());
        this.frame = frame;
        this.session = session;
        this.menuExtender = menuExtender;
        this.queryPanel = queryPanel;
        this.manager = manager;
        this.studyColumns = studyColumns;
        this.seriesColumns = seriesColumns;
        this.resultsTables = new ResultsTables(studyTitle, toDescriptions(studyColumns), seriesTitle, toDescriptions(seriesColumns));
        // true makes the table read the master (study) selections, false the detail (series) ones.
        this.studyTable = new ResultTable(true);
        this.seriesTable = new ResultTable(false);
        queryPanel.setPerformSearchListener(new QueryPanel.PerformSearchListener() {
            public void performSearch(Match match) {
                search(match);
            }
        });
        add(queryPanel, BorderLayout.NORTH);
        add(resultsTables, BorderLayout.CENTER);
        resultsTables.getMasterTable().setComponentPopupMenu(createMenu(PatientSearchExtender.PatientMenuType.DICOM_STUDY_EXTRAS));
        resultsTables.getDetailTable().setComponentPopupMenu(createMenu(PatientSearchExtender.PatientMenuType.DICOM_SERIES_EXTRAS));
        // A double click opens the selected studies (their series found first) or series.
        MouseAdapter open = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double click on the study table looks up the series first; on the series table
                // it opens the selected series directly.
                if (e.getClickCount() == 2 && e.getSource() == resultsTables.getMasterTable()) {
                    SeriesGrouping.findSeries(studyTable.getSelectedItems(), new LoadResultsAdapter(DicomSearchPane.this, LoadRequestType.LOAD_IN_CURRENT));
                } else if (e.getClickCount() == 2) {
                    applyResults(DicomSearchPane.this, seriesTable.getSelectedItems(), LoadRequestType.LOAD_IN_CURRENT);
                }
            }
        };
        resultsTables.getMasterTable().addMouseListener(open);
        resultsTables.getDetailTable().addMouseListener(open);
    }

    /**
     * A result table's popup: what the viewer's extensions contribute (send, print, export), then
     * the deletion of the locally cached studies or series.
     */
    private JPopupMenu createMenu(PatientSearchExtender.PatientMenuType type)
    {
        JPopupMenu menu = new JPopupMenu();
        // Without a menu extender the popup holds only the delete entries.
        if (menuExtender != null)
        {
            menuExtender.extendMenu(type, new MinimalJPopupMenuAdaptor(menu));
        }
        if (type == PatientSearchExtender.PatientMenuType.DICOM_STUDY_EXTRAS)
        {
            CachedSeriesDeleteMenu.addDeleteStudyMenu(menu, session);
        }
        else
        {
            CachedSeriesDeleteMenu.addDeleteSeriesMenu(menu, session);
        }
        return menu;
    }

    private static ColumnDescription[] toDescriptions(List columns)
    {
        ColumnDescription[] descriptions = new ColumnDescription[columns.size()];
        for (int i = 0; i < descriptions.length; i++)
        {
            descriptions[i] = ((SearchResultColumn) columns.get(i)).getColumnDescription();
        }
        return descriptions;
    }

    /**
     * Searches all the sources the session can search with the given criteria.
     */
    public final void search(Match match)
    {
        lastMatch = match;
        // Made on the first search, when the pane sits in a window; later searches reuse it and
        // its owner.
        if (searchManager == null)
        {
            Window owner = SwingUtilities.getWindowAncestor(this);
            searchManager = new PatientSearchManager(new SearchDialogCallbacks(this, owner), this);
        }
        // Re-read on each search, so sources added since the last one take part.
        sources = manager.findItems(session);
        searchManager.startSearch(match, new CompoundSeriesSearcher(sources));
    }

    /** Clears the tables before the results of a new search arrive. */
    public final void beginSearch()
    {
        // Cleared together with the data manager, so no study from an earlier search turns up in
        // the new rows.
        studies.clear();
        retrieving.clear();
        resultsTables.setMasterTableModel(new ArrayList());
        resultsTables.setDetailTableModel(new ArrayList());
        dataManager.clearAll();
    }

    /** Called when every source has answered or the search was cancelled. */
    public final void finishSearch()
    {
        resultsTables.masterTableModelChanged();
    }

    public final MasterDetailPanel getMasterDetailPanel()
    {
        return resultsTables;
    }

    public final ResultTable getStudyPane()
    {
        return studyTable;
    }

    public final ResultTable getSeriesPane()
    {
        return seriesTable;
    }

    public final ResultTable getStudyTable()
    {
        return studyTable;
    }

    public final ResultTable getSeriesTable()
    {
        return seriesTable;
    }

    public final ResultTable getStudyModel()
    {
        return studyTable;
    }

    public final ResultTable getSeriesModel()
    {
        return seriesTable;
    }

    /**
     * The selected rows of the table with the focus: the series table when series are selected,
     * else the study table.
     */
    public final ResultTable getResultProvider()
    {
        // With no series selected, the study table is used.
        return seriesTable.getSelectedItems().isEmpty() ? studyTable : seriesTable;
    }

    public final ResultTable getSelection()
    {
        return getResultProvider();
    }

    public final SearchResultGroups getStudyGroups()
    {
        return new SearchResultGroups(new ArrayList(resultsTables.getMasterSelections()));
    }

    public final SearchResultGroups getSeriesGroups()
    {
        return new SearchResultGroups(new ArrayList(resultsTables.getDetailSelections()));
    }

    /** Marks the given models as being retrieved and repaints them. */
    public final void setRetrieving(Collection models)
    {
        retrieving.addAll(models);
        repaint();
    }

    public final boolean isRetrieving(DataModel model)
    {
        return retrieving.contains(model);
    }

    public final WorkspaceFrame getFrame()
    {
        return frame;
    }

    public final PatientSearchMenuExtender getMenuExtender()
    {
        return menuExtender;
    }

    // Accessors for the search callbacks (SearchDialogCallbacks, SearchCompleteListener,
    // LoadResultsAdapter).

    public static ViewerSession getViewerSession(DicomSearchPane pane)
    {
        return pane.session;
    }

    public static ViewerSession getDataSource(DicomSearchPane pane)
    {
        return pane.session;
    }

    /** Runs the last search again, e.g. after the local store changed. */
    public static void refreshSearch(DicomSearchPane pane)
    {
        if (pane.lastMatch != null)
        {
            pane.search(pane.lastMatch);
        }
    }

    /** Adds the studies one source found; a study found by several sources is one row. */
    public static void updateComparison(DicomSearchPane pane, List results, List sources)
    {
        // The data manager keeps each source's models; the UID list gains only UIDs not seen
        // before.
        pane.dataManager.replaceStudies(results, sources);
        addUids(pane.studies, results, DicomAttribute.StudyInstanceUID);
    }

    public static void updateSelection(DicomSearchPane pane)
    {
        // The panel keeps the selected studies selected while it reloads the rows.
        pane.resultsTables.setMasterTableModel(pane.rows(pane.studies, true));
    }

    private static void addUids(List uids, List models, DicomAttribute key)
    {
        for (Iterator it = models.iterator(); it.hasNext();)
        {
            Object uid = ((DataModel) it.next()).getProperty(key);
            // Duplicates are skipped, so a UID reported by several sources or answers stays one
            // row.
            if (!uids.contains(uid))
            {
                uids.add(uid);
            }
        }
    }

    /**
     * One row a study or series UID, giving each column's value from the models the sources found
     * for it, in the sources' order.
     */
    private List rows(List uids, boolean studyLevel)
    {
        // The cast gives both branches of the conditional the common type PrioritySortedSeries.
        PrioritySortedSeries lookup = studyLevel ? (PrioritySortedSeries) new StudySearch(dataManager, sources)
                : new SeriesSearch(dataManager, sources);
        List rows = new ArrayList();
        for (Iterator it = uids.iterator(); it.hasNext();)
        {
            rows.add(new DicomSearchDataModel(lookup, (String) it.next(), studyLevel ? studyColumns : seriesColumns));
        }
        return rows;
    }

    public static void refreshDisplay(DicomSearchPane pane)
    {
        pane.resultsTables.revalidate();
        pane.repaint();
    }

    /** Opens the located series in the viewer. */
    public static void applyResults(DicomSearchPane pane, List series, LoadRequestType requestType)
    {
        SeriesLoadUtilities.loadSeries(pane.session, requestType, series, series);
    }

    /**
     * Finds the series of the selected studies, each with the searcher of the source that found
     * the study.
     */
    private void findSeries(Collection selectedStudies)
    {
        if (seriesSearch != null)
        {
            // The previous run is cancelled before the series table is cleared for the new
            // selection.
            seriesSearch.cancel();
        }
        // Shared by the callbacks of every searcher started in this run; each call on it is
        // synchronized.
        final List series = Collections.synchronizedList(new ArrayList());
        resultsTables.setDetailTableModel(new ArrayList());
        final List controllers = new ArrayList();
        List studyModels = new ArrayList();
        for (Iterator it = selectedStudies.iterator(); it.hasNext();)
        {
            // One row may hold models from several sources; each is searched through its own
            // source.
            studyModels.addAll(((DicomSearchDataModel) it.next()).getAllDataModels());
        }
        for (Iterator it = studyModels.iterator(); it.hasNext();)
        {
            final DataModel study = (DataModel) it.next();
            final DataSource source = (DataSource) study.getProperty(DataSource.DATA_SOURCE_PROPERTY);
            final SeriesSearcher searcher = source == null ? null : source.getSeriesSearcher();
            // Studies with no data source, or whose source has no series searcher, are skipped.
            if (searcher == null)
            {
                continue;
            }
            controllers.add(searcher.findSeries(study, new CallAdapter() {
                public void handleSuccess(Object result) {
                    dataManager.addStudy(study, (List) result);
                    addUids(series, (List) result, DicomAttribute.SeriesInstanceUID);
                    // Each answer rebuilds the series table from all series UIDs found so far in
                    // this run.
                    resultsTables.setDetailTableModel(rows(series, false));
                }

                public void handleException(Exception e) {
                    // Only this searcher's error is recorded; the other searches go on.
                    ErrorNotifier.getInstance().recordError(session, "Error searching series: " + e.getMessage());
                }
            }));
        }
        // Cancelling the run cancels the controller of every searcher it started.
        seriesSearch = new Cancellable() {
            public void cancel() {
                for (Iterator it = controllers.iterator(); it.hasNext();)
                {
                    ((Cancellable) it.next()).cancel();
                }
            }
        };
    }

    /**
     * The study (master) and series (detail) tables.
     */
    private final class ResultsTables extends MasterDetailPanel
    {
        private ResultsTables(String studyTitle, ColumnDescription[] studyColumns, String seriesTitle,
                              ColumnDescription[] seriesColumns)
        {
            super(studyTitle, studyColumns, seriesTitle, seriesColumns);
        }

        public void masterSelectionChange(Collection masterSelections)
        {
            // Every change of the study selection starts a new series search.
            findSeries(masterSelections);
        }
    }

    /**
     * One of the two result tables, giving its selected data models.
     */
    public final class ResultTable
    {
        private final boolean studyLevel;

        private ResultTable(boolean studyLevel)
        {
            this.studyLevel = studyLevel;
        }

        /** The selected rows, each as the model of its most preferred source. */
        public List getSelectedItems()
        {
            List items = new ArrayList();
            for (Iterator it = (studyLevel ? resultsTables.getMasterSelections() : resultsTables.getDetailSelections()).iterator(); it.hasNext();)
            {
                // Each row gives the model of its most preferred source, not all the models behind
                // it.
                items.add(((DicomSearchDataModel) it.next()).getPreferredSourceDataModel());
            }
            return items;
        }

        public List getItems()
        {
            return getSelectedItems();
        }

        public List getSeries()
        {
            return getSelectedItems();
        }

        public List getSelectedStudies()
        {
            return getSelectedItems();
        }

        public List getSelectedSeries()
        {
            return getSelectedItems();
        }

        public List getRows()
        {
            // A copy, so changes to the returned list do not reach the table.
            return new ArrayList(studyLevel ? resultsTables.getMasterRows() : resultsTables.getDetailRows());
        }
    }
}
