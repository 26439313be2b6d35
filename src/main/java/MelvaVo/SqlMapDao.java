/*
 * Abstract base for schema access through an iBATIS SqlMapClient. Subclasses decide whether and
 * how to upgrade. This class runs the named getSchemaVersion and createVersionTable statements,
 * and create returns a new DatabaseSchemaV11.
 */
package MelvaVo;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;

public abstract class SqlMapDao {

    public final SqlMapClient sqlMap;

    public static SqlMapDao create() {
        return new DatabaseSchemaV11();
    }

    public SqlMapDao(SqlMapClient sqlMap) {
        this.sqlMap = sqlMap;
    }

    public abstract boolean needsUpgrade();

    public abstract boolean canUpgrade();

    public abstract void upgrade();

    public final SqlMapClient getSqlMap() {
        return sqlMap;
    }

    public final String getSchemaVersion() throws SQLException {
        return (String) sqlMap.queryForObject("getSchemaVersion", null);
    }

    public final void createVersionTable() throws SQLException {
        sqlMap.update("createVersionTable", null);
    }
}
