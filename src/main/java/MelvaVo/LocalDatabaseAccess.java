/*
 * Runs the local image database's reads and writes through one iBATIS SqlMapClient using named
 * statements. Most reads open a transaction by locking study_table, series_table and image_table
 * in shared mode, run one query, turn the row maps into DicomStorageDataModel objects and end the
 * transaction in a finally block. saveImage and removeSeries lock the same tables exclusively and
 * commit before that finally. findStudies, findSeriesAndStudy, findSeries, getSeriesPath and
 * findInstances each wrap a private single-attempt method and retry it once on
 * LocalDatabaseException. Storing an image replaces its image row, updates or inserts its series
 * and study rows, and then drops any parents the image left empty.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.Match;

import LandeNor.DebugManager;

import StringUtilities.StringCheck;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.viewer.dicomstorage.database.DicomStorageDataModel;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Wrapper class around database access as implemented in ibatis.
 */
public final class LocalDatabaseAccess {

  /**
   * Every method here shares this client. lockTables starts transactions on it, so each lock call
   * must be paired with endTransaction, and every locking method here does that in finally.
   */
  private final SqlMapClient sqlMapClient;

  /**
   * Create an instance using the default ibatis configuration
   */
  public LocalDatabaseAccess() {
    this(DatabaseManager.getSqlClient());
  }

  /**
   * Create an instance using a custom ibatis configuration
   *
   * @param sqlMapClient external configuration
   */
  public LocalDatabaseAccess(SqlMapClient sqlMapClient) {
    this.sqlMapClient = sqlMapClient;
  }

  /**
   * Runs the search at most twice: a first LocalDatabaseException is logged and the query retried once,
   * and a second failure propagates. maxResults caps the rows returned, counted from row 0.
   */
  public final List findStudies(Match search, int maxResults) throws LocalDatabaseException {
    // Only a LocalDatabaseException triggers the retry. The second call runs with the same
    // arguments under a fresh lock and transaction, because the first attempt's finally has
    // already ended its transaction.
    try {
      return findStudiesOnce(search, maxResults);
    } catch (LocalDatabaseException ge) {
      DebugManager.getDefault().printTrace("Retrying findStudies(), cause: " + ge.getMessage());
      return findStudiesOnce(search, maxResults);
    }
  }

  private List findStudiesOnce(Match searchTerms, int maxResults) throws LocalDatabaseException {
    // The SQL is built before any lock is taken; buildDynamicSql then strips empty groups from it
    // and stores it in the params map under dynamicSql.
    String sql = new TermSqlTranslator().toSql(searchTerms);
    try {
      lockTablesShared();
      Map params = buildDynamicSql(sql);
      // The query skips 0 rows and returns at most maxResults rows, each converted by
      // toDataModels.
      return toDataModels(sqlMapClient.queryForList(NamedQuery.findStudiesWithJoin.queryText, params, 0, maxResults));
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Cannot findStudies, SQLState: "+soe.getSQLState(), soe);
    } finally {
      // If ending the transaction throws, its LocalDatabaseException replaces any result or
      // exception coming from the try block.
      endTransaction(sqlMapClient);
    }
  }

  public final DataModel findSeriesAndStudy(String seriesInstanceUid) throws LocalDatabaseException {
    try {
      return findSeriesAndStudyOnce(seriesInstanceUid);
    } catch (LocalDatabaseException ge) {
      DebugManager.getDefault().printTrace("Retrying findSeriesAndStudy(), cause: " + ge.getMessage());
      return findSeriesAndStudyOnce(seriesInstanceUid);
    }
  }

  private DataModel findSeriesAndStudyOnce(String seriesInstanceUid) throws LocalDatabaseException {
    try {
      lockTablesShared();
      // Wraps the one row map the statement returns. An SQLException here becomes a
      // LocalDatabaseException, which is what lets findSeriesAndStudy retry.
      return new DicomStorageDataModel((Map)sqlMapClient.queryForObject(NamedQuery.findSeriesAndStudy.queryText, seriesInstanceUid));
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Cannot findSeriesAndStudy, SQLState: "+soe.getSQLState(), soe);
    } finally {
      endTransaction(sqlMapClient);
    }
  }

  @SuppressWarnings("unused")
  private List findNewSeries(Date sinceTime) throws LocalDatabaseException {
    try {
      lockTablesShared();
      return toDataModels(sqlMapClient.queryForList(NamedQuery.findNewSeries.queryText, sinceTime));
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Cannot findNewSeries, SQLState: "+soe.getSQLState(), soe);
    } finally {
      endTransaction(sqlMapClient);
    }
  }

  /**
   * Unlike the finders above, this runs once with no retry and returns the statement's raw rows
   * without converting them to data models; rows start at 0 and are capped at maxResults.
   */
  public final List findNewSopInstanceUids(Date since, int maxResults) throws LocalDatabaseException {
    try {
      lockTablesShared();
      return sqlMapClient.queryForList(NamedQuery.findNewSopInstanceUids.queryText, since, 0, maxResults);
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Cannot findNewSopInstanceUids, SQLState: "+soe.getSQLState(), soe);
    } finally {
      endTransaction(sqlMapClient);
    }
  }

  /**
   * @param criteria search criteria
   * @return List of series
   * @throws LocalDatabaseException
   */
  public final List findSeries(final Match criteria) throws LocalDatabaseException {
    try {
      return findSeriesOnce(criteria);
    } catch (LocalDatabaseException ge) {
      DebugManager.getDefault().printTrace("Retrying findSeries(), cause: " + ge.getMessage());
      return findSeriesOnce(criteria);
    }
  }

  private List findSeriesOnce(final Match criteria) throws LocalDatabaseException {
    // Uses TermSqlConverter, whereas findStudiesOnce uses TermSqlTranslator; both outputs go
    // through the same buildDynamicSql cleanup.
    TermSqlConverter converter = new TermSqlConverter();
    String sql = converter.toSql(criteria);
    try {
      lockTablesShared();
      return toDataModels(sqlMapClient.queryForList(NamedQuery.findSeries.queryText, buildDynamicSql(sql)));
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Cannot find series, SQLState: "+soe.getSQLState(), soe);
    } finally {
      endTransaction(sqlMapClient);
    }
  }

  public final File getSeriesPath(String seriesInstanceUid) throws LocalDatabaseException {
    try {
      return getSeriesPathOnce(seriesInstanceUid);
    } catch (LocalDatabaseException ge) {
      DebugManager.getDefault().printTrace("Retrying getSeriesPath(), cause: " + ge.getMessage());
      return getSeriesPathOnce(seriesInstanceUid);
    }
  }

  private File getSeriesPathOnce(String seriesInstanceUid) throws LocalDatabaseException {
    Map seriesMap;
    try {
      lockTablesShared();
      seriesMap = (Map)sqlMapClient.queryForObject(NamedQuery.getSeriesPath.queryText, seriesInstanceUid);
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Cannot get the path for series "+seriesInstanceUid, soe);
    } finally {
      endTransaction(sqlMapClient);
    }
    // A missing row gives null rather than an exception, so getSeriesPath does not retry it. The
    // lock has already been released in finally, so the file-system checks below run outside the
    // transaction.
    if (seriesMap == null) {
      return null;
    }
    String parentDir = (String)seriesMap.get("ParentDirectory");
    String seriesPath = (String)seriesMap.get("SeriesPath");
    // try the full path
    File inCustom = new File(parentDir, seriesPath);
    if (inCustom.exists()) {
      return inCustom;
    } else {
      // try the series path on its own
      File fullPath = new File(seriesPath);
      // Falls back to seriesPath alone only when it is not under parentDir, and returns that
      // fallback without checking that it exists. Example: with parentDir /data, a seriesPath of
      // /mnt/s1 that is not found under /data gives /mnt/s1, while /data/s1 with no file found
      // gives null.
      if (!seriesPath.startsWith(parentDir + File.separator)) {
        // series path lies outside the parent directory
        // and needs to be referenced externally
        return fullPath;
      }
    }
    return null;
  }

  @SuppressWarnings("unused")
  private Map getSeries(String seriesInstanceUid) throws LocalDatabaseException {
    try {
      return (Map)sqlMapClient.queryForObject(NamedQuery.getSeries.queryText, seriesInstanceUid);
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Cannot get series "+seriesInstanceUid, soe);
    }
  }

  public final List findInstances(String seriesInstanceUid) throws LocalDatabaseException {
    try {
      return findInstancesOnce(seriesInstanceUid);
    } catch (LocalDatabaseException ge) {
      DebugManager.getDefault().printTrace("Retrying findInstances(), cause: " + ge.getMessage());
      return findInstancesOnce(seriesInstanceUid);
    }
  }

  /**
   * Runs the query without locking the tables or ending a transaction, unlike the other finders.
   */
  private List findInstancesOnce(String seriesInstanceUid) throws LocalDatabaseException {
    try {
     return toDataModels(sqlMapClient.queryForList(NamedQuery.findInstances.queryText, seriesInstanceUid));
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Cannot find instances for series "+seriesInstanceUid, soe);
    }
  }

  @SuppressWarnings("unused")
  private List getSopInstanceUids(String seriesInstanceUid) throws LocalDatabaseException {
    try {
      return sqlMapClient.queryForList(NamedQuery.findInstanceUids.queryText, seriesInstanceUid);
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Cannot get SOP instance UIDs for series "+seriesInstanceUid, soe);
    }
  }

    public final LinkedHashMap getInstanceCounts(List pacsKeys) throws LocalDatabaseException {
        List accessionNums = new ArrayList();
        for (Iterator iterator = pacsKeys.iterator(); iterator.hasNext();) {
            final String key = (String) iterator.next();
            // Keeps the text before the first ^, or the whole key if it has none: A123^S1 gives
            // A123. A null key fails here with a NullPointerException before any lock is taken.
            accessionNums.add(key.split("\\^")[0]);
        }
        try {
            lockTablesShared();
            List counts = sqlMapClient.queryForList(NamedQuery.getAllPacsKeysForImagesByAccession.queryText, accessionNums);
            LinkedHashMap pacsKeyInstanceCounts = new LinkedHashMap();
            // Every requested key starts at 0 in input order, so keys with no matching row still
            // appear; a repeated key keeps a single entry.
            for (Iterator iterator = pacsKeys.iterator(); iterator.hasNext();) {
                final String key = (String) iterator.next();
                pacsKeyInstanceCounts.put(key, new Integer(0));
            }
            for (Iterator iterator = counts.iterator(); iterator.hasNext();) {
                Map countRow = (Map) iterator.next();
                String pacsKey = (String) countRow.get("PacsKey");
                // The query works by accession number, so it can return rows for PacsKeys that
                // were not asked for, and those are dropped here. Counts are stored as the driver
                // returns them, while the defaults stay Integer.
                if (pacsKeyInstanceCounts.containsKey(pacsKey)) {
                    pacsKeyInstanceCounts.put(pacsKey, countRow.get("InstanceCount"));
                }
            }
            return pacsKeyInstanceCounts;
        } catch (SQLException soe) {
            throw new LocalDatabaseException("Cannot get instance count", soe);
        } finally {
            endTransaction(sqlMapClient);
        }
    }

    public final LinkedHashMap getStudyInstanceCounts(List studyInstanceUids) throws LocalDatabaseException {
        try {
            lockTablesShared();
            List studyCounts = sqlMapClient.queryForList(NamedQuery.getInstanceCountsByStudyUids.queryText, studyInstanceUids);
            LinkedHashMap studyInstanceCounts = new LinkedHashMap();
            for (Iterator iterator = studyInstanceUids.iterator(); iterator.hasNext();) {
                final String key = (String) iterator.next();
                studyInstanceCounts.put(key, new Integer(0));
            }
            for (Iterator iterator = studyCounts.iterator(); iterator.hasNext();) {
                Map countRow = (Map) iterator.next();
                // Unlike getInstanceCounts, every returned row is stored, so a StudyInstanceUid
                // that was not in the request would be appended after the requested ones.
                studyInstanceCounts.put(countRow.get("StudyInstanceUid"), countRow.get("InstanceCount"));
            }

            return studyInstanceCounts;
        } catch (SQLException soe) {
            throw new LocalDatabaseException("Cannot get instance count for StudyInstanceUids", soe);
        } finally {
            endTransaction(sqlMapClient);
        }
    }

  public final void saveImage(DataModel image, String preferredImagesDir, String seriesPath) throws LocalDatabaseException {
    try {
      // Readers and writers that lock these tables wait until endTransaction. The images directory
      // row may be inserted inside this same transaction.
      lockTablesExclusive();

      Integer imagesDirectoryId = resolveImagesDirectory(preferredImagesDir);
      Map oldParentLevel = null;

      // Find the previous series and study UID of this image before adding the new image.
      // This is needed since the Series UID or Study Uid of this image may have changed
      oldParentLevel = (Map)sqlMapClient.queryForObject(NamedQuery.getStudyAndSeriesUid.queryText,
          image.getProperty(DicomAttribute.SOPInstanceUID));

      // then add the received image
      addImage(image);
      addSeries(image, imagesDirectoryId, seriesPath);
      // Once the study row is written, cleanup runs only when the earlier lookup returned a row
      // map with exactly two entries, the old series and study UIDs; a first-time image has no row
      // there and skips it.
      addStudy(image);

      // Remove orphaned series and studies that might exist after all the updates
      if(oldParentLevel != null && oldParentLevel.size() == 2)
        removeEmptySeriesAndStudy((String) oldParentLevel.get(DicomAttribute.SeriesInstanceUID.getName()), 
            (String) oldParentLevel.get(DicomAttribute.StudyInstanceUID.getName()), 
            (String) image.getProperty(DicomAttribute.SeriesInstanceUID), 
            (String) image.getProperty(DicomAttribute.StudyInstanceUID));

      // The commit comes last. Any exception before it skips the commit, and endTransaction in
      // finally then rolls back the whole save, including any directory row inserted by
      // resolveImagesDirectory.
      sqlMapClient.commitTransaction();
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Error on start save transaction " + soe.getSQLState(), soe);
    } finally {
      endTransaction(sqlMapClient);
    }
  }

  public final DicomStoreEvent removeSeries(String seriesUidValue) throws LocalDatabaseException {
    try {
      lockTablesExclusive();
      // The study UID is read and the study row loaded before deleting, because
      // removeSeriesAndEmptyStudy may delete that study row, and its PatientID and AccessionNumber
      // are needed for the event.
      String studyInstanceUid = (String)sqlMapClient.queryForObject(NamedQuery.getStudyInstanceUid.queryText, seriesUidValue);
      Map studyMap = (Map)sqlMapClient.queryForObject(NamedQuery.findStudy.queryText, studyInstanceUid);
      if (studyMap == null) {
        DebugManager.getDefault().printWarning("No study found for series"+seriesUidValue);
        // Returns null and commits nothing; endTransaction still runs in finally.
        return null;
      }
      DebugManager.getDefault().printTrace("About to remove series "+seriesUidValue+" from study "+studyInstanceUid);
      DataModel study = new DicomStorageDataModel(studyMap);
      removeSeriesAndEmptyStudy(studyInstanceUid, seriesUidValue);
      // The event fields carry the removal data: label holds the series UID, path the study UID,
      // type the PatientID and mode the AccessionNumber.
      DicomStoreEvent removedInfo = new StoredInstanceEvent("unknown");
      removedInfo.label = seriesUidValue;
      removedInfo.path = studyInstanceUid;
      removedInfo.type = (String)study.getProperty(DicomAttribute.PatientID);
      removedInfo.mode = (String)study.getProperty(DicomAttribute.AccessionNumber);
      sqlMapClient.commitTransaction();
      return removedInfo;
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Cannot read remove series informations", soe);
    } finally {
      endTransaction(sqlMapClient);
    }
  }

  /**
   * Runs the statement with no parameter and makes no lock or transaction call.
   */
  public final String getSchemaVersion() throws LocalDatabaseException {
    try {
      return (String)sqlMapClient.queryForObject(NamedQuery.getSchemaVersion.queryText, null);
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Cannot read schema version", soe);
    }
  }

  private int updateSeries(Map seriesParams) throws LocalDatabaseException {
    try {
      return sqlMapClient.update(NamedQuery.updateSeries.queryText, seriesParams);
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Cannot update series", soe);
    }
  }

  /**
   * Writes the AE title for one series straight through the client without taking table locks; the
   * map keys must match the statement's parameter names.
   */
  public final void updateSourceAeTitle(String seriesInstanceUid, String sourceAeTitle) throws LocalDatabaseException {
  Map updateParams = new HashMap();
  updateParams.put("SeriesInstanceUID", seriesInstanceUid);
  updateParams.put("SourceAETitle", sourceAeTitle);
    try {
      sqlMapClient.update(NamedQuery.updateSourceAeTitle.queryText,  updateParams);
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Cannot update source AE title", soe);
    }
}

	/*
  * Stores the percentile values of an instance. The list holds them in the order
  * P1, P5, P10, P90, P95, P99.
	 */
	public final void updatePercentiles(String sopInstanceUid, List percentiles) throws LocalDatabaseException {
	// percentiles must hold at least six elements, otherwise get throws IndexOutOfBoundsException
	// before any update runs; elements past the sixth are ignored.
	Map updateParams = new HashMap();
	updateParams.put("SOPInstanceUID", sopInstanceUid);
	updateParams.put("PercentilesP1", percentiles.get(0));
	updateParams.put("PercentilesP5", percentiles.get(1));
	updateParams.put("PercentilesP10", percentiles.get(2));
	updateParams.put("PercentilesP90", percentiles.get(3));
	updateParams.put("PercentilesP95", percentiles.get(4));
	updateParams.put("PercentilesP99", percentiles.get(5));
		try {
			sqlMapClient.update(NamedQuery.updatePercentiles.queryText, updateParams);
		} catch (SQLException soe) {
			throw new LocalDatabaseException("Cannot update percentiles", soe);
		}
	}

  private void removeSeriesData(String seriesInstanceUid) throws LocalDatabaseException {
    try {
      // Deletes the series row and then its instance rows as two statements; the only caller path
      // runs under removeSeries' exclusive lock and commit.
      sqlMapClient.update(NamedQuery.deleteSeries.queryText, seriesInstanceUid);
      sqlMapClient.update(NamedQuery.deleteInstancesForSeries.queryText, seriesInstanceUid);
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Error on remove series"+seriesInstanceUid, soe);
    }
  }

  private void removeSeriesAndEmptyStudy(String studyInstanceUid, String seriesInstanceUid) throws LocalDatabaseException {
    try {
      removeSeriesData(seriesInstanceUid);
      // Runs after the series data is deleted, so the removed series no longer counts toward the
      // study. The statement returns how many study rows it deleted, and only exactly 1 is logged.
      int deletedStudies = sqlMapClient.update(NamedQuery.deleteStudyIfEmpty.queryText, studyInstanceUid);
      if (deletedStudies == 1) {
        DebugManager.getDefault().printTrace("Found empty study, remove study from database: "+studyInstanceUid);
      }
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Unable to remove series or empty study", soe);
    }
  }

  private void addImage(DataModel image) throws LocalDatabaseException {
    Map imageMap = new DataModelMap(image);
    // Replaces by SOPInstanceUID: the old image row is deleted and the new one inserted, so a
    // resent instance overwrites its row instead of adding a second one.
    replaceLevel(imageMap, "Image", DicomAttribute.SOPInstanceUID.getName());
  }

  @SuppressWarnings("unused")
  private Map getInstance(String sopInstanceUid) throws LocalDatabaseException {
    try {
      lockTablesShared();
      Map image = (Map)sqlMapClient.queryForObject("getInstance", sopInstanceUid);
      return image;
    } catch (SQLException e) {
      throw new LocalDatabaseException("Cannot find instance "+sopInstanceUid, e);
    } finally{
      endTransaction(sqlMapClient);
    }
  }

  /**
   * Starts a transaction and locks a list of tables.
   * @param tableNames an array of table names
   * @param exclusive false: lock in shared mode. true: lock in exclusive mode
   * @throws SQLException on any database error
   */
  public static void lockTables(SqlMapClient sqlMapClient, String[] tableNames, boolean exclusive) throws SQLException {
    // Both modes pass each table to a named statement as tableName; the exclusive flag only
    // chooses which statement is used.
    String queryName = "lockTableInShareMode";
    if (exclusive) {
      queryName = "lockTableInExclusiveMode";
    }
    // Starts the caller's transaction, which stays open after this returns; every caller must end
    // it with endTransaction, even when a lock statement below fails.
    sqlMapClient.startTransaction();
    // The lock statements are batched and sent together by executeBatch, in array order.
    sqlMapClient.startBatch();
    for (int i = 0; i < tableNames.length; i++) {
      sqlMapClient.update(queryName, Collections.singletonMap("tableName", tableNames[i]));
    }
    sqlMapClient.executeBatch();
  }

  public static void endTransaction(SqlMapClient sqlMapClient) throws LocalDatabaseException {
    try {
      sqlMapClient.endTransaction();
    } catch (SQLException e) {
      throw new LocalDatabaseException("Error ending transaction", e);
    }
  }

  /**
   * Locks the tables in exclusive mode, in the order
   * study_table, series_table, image_table
   * @throws SQLException on any database error
   */
  private void lockTablesExclusive() throws SQLException {
    // All callers use this same table order in both modes, so two transactions locking here never
    // acquire the tables in opposite orders.
    String [] tableNames = new String[] {"study_table", "series_table", "image_table"};
    lockTables(sqlMapClient, tableNames, true);
  }

  /**
   * Locks the tables in shared mode, in the order
   * study_table, series_table, image_table
   * @throws SQLException on any database error
   */
  private void lockTablesShared() throws SQLException {
    String [] tableNames = new String[] {"study_table", "series_table", "image_table"};
    lockTables(sqlMapClient, tableNames, false);
  }

  private static Map buildDynamicSql(String searchTerms) {
    String sql = searchTerms;
    // Null or empty input is stored unchanged under dynamicSql. Otherwise only the first "and (
    // )" and then the first "(  )" are removed, each with exactly two spaces, and a non-blank
    // remainder is wrapped in AND (...) unless it already starts with " and". Example: "x = 1 and
    // (  )" becomes "x = 1 " and then "AND (x = 1 )".
    if (!StringUtils.isEmpty(sql)) {
      int andIndex = sql.indexOf("and (  )");
      if (andIndex != -1) {
        sql = sql.substring(0,andIndex) + sql.substring(andIndex+"and (  )".length());
      }
      int parensIndex = sql.indexOf("(  )");
      if (parensIndex != -1) {
        sql = sql.substring(0,parensIndex) + sql.substring(parensIndex+"(  )".length());
      }
      if (!StringCheck.isStringBlank(sql)) {
        if (!sql.startsWith(" and")) {
          sql = "AND ("+sql+")";
        }
      }
    }
    Map params = new HashMap();
    params.put("dynamicSql", sql);
    return params;
  }

  private void addStudy(DataModel image) throws LocalDatabaseException {
    Map studyMap = new DataModelMap(image);
    boolean newStudy = updateOrInsertLevel(studyMap, "Study");
    if(newStudy) DebugManager.getDefault().printTrace("Add New Study to the Local Database: "+image.getProperty(DicomAttribute.StudyInstanceUID));
  }

  private void addSeries(DataModel image, Integer imagesDirectory, String seriesPath) throws LocalDatabaseException {
    DataModelMap map = new DataModelMap(image);
    // These extras are added alongside the image's own attributes in the map.
    // LastInstanceReceiveDate is set to the current time on every save, whether the series row is
    // updated or inserted.
    map.putExtra("SeriesPath", seriesPath);
    map.putExtra("ImagesDirectory", imagesDirectory);
    map.putExtra("LastInstanceReceiveDate", new Date());
    boolean newSeries = updateOrInsertLevel(map, "Series");
    if(newSeries) {
      DebugManager.getDefault().printTrace("Add New Series to the Local Database, " + "\n" +
          "   PatientId         :" + image.getProperty(DicomAttribute.PatientID) + "\n" +
          "   AccessionNumber   :" + image.getProperty(DicomAttribute.AccessionNumber) + "\n" +
          "   StudyInstanceUid  :" + image.getProperty(DicomAttribute.StudyInstanceUID) + "\n" +
          "   SeriesInstanceUid :" + image.getProperty(DicomAttribute.SeriesInstanceUID));
    }
  }

  /*
   * If the previous series or study of the image that was updated is empty,
   * then remove it from the database
   */
  private void removeEmptySeriesAndStudy(String oldSeriesInstanceUID, String oldStudyInstanceUID, String newSeriesInstanceUID, String newStudyInstanceUID) throws SQLException {
    // Called after the image is rewritten, so the image no longer counts toward its old parent. A
    // parent is checked only when the image moved away from it, and the IfEmpty statements report
    // how many rows they deleted.
    if(!oldSeriesInstanceUID.equals(newSeriesInstanceUID)) {
      int deletedSeries = sqlMapClient.update(NamedQuery.deleteSeriesIfEmpty.queryText, oldSeriesInstanceUID);
      if(deletedSeries > 0) DebugManager.getDefault().printTrace("Removed empty series: "+oldSeriesInstanceUID);
    }
    if(!oldStudyInstanceUID.equals(newStudyInstanceUID)) {
      int deletedStudies = sqlMapClient.update(NamedQuery.deleteStudyIfEmpty.queryText, oldStudyInstanceUID);
      if(deletedStudies > 0) DebugManager.getDefault().printTrace("Removed empty study: "+oldStudyInstanceUID);
    }
  }

  private Integer resolveImagesDirectory(String preferredImagesDir) throws LocalDatabaseException {
    Integer imagesDirectoryId = null;
    try {
      imagesDirectoryId = getOrCreateImagesDirectory(preferredImagesDir);
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Unable to handle images directory "+preferredImagesDir, soe);
    }
    // A null id after the create path becomes an exception with no cause, so saveImage never
    // stores a series without a directory id.
    if (imagesDirectoryId == null) {
      throw new LocalDatabaseException("Unable to resolve images directory "+preferredImagesDir, null);
    }
    return imagesDirectoryId;
  }

  /**
   * @return the ID of the newly inserted or found images directory
   */
  private Integer getOrCreateImagesDirectory(String imagesDirPath) throws SQLException {
    // Looks up first, inserts only on a miss, then calls itself to read the id the database
    // assigned, so the returned id always comes from the lookup statement.
    Integer status = queryImagesDirectory(imagesDirPath);
    if (status == null) {  // images directory does not exists, so add it
      sqlMapClient.insert(NamedQuery.insertImagesDirectory.queryText, imagesDirPath);
      return getOrCreateImagesDirectory(imagesDirPath);
    } else {
      // images directory already exists or we have just added it
      return status;
    }
  }

  /**
   * @return the value of the images directory ID or null if not found
   */
  private Integer queryImagesDirectory(String imagesDirPath) throws SQLException {
    return (Integer)sqlMapClient.queryForObject(NamedQuery.getImagesDirectoryId.queryText, imagesDirPath);
  }

/**
   * Convert a list of Maps into data models
   * @param maps the list of DataModels represented as maps
   * @return a list of DicomStorageDataModel objects
   */
  private static List toDataModels(List maps) {
    List results = new ArrayList();
    // A null list gives an empty list; each row map becomes one DicomStorageDataModel, in row
    // order.
    if (maps != null) {
      for (Iterator rows = maps.iterator(); rows.hasNext();) {
        results.add(new DicomStorageDataModel((Map)rows.next()));
      }
    }
    return results;
  }

  private void replaceLevel(Map levelData, String id, Object idValue) throws LocalDatabaseException {
    // idValue is the key name, so the row's UID is read from the map and passed to the statement
    // named "delete" plus id; the "insert" plus id statement receives the whole map.
    Object uidValue = levelData.get(idValue);
    try {
      // delete
      sqlMapClient.update( "delete" + id, uidValue);
      // then insert
      sqlMapClient.insert("insert" + id, levelData);
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Cannot delete and insert on level"+id+ " for id "+idValue, soe);
    }
  }

  /**
   * @return true if the row did not exist and was inserted into db.
   */
  private boolean updateOrInsertLevel(Map levelData, String id) throws LocalDatabaseException {
    boolean ret = true;
    try {
      // Updates first and inserts only if no row changed, returning true only in the insert case.
      // Example: if the update reports 1 row, nothing is inserted and false is returned; if it
      // reports 0 rows, the insert runs and true is returned.
      int updateStatus = sqlMapClient.update( "update" + id, levelData);
      if (updateStatus == 0) {
        sqlMapClient.insert("insert" + id, levelData);
        ret= true;
      }
      if (updateStatus == 0)
        ret = true;
      else
        ret = false;
    } catch (SQLException soe) {
      throw new LocalDatabaseException("Cannot update or insert on level"+id, soe);
    }
    return ret;
  }
}
