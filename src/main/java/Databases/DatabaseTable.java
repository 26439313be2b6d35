/*
 * Keeps a table's columns in two views that addColumn fills together: an insertion-ordered list
 * and a map keyed by name. Callers look columns up by name with getColumn, or read them all as an
 * array copy or a read-only list.
 */
package Databases;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Useful methods for obtaining column information, when column information is what is desired, not just column names.
 */

public class DatabaseTable {

	protected List mColumnList = new ArrayList();
	protected Map mColumnMap = new HashMap();
	protected String mTableName = null;

	public DatabaseTable () {}

	public DatabaseTable ( String name ) {
		super();
		mTableName = name;
	}

	protected Column addColumn ( String name ) {
		Column column = new Column ( this, name );
		mColumnList.add ( column );
		// A duplicate name replaces the map entry, but the list keeps both columns, so the two
		// views no longer match.
		mColumnMap.put  ( name,   column );
		return column;
	}

	public Column getColumn ( String name ) {
		Column column = (Column) mColumnMap.get ( name );
		// An unknown name throws instead of returning null.
		if ( column == null )
			throw new IllegalArgumentException ( new StringBuffer().append ( "no such column '" ).append ( name ).append ( "' in table '" ).append ( mTableName ).append ( "'" ).toString() );
		return column;
	}

	public String getTableName () 							{ return mTableName;                                               }
	public Column[] getTableColumns () 						{ return (Column[]) mColumnList.toArray ( new Column[mColumnList.size()] ); }
	public List getTableColumnList () 						{ return Collections.unmodifiableList ( mColumnList );             }
}
