/*
 * Manages version 1.1 of the database schema by running named iBATIS SQL map statements on the
 * shared client from DatabaseManager. canUpgrade builds the schema from nothing: the version table
 * and row first, then each table followed by its indexes. needsUpgrade drops seven tables. upgrade
 * moves an older database forward inside one transaction, by updating the version row and adding
 * the outgoing tables.
 */
package MelvaVo;

import LandeNor.DebugManager;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public final class DatabaseSchemaV11 extends SqlMapDao {

	public static final String SCHEMA_VERSION = "1.1";

	public DatabaseSchemaV11() {
		super(DatabaseManager.getSqlClient());
	}

	private DatabaseSchemaV11(final SqlMapClient sqlMap) {
		super(sqlMap);
	}

	public final boolean needsUpgrade() {
		try {
			// drops all tables; false if any drop fails
			sqlMap.update("dropImageTable", null);
			sqlMap.update("dropSeriesTable", null);
			sqlMap.update("dropStudyTable", null);
			sqlMap.update("dropImagesDirectoryTable", null);
			sqlMap.update("dropVersionTable", null);
			sqlMap.update("dropOutgoingSeriesTable", null);
			sqlMap.update("dropOutgoingInstanceTable", null);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	public final boolean canUpgrade() {
		try {
			DebugManager.getDefault().printTrace("Creating database schema version " + SCHEMA_VERSION);
			createVersionTable();
			sqlMap.insert("insertSchemaVersion", SCHEMA_VERSION);
			sqlMap.update("createImageTable", null);
			// createIndex logs and swallows its own SQL errors, so a failed index does not stop
			// the create, and this method can still return true with that index missing.
			createIndex("createImageIndex", "seriesIndex", "SeriesInstanceUID");
			sqlMap.update("createSeriesTable", null);
			createIndex("createSeriesIndex", "modalityIndex", "Modality");
			createIndex("createSeriesIndex", "StudyIndex", "StudyInstanceUID");
			sqlMap.update("createStudyTable", null);
			createIndex("createStudyIndex", "patientIndex", "PatientID");
			createIndex("createStudyIndex", "patientNameIndex", "PatientName");
			createIndex("createStudyIndex", "accessionNumberIndex", "AccessionNumber");
			sqlMap.update("createImagesDirectoryTable", null);
			createOutgoingTables();
			return true;
		} catch (SQLException e) {
			DebugManager.getDefault().printException("Error creating database schema", e);
			return false;
		}
	}

	private void createOutgoingTables() throws SQLException {
		sqlMap.update("createOutgoingSeriesTable", null);
		sqlMap.update("createOutgoingInstanceTable", null);
		createIndex("createOutgoingInstanceIndex", "outgoingInstanceSeriesIndex", "OutgoingSeriesID");
	}

	public final void upgrade() {
		try {
			final String version = getSchemaVersion();
			// Nothing is done when the stored version is already 1.1. Any other value is upgraded,
			// and any value other than 1.0 is first logged as a warning.
			if (!SCHEMA_VERSION.equals(version)) {
				if (!"1.0".equals(version)) {
					DebugManager.getDefault().printWarning("Expected database schema version is 1.0 but found " + version);
				}
				DebugManager.getDefault().printTrace("Upgrading database schema from " + version + " to " + DatabaseSchemaV11.SCHEMA_VERSION);

				// If the version update or a table creation throws, the commit is skipped, and
				// endTransaction in the finally block ends the transaction without committing.
				sqlMap.startTransaction();
				sqlMap.update("updateSchemaVersion", DatabaseSchemaV11.SCHEMA_VERSION);
				createOutgoingTables();

				sqlMap.commitTransaction();
			}
		} catch (SQLException e) {
			DebugManager.getDefault().printException("Error updating schema version to " + DatabaseSchemaV11.SCHEMA_VERSION, e);
		} finally {
			// This runs on every path, including when no transaction was started because the
			// version already matched. Any error it raises is dropped.
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
				// ignored
			}
		}
	}

	private boolean deleteAllContents() {
		try {
			sqlMap.delete("deleteAllInstances", null);
			sqlMap.delete("deleteAllSeries", null);
			sqlMap.delete("deleteAllStudies", null);
			
			sqlMap.delete("deleteAllOutgoingSeries", null);
			sqlMap.delete("deleteAllOutgoingInstances", null);			
			
			return true;
		} catch (SQLException ex) {
			DebugManager.getDefault().printException("Error deleting contents of tables", ex);
			return false;
		}
	}

	/**
	 * The index and column names go to the named statement in a map. An SQL failure is only
	 * logged, so the caller goes on to its next step.
	 */
	private void createIndex(final String methodName, final String indexName, final String parameterName) {
		final Map map = new HashMap();
		map.put("indexName", indexName);
		map.put("parameterName", parameterName);
		try {
			sqlMap.update(methodName, map);
		} catch (SQLException ex) {
			DebugManager.getDefault().printException(
					"Error creating index " + indexName + " methodName = " + methodName + " parameterName = " + parameterName, ex);
		}
	}

}
