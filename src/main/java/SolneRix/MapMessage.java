/*
 * Message body of key=value strings held in insertion order, with a list for order and a map for
 * lookup, built on the string list of GenericMessage. Unlike ImageInfoMessage, adding a key that
 * already exists replaces its value and moves it to the end of the order, and a null value removes
 * the key.
 */
package SolneRix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MapMessage extends GenericMessage
{
    /**
     * Character code of '=', the separator that getString writes.
     */
    private static final int SEPARATOR = 61;

    private List mList;
    private Map mMap;

    public MapMessage()
    {
        mList = new ArrayList();
        mMap = new HashMap();
    }

    public void addEntry( String key, String value )
    {
        // Removing first keeps duplicate keys out of the list; e.g. adding a, then b, then a again
        // leaves the order b, a.
        if( containsKey( key ) )
            removeEntry( key );
        // A null value only deletes the key, so getValue never returns null for a listed key.
        if( value == null )
            return;
        mMap.put( key, value );
        mList.add( key );
    }

    public void removeEntry( String key )
    {
        if( !containsKey( key ) )
        {
            return;
        } else
        {
            mList.remove( key );
            mMap.remove( key );
            return;
        }
    }

    public String getKey( int index )
    {
        return (String)mList.get( index );
    }

    public String getValue( String key )
    {
        return (String)mMap.get( key );
    }

    public boolean containsKey( String k )
    {
        return mMap.containsKey( k );
    }

    /**
     * The split happens at the first '='. A missing '=' becomes SolneRixException when reading,
     * and an empty key or value is kept as "".
     */
    protected final void addString( String entry )
    {
        int index = entry.indexOf( SEPARATOR );
        if( index < 0 )
            throw new IllegalArgumentException( "Illegally formatted string - expected '=' (" + entry + ")" );
        String key = "";
        String value = "";
        if( index > 0 )
            key = entry.substring( 0, index );
        if( index < entry.length() - 1 )
            value = entry.substring( index + 1 );
        addEntry( key, value );
    }

    public final String getString( int i )
    {
        String key = getKey( i );
        String value = getValue( key );
        return key + "=" + value;
    }

    public final int getNumberOfStrings()
    {
        return mList.size();
    }
}
