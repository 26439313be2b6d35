/*
 * Persists outgoing series records and their sent and unsent SOP instance lists in two tables
 * through SqlMapClient named queries. Series change state through update statements: IMPORTING to
 * PENDING when scheduled, PENDING to SENDING when taken, SENDING back to PENDING on reset, and
 * PENDING to CANCELED by creation date. Reads turn a row map into an OutgoingSeries and then run
 * two instance queries to fill its sent and unsent lists. Writes try an update first, insert when
 * no row matched, and then replace the instance rows in one batch. Most writes lock both tables,
 * commit, and end the transaction in a finally block.
 */
package MelvaVo;

import DataModels.DataModelBuilder;
import DataModels.ModelProperty;

import LandeNor.DebugManager;

import StringUtilities.StringCheck;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.viewer.dicomstorage.database.OutgoingSeries;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.enums.EnumUtils;

public final class OutgoingSeriesStore
{
    /**
     * Both table names are locked together by startTransaction.
     */
    private static final String seriesTableName = "outgoing_series_table";
    private static final String instanceTableName = "outgoing_instance_table";

    /**
     * Parameter key for the 1/0 sent flag of an instance row.
     */
    private static final String sentKey = "Sent";
    /**
     * Old and new state keys drive the state-to-state update statements.
     */
    private static final String oldStateKey = "OldState";
    private static final String newStateKey = "NewState";

    /**
     * Client obtained once per store instance and used for every query and transaction.
     */
    private final SqlMapClient sqlMap = DatabaseManager.getSqlClient();

    // Cached class of the series state enumeration
    public static Class stateClass;

    /**
     * Takes the next pending series that may be sent now and marks it as sending.
     */
    private OutgoingSeries takeNextPendingSeries() throws LocalDatabaseException
    {
        Map map = new HashMap<>();
        // Parameters are the PENDING state name and the current time under the SendAfter key; the
        // named query's text decides how they filter.
        map.put(OutgoingSeries.State.getName(), OutgoingSeries.PENDING.getName());
        map.put(OutgoingSeries.SendAfter.getName(), new Date());
        checkParameters(map);
        try
        {
            startTransaction();
            // Skip 0 and take at most 1, so at most one series is taken per call.
            List list = sqlMap.queryForList(NamedQuery.findPendingOutgoingSeries.queryText, map, 0, 1);
            if (list.isEmpty())
            {
                // Returning here still runs the finally block, so the transaction ends without a
                // commit.
                return null;
            }
            OutgoingSeries series = readSeries((Map) list.get(0));
            // Marked and stored before the commit under the same table lock, so the series leaves
            // PENDING in the same transaction that selected it.
            series.setState(OutgoingSeries.SENDING);
            storeSeries(series);
            commitTransaction();
            return series;
        }
        catch (SQLException e)
        {
            throw new LocalDatabaseException("Error querying for next outgoing series", e);
        }
        finally
        {
            endTransaction();
        }
    }

    public final boolean hasUnsentSeries(String seriesInstanceUid) throws LocalDatabaseException
    {
        // A null or blank UID returns false without touching the database.
        if (StringCheck.isStringBlank(seriesInstanceUid))
        {
            return false;
        }
        Map map = new HashMap<>();
        map.put(OutgoingSeries.State.getName(), OutgoingSeries.PENDING.getName());
        map.put(DicomAttribute.SeriesInstanceUID.getName(), seriesInstanceUid);
        checkParameters(map);
        try
        {
            Object count = sqlMap.queryForObject(NamedQuery.countUnsentOutgoingSeriesByUid.queryText, map);
            // The count comes back as an Integer; any value above zero means unsent.
            return ((Integer) count).intValue() > 0;
        }
        catch (SQLException e)
        {
            throw new LocalDatabaseException("Error counting unsent series by seriesinstance UID " + seriesInstanceUid, e);
        }
    }

    /**
     * Puts all series that are being sent back into the pending state.
     */
    private int resetSendingSeries() throws LocalDatabaseException
    {
        // Moves every SENDING series back to PENDING and returns the row count, e.g. 3 series
        // caught mid-send return 3.
        Map map = new HashMap<>();
        map.put(newStateKey, OutgoingSeries.PENDING.getName());
        map.put(oldStateKey, OutgoingSeries.SENDING.getName());
        checkParameters(map);
        try
        {
            startTransaction();
            int updated = sqlMap.update(NamedQuery.updateOutgoingSeriesStateByState.queryText, map);
            commitTransaction();
            return updated;
        }
        catch (SQLException e)
        {
            throw new LocalDatabaseException("Error reseting " + OutgoingSeries.SENDING + " series", e);
        }
        finally
        {
            endTransaction();
        }
    }

    private void schedulePendingSeries(List seriesInstanceUids) throws LocalDatabaseException
    {
        // An empty list fails with IndexOutOfBoundsException before any query runs.
        if (seriesInstanceUids.isEmpty())
        {
            throw new IndexOutOfBoundsException("No series instance UIDs given to update");
        }
        DebugManager.getDefault().printTrace("Scheduling " + OutgoingSeries.IMPORTING.getName() + " series: " + seriesInstanceUids);
        Map map = new HashMap<>();
        map.put(oldStateKey, OutgoingSeries.IMPORTING.getName());
        map.put(newStateKey, OutgoingSeries.PENDING.getName());
        // The whole UID list is passed under one key, alongside the same old and new state keys
        // that resetSendingSeries uses with the same query.
        map.put(DicomAttribute.SeriesInstanceUID.getName(), seriesInstanceUids);
        checkParameters(map);
        try
        {
            startTransaction();
            sqlMap.update(NamedQuery.updateOutgoingSeriesStateByState.queryText, map);
            commitTransaction();
        }
        catch (SQLException e)
        {
            String message = "Error updating " + OutgoingSeries.IMPORTING + " to " + OutgoingSeries.PENDING
                    + " for series instance UIDS: " + seriesInstanceUids;
            throw new LocalDatabaseException(message, e);
        }
        finally
        {
            endTransaction();
        }
    }

    public final void cancelPendingSeries(Date createdOn) throws LocalDatabaseException
    {
        Map map = new HashMap<>();
        map.put(newStateKey, OutgoingSeries.CANCELED.getName());
        map.put(oldStateKey, OutgoingSeries.PENDING.getName());
        // Only PENDING series are moved to CANCELED; the creation date is passed for the query to
        // match against.
        map.put(OutgoingSeries.CreatedOn.getName(), createdOn);
        checkParameters(map);
        try
        {
            startTransaction();
            sqlMap.update(NamedQuery.updateOutgoingSeriesStateByCreatedOn.queryText, map);
            commitTransaction();
        }
        catch (SQLException e)
        {
            throw new LocalDatabaseException("Error cancelling series by CreatedOn date of " + createdOn, e);
        }
        finally
        {
            endTransaction();
        }
    }

    public final List getAllSeries() throws LocalDatabaseException
    {
        // Runs with a null parameter.
        return querySeries(NamedQuery.findAllOutgoingSeries, null);
    }

    private List getSeriesByState(SendState state) throws LocalDatabaseException
    {
        return querySeries(NamedQuery.findOutgoingSeriesByState, state.getName());
    }

    private OutgoingSeries getSeries(Integer id) throws LocalDatabaseException
    {
        try
        {
            Map map = (Map) sqlMap.queryForObject(NamedQuery.getOutgoingSeriesById.queryText, id);
            if (map == null)
            {
                return null;
            }
            OutgoingSeries series = fromMap(map);
            loadInstances(series);
            return series;
        }
        catch (SQLException e)
        {
            throw new LocalDatabaseException("Error reading series " + id, e);
        }
    }

    private List querySeries(NamedQuery query, Object parameter) throws LocalDatabaseException
    {
        try
        {
            List rows = sqlMap.queryForList(query.queryText, parameter);
            List seriesList = new ArrayList<>();
            // Each row costs two further instance queries, so 10 series rows mean 21 queries in
            // all.
            for (Map row : (List<Map>) rows)
            {
                seriesList.add(readSeries(row));
            }
            return seriesList;
        }
        catch (SQLException e)
        {
            throw new LocalDatabaseException("Error reading series " + query.queryText, e);
        }
    }

    private OutgoingSeries readSeries(Map map) throws SQLException
    {
        OutgoingSeries series = fromMap(map);
        loadInstances(series);
        return series;
    }

    private void loadInstances(OutgoingSeries series) throws SQLException
    {
        // The sent list is queried with flag 1 and the unsent list with flag 0.
        series.setProperty(OutgoingSeries.SentSopInstances, queryInstances(series, true));
        series.setProperty(OutgoingSeries.UnsentSopInstances, queryInstances(series, false));
    }

    private List queryInstances(OutgoingSeries series, boolean sent) throws SQLException
    {
        Map map = new HashMap<>(2);
        map.put(OutgoingSeries.OutgoingSeriesID.getName(), series.getId());
        map.put(sentKey, new Integer(sent ? 1 : 0));
        checkParameters(map);
        return sqlMap.queryForList(NamedQuery.findOutgoingInstances.queryText, map);
    }

    public final void saveSeries(OutgoingSeries series) throws LocalDatabaseException
    {
        try
        {
            startTransaction();
            storeSeries(series);
            commitTransaction();
        }
        catch (SQLException e)
        {
            throw new LocalDatabaseException("Error saving series", e);
        }
        finally
        {
            endTransaction();
        }
    }

    /**
     * Updates the series, or inserts it when it is not stored yet.
     */
    private void storeSeries(OutgoingSeries series) throws SQLException
    {
        // The old timestamp is kept so it can be put back if the save fails, and the new one is
        // set before mapping so the stored row carries it.
        Date lastUpdated = series.getLastUpdated();
        series.setLastUpdated(new Date());
        try
        {
            Map map = toMap(series);
            // Zero rows updated means the series is not stored yet; the insert's id is then
            // written back onto the object.
            if (!updateSeries(map))
            {
                Object id = insertSeries(map);
                series.setProperty(OutgoingSeries.OutgoingSeriesID, id);
            }
        }
        catch (SQLException e)
        {
            // Keep the previous timestamp when the save fails
            series.setLastUpdated(lastUpdated);
            throw e;
        }
    }

    private boolean updateSeries(Map map) throws SQLException
    {
        int updated = sqlMap.update(NamedQuery.updateOutgoingSeries.queryText, map);
        if (updated > 0)
        {
            // Instance rows are rewritten only when the update hit a row; the insert path does the
            // same itself.
            storeInstances(map, map.get(OutgoingSeries.OutgoingSeriesID.getName()));
        }
        return updated > 0;
    }

    private Object insertSeries(Map map) throws SQLException
    {
        sqlMap.update(NamedQuery.insertOutgoingSeries.queryText, map);
        // The new id is read back with a separate query using the same parameter map.
        Object id = queryInsertedId(map);
        storeInstances(map, id);
        return id;
    }

    private Object queryInsertedId(Map map) throws SQLException
    {
        return sqlMap.queryForObject(NamedQuery.getOutgoingSeriesId.queryText, map);
    }

    /**
     * Replaces the stored instances of the series with the sent and unsent ones in the map.
     */
    private void storeInstances(Map map, Object seriesId) throws SQLException
    {
        // Old instance rows are deleted right away, before the batch starts; then the sent and
        // unsent lists are inserted in one batch, e.g. 2 sent and 3 unsent give 5 inserts. Both
        // lists must be non-null, since iterating over null throws NullPointerException.
        deleteInstances(seriesId);
        List sentInstances = (List) map.get(OutgoingSeries.SentSopInstances.getName());
        List unsentInstances = (List) map.get(OutgoingSeries.UnsentSopInstances.getName());
        sqlMap.startBatch();
        for (String sopInstanceUid : (List<String>) sentInstances)
        {
            sqlMap.update(NamedQuery.insertOutgoingInstance.queryText, createInstanceParameters(seriesId, sopInstanceUid, true));
        }
        for (String sopInstanceUid : (List<String>) unsentInstances)
        {
            sqlMap.update(NamedQuery.insertOutgoingInstance.queryText, createInstanceParameters(seriesId, sopInstanceUid, false));
        }
        sqlMap.executeBatch();
    }

    private static Map createInstanceParameters(Object seriesId, String sopInstanceUid, boolean sent)
    {
        Map map = new HashMap<>(3);
        map.put(OutgoingSeries.OutgoingSeriesID.getName(), seriesId);
        map.put(DicomAttribute.SOPInstanceUID.getName(), sopInstanceUid);
        map.put(sentKey, sent ? new Integer(1) : new Integer(0));
        return map;
    }

    public final void deleteSeriesBefore(Date createdOn) throws LocalDatabaseException
    {
        try
        {
            startTransaction();
            // Ids are collected first; for each one the instance rows are deleted before the
            // series row, and everything commits together.
            List ids = sqlMap.queryForList(NamedQuery.findOutgoingSeriesIdByCreatedOn.queryText, createdOn);
            for (Integer id : (List<Integer>) ids)
            {
                sqlMap.delete(NamedQuery.deleteOutgoingInstancesBySeriesId.queryText, id);
                sqlMap.delete(NamedQuery.deleteOutgoingSeriesBySeriesId.queryText, id);
            }
            commitTransaction();
        }
        catch (SQLException e)
        {
            throw new LocalDatabaseException("Error deleting series for date: " + createdOn, e);
        }
        finally
        {
            endTransaction();
        }
    }

    private void deleteAllSeries() throws LocalDatabaseException
    {
        try
        {
            // Instances are removed before series; this path opens no transaction and locks no
            // tables.
            sqlMap.update(NamedQuery.deleteAllOutgoingInstances.queryText, null);
            sqlMap.update(NamedQuery.deleteAllOutgoingSeries.queryText, null);
        }
        catch (SQLException e)
        {
            throw new LocalDatabaseException("Error deleting all series", e);
        }
    }

    private void deleteInstances(Object seriesId) throws SQLException
    {
        sqlMap.update(NamedQuery.deleteOutgoingInstancesBySeriesId.queryText, seriesId);
    }

    private static void checkParameters(Map map)
    {
        // Keys must be Strings and values must not be ModelProperty objects; the first offending
        // entry throws IllegalArgumentException before the database is touched.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet())
        {
            if (!(entry.getKey() instanceof String))
            {
                throw new IllegalArgumentException("The keys to parameter maps for SqlMapper have to be Strings.");
            }
            if (entry.getValue() instanceof ModelProperty)
            {
                throw new IllegalArgumentException("ModelProperty objects cannot be parameters for SqlMapper.");
            }
        }
    }

    /**
     * Starts a transaction on the outgoing series and instance tables.
     */
    private void startTransaction() throws SQLException
    {
        // Locks both tables; the work is later committed by commitTransaction and closed by
        // endTransaction in each caller's finally block.
        LocalDatabaseAccess.lockTables(sqlMap, new String[]{seriesTableName, instanceTableName}, true);
    }

    private void commitTransaction() throws SQLException
    {
        sqlMap.commitTransaction();
    }

    private void endTransaction() throws LocalDatabaseException
    {
        LocalDatabaseAccess.endTransaction(sqlMap);
    }

    private static Map toMap(OutgoingSeries series)
    {
        Map map = DataModelBuilder.convertToMap(series, series.getProperties());
        // The state is stored by its name string, overwriting whatever the generic conversion put
        // under that key; fromMap reverses this.
        map.put(OutgoingSeries.State.getName(), series.getState().getName());
        return map;
    }

    private static OutgoingSeries fromMap(Map map)
    {
        OutgoingSeries series = new OutgoingSeries();
        ArrayList properties = new ArrayList<>(series.getProperties());
        // The state is set separately from its stored name
        properties.remove(OutgoingSeries.State);
        DataModelBuilder.setProperties(series, properties, map);
        // Looks up the stored name in the SendState enum class, loaded lazily through stateClass;
        // commons-lang's EnumUtils.getEnum returns null for an unknown name.
        series.setState((SendState) EnumUtils.getEnum(
                stateClass == null ? (stateClass = loadClass("MelvaVo.SendState")) : stateClass,
                (String) map.get(OutgoingSeries.State.getName())));
        return series;
    }

    /**
     * Loads a class by name, turning a missing class into an error.
     */
    private static Class loadClass(String className)
    {
        // A missing class becomes a NoClassDefFoundError with the original cause; the outer catch
        // passes any Throwable on unchanged through rethrow.
        try
        {
            try
            {
                return Class.forName(className);
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError().initCause(e);
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * The cast to T is unchecked and erased, so the original Throwable is thrown as-is without a
     * throws declaration; the RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
