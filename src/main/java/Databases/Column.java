/*
 * Holds one column name bound to its owning DatabaseTable. The constructor rejects a null table
 * and a null or empty name, so getFullName can always join the two with a dot.
 */
package Databases;

/*
 * A little class used with DatabaseTable objects
 */

public class Column {

	protected DatabaseTable mTable = null;
	protected String mColumnName = null;

	public Column ( DatabaseTable table, String name ) {
		if ( table == null || name == null || name.length() == 0 )
			throw new IllegalArgumentException ( "both table and name must be supplied" );
		mTable = table;
		mColumnName = name;
	}

	public String getFullName () {
		// For table "patient" and column "id" this yields "patient.id". A table built without a
		// name gives "null.id".
		return new StringBuffer().append ( mTable.getTableName() ).append ( "." ).append ( mColumnName ).toString();
	}

	public String getName () 							{ return mColumnName; }
	public DatabaseTable getTable () 					{ return mTable;      }
	public String toString () 							{ return new StringBuffer().append ( super.toString() ).append ( ": " ).append ( getFullName() ).toString(); }
}
