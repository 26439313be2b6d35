/*
 * Gives static helpers for the search results UI. These include status messages with 22×22 icons,
 * column filtering and conversion, and lookups over DataModel items by DICOM attributes and their
 * DataSource property. Transfer status is decided in layers. getModelStatus checks the load queue
 * first (active, then pending). It then fetches local series by series UID, or by study UID when
 * there is none, and passes them to resolveStatus. resolveStatus compares each series' data source
 * with the first local source and can fall back to checking study or series directories on disk.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.Match;
import DataModels.UserModels.SessionException;

import DataStructures.CollectionUtilities;

import GuiUtilities.Table.ColumnDescription;
import GuiUtilities.Util.StatusMessage;

import SoldeRo.Search.SeriesSearcher;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Transformer;

public final class SearchResultUtilities
{

    private static final String NULL_ICON_PATH = "/SoldeRo/Gui/Icons/null.png";
    private static final String LAST_SEARCH_TIME_ICON_PATH = "/SoldeRo/Gui/Icons/last_search_time.png";
    public static final Dimension ICON_SIZE = new Dimension(22, 22);
    public static final StatusMessage BLANK_STATUS = new StatusMessage("", NULL_ICON_PATH, ICON_SIZE);
    public static final StatusMessage SEARCH_DONE_STATUS = new StatusMessage("Search done", "/Viewer/Gui/Icons/ok.png", ICON_SIZE);
    /**
     * warningMessage reads ICON_SIZE. That field is declared above, so it is already set when
     * these constants are built in textual order.
     */
    public static final StatusMessage NO_SOURCE_SELECTED_STATUS = warningMessage("Please select a source to query");
    public static final StatusMessage NO_RESULTS_STATUS = warningMessage("No results found");
    public static final StatusMessage RESULTS_TRUNCATED_STATUS = warningMessage("Search results are truncated");
    public static final StatusMessage SEARCHING_STATUS = new StatusMessage("Searching...", "/Viewer/Gui/Icons/search.png", ICON_SIZE);

    /**
     * Cached on the first findSearchPane call, so the class is looked up by name only once.
     */
    public static Class dicomSearchPaneClass;

    /**
     * Keeps only the columns that have a value provider.
     * @param columns columns to filter
     * @return filtered list of columns
     */
    public static List<SearchResultColumn> filterVisibleColumns(List<SearchResultColumn> columns)
    {
        // Keeps the input order. Columns without a value provider are dropped.
        List<SearchResultColumn> visibleColumns = new ArrayList<SearchResultColumn>();

        for (SearchResultColumn column : columns) {
            if (column.hasValueProvider()) {
                visibleColumns.add(column);
            }
        }

        return visibleColumns;
    }

    public static ColumnDescription[] toColumnDescriptions(List columns)
    {
        // Each column is mapped to its columnDescription field. The result array is presized to
        // the column count.
        List descriptions = CollectionUtilities.collect(columns, new Transformer()
        {
            public Object transform(Object input)
            {
                SearchResultColumn source = (SearchResultColumn)input;

                return source.columnDescription;
            }
        });

        return (ColumnDescription[]) descriptions.toArray(new ColumnDescription[columns.size()]);
    }

    private static DataModel findModelBySeriesUid(List items, String seriesUid)
    {
        // Returns the first model whose SeriesInstanceUID equals seriesUid, or null. Models
        // lacking the property never match, since equals with null is false.
        for (Iterator itemIter = items.iterator(); itemIter.hasNext();)
        {
            DataModel model = (DataModel) itemIter.next();
            Object itemSeriesUid = model.getProperty(DicomAttribute.SeriesInstanceUID);
            if (seriesUid.equals(itemSeriesUid))
            {
                return model;
            }
        }

        return null;
    }

    public static SeriesSearcher getSeriesSearcher(DataModel model)
    {
        // Relies on the model carrying the DataSource property that getSeriesSearchState reads.
        DataSource state = getSeriesSearchState(model);

        return state.getSeriesSearcher();
    }

    public static DataSource getSeriesSearchState(DataModel model)
    {
        return (DataSource) model.getProperty(DataSource.DATA_SOURCE_PROPERTY);
    }

    public static List findModelsWithState(SearchResultGroups searchResultsProvider, final DataSource searchState)
    {
        // For one group (a list of models), yields the first model whose DataSource equals
        // searchState, or null when none does.
        Transformer transformer = new Transformer()
        {
            public Object transform(Object input)
            {
                List matchModels = (List) input;

                for (Iterator modelIter = matchModels.iterator(); modelIter.hasNext();)
                {
                    DataModel model = (DataModel) modelIter.next();
                    DataSource matchState = (DataSource) model.getProperty(DataSource.DATA_SOURCE_PROPERTY);

                    if (matchState.equals(searchState))
                    {
                        return model;
                    }
                }

                return null;
            }
        };

        List groups = searchResultsProvider.groups;
        // collectIgnoreNull gathers one transformer result per group, leaving out the nulls from
        // groups with no matching model.
        return CollectionUtilities.collectIgnoreNull(groups, transformer);
    }

    public static DicomSearchPane findSearchPane(EventObject event)
    {
        // Looks up the DicomSearchPane related to the event's component. When none is found, it
        // logs an error and returns null, so callers must check for null.
        DicomSearchPane pane = (DicomSearchPane)EventUtil.findComponent(event,
            dicomSearchPaneClass == null ? (dicomSearchPaneClass = loadClass("MelvaVo.DicomSearchPane")) : dicomSearchPaneClass);

        if (pane == null) {
            DebugLog.error("Could not find DicomSearchPane. No action taken.");
            return null;
        }

        return pane;
    }

    public static Match findMatchByPatientIds(List models)
    {
        // A set removes duplicates, and models without a PatientID are skipped. For example,
        // models with IDs A, A and none give {A}.
        Set patientIds = new HashSet();

        for (Iterator modelIter = models.iterator(); modelIter.hasNext();)
        {
            DataModel model = (DataModel) modelIter.next();
            String patientId = (String) model.getProperty(DicomAttribute.PatientID);
            if (patientId == null)
            {
                continue;
            }

            patientIds.add(patientId);
        }

        return SeriesGrouping.matchPatientIds(patientIds);
    }

    private static TransferStatus resolveSeriesStatus(DataSource primarySource, List seriesList)
    {
        for (Iterator seriesIter = seriesList.iterator(); seriesIter.hasNext();)
        {
            DataModel series = (DataModel) seriesIter.next();
            DataSource modelState = getSeriesSearchState(series);
            // Compares by identity, not equals. If any series belongs to the primary source, the
            // result is BOTH when the list has more than one series and LOCAL otherwise. For
            // example, two series with one from the primary source gives BOTH, a single primary
            // series gives LOCAL, and no primary series gives REMOTE.
            if (primarySource == modelState)
            {
                return (seriesList.size() > 1 ? TransferStatus.BOTH : TransferStatus.LOCAL);
            }
        }

        return TransferStatus.REMOTE;
    }

    public static TransferStatus getModelStatus(DataSourceManager sourceManager, StudyDataManager dataManager, DataModel model, boolean checkLegacy)
    {
        EventBus loadQueue = sourceManager.host;
        // An active load takes precedence over a pending one. Only when neither applies are local
        // copies checked.
        if (loadQueue.isActive(model))
        {
            return TransferStatus.RECEIVING;
        }
        else
        {
            if (loadQueue.isPending(model))
            {
                return TransferStatus.WAITING;
            }

            String seriesUid = (String) model.getProperty(DicomAttribute.SeriesInstanceUID);
            String studyUid = (String) model.getProperty(DicomAttribute.StudyInstanceUID);

            // With no series UID, the study UID is used. A study-level model then counts as local
            // if any series of that study is stored.
            List localSeries = (seriesUid != null ? dataManager
                    .getSeriesForSeriesUid(seriesUid) : dataManager
                    .getSeriesForStudyUid(studyUid));

            // The primary source is the source manager's first local item.
            return resolveStatus(sourceManager.getFirstLocalItem(), localSeries, checkLegacy);
        }
    }

    public static TransferStatus resolveStatus(DataSource localState, List localSeries, boolean checkLegacy)
    {
        // An empty local list is REMOTE without any further check.
        if (localSeries.isEmpty())
        {
            return TransferStatus.REMOTE;
        }

        TransferStatus status = resolveSeriesStatus(localState, localSeries);

        // The legacy check runs only when no series matched the primary source. It inspects only
        // the first local series, and a directory on disk turns REMOTE into BOTH.
        if (checkLegacy && status == TransferStatus.REMOTE)
        {
            DataModel series = (DataModel) localSeries.get(0);
            return resolveStudyStatus(series);
        }

        return status;
    }

    private static TransferStatus resolveStudyStatus(DataModel series)
    {
        boolean loaded = isStudyLoaded(series);
        return (loaded ? TransferStatus.BOTH : TransferStatus.REMOTE);
    }

    private static boolean isStudyLoaded(DataModel series)
    {
        String seriesUid = (String) series.getProperty(DicomAttribute.SeriesInstanceUID);
        String studyUid = (String) series.getProperty(DicomAttribute.StudyInstanceUID);
        // Without a series UID, only the study's default directory is checked; otherwise the study
        // and series directory pair is checked.
        boolean seriesExists = (seriesUid == null ? DicomFileStore.hasDefaultDirectory(studyUid)
                : DicomFileStore.hasDirectory(studyUid, seriesUid));

        return seriesExists;
    }

    public static boolean isSessionExpired(Throwable ex)
    {
        // True only for a SessionException whose failure type equals SESSION_EXPIRED. Any other
        // throwable, including null, gives false.
        if (ex instanceof SessionException)
        {
            SessionException se = (SessionException) ex;
            if (se.getFailureType().equals(SessionException.SESSION_EXPIRED))
            {
                return true;
            }
        }

        return false;
    }

    public static StatusMessage warningMessage(String message)
    {
        return new StatusMessage(message, "/Viewer/Gui/Icons/warning.png", ICON_SIZE);
    }

    public static StatusMessage lastSearchTimeMessage(String message)
    {
        return new StatusMessage(message, LAST_SEARCH_TIME_ICON_PATH, ICON_SIZE);
    }

    /**
     * Same conversion as elsewhere: a missing class becomes an unchecked NoClassDefFoundError with
     * the lookup failure as its cause.
     */
    private static Class loadClass(String name)
    {
        Class clazz = null;
        try
        {
            clazz = Class.forName(name);
        }

        catch (ClassNotFoundException exception)
        {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(exception);
            throw error;
        }

        return clazz;
    }
}
