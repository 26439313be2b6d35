/*
 * Image message whose strings are key=value entries kept in the order first added, with a list for
 * order and a map for lookup. A key that is already present is ignored, so the first value wins.
 * setJ2cFileSize and getJ2cFileSize store a size under a fixed key.
 */
package SolneRix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageInfoMessage extends GenericImageMessage
{
    /**
     * Character code of '=', the separator that getString also writes.
     */
    private static final int SEPARATOR = 61;

    // Constant keys for use with addEntry()
    private static final String J2C_FILE_SIZE_KEY = "J2cFileSize";

    private List mList;
    private Map mMap;

    public ImageInfoMessage()
    {
        mList = new ArrayList();
        mMap = new HashMap();
    }

    /**
     * The default super constructor sets index 0 first, and setImageIndex then replaces it.
     */
    public ImageInfoMessage( int imageIndex )
    {
        mList = new ArrayList();
        mMap = new HashMap();

        setImageIndex( imageIndex );
    }

    public void addEntry( String key, String value )
    {
        // Keeps the first value: a later call with the same key, including one made by
        // setJ2cFileSize, changes nothing.
        if( containsKey( key ) )
            return;

        mMap.put( key, value );
        mList.add( key );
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

    protected final void addString( String entry )
    {
        // Splits at the first '=': "a=b=c" gives key a and value b=c, "=5" gives an empty key, and
        // "a=" gives an empty value.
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

    public int getCode()
    {
        return MessageFactory.IMAGE_INFO_MESSAGE_CODE;
    }

    // Public convenience methods for getting and setting specific data

    public void setJ2cFileSize( long sizeInBytes )
    {
        addEntry( J2C_FILE_SIZE_KEY, Long.toString( sizeInBytes ) );
    }

    public long getJ2cFileSize()
        throws J2cMissingValueException
    {
        // -1 marks an absent size; a value that is present but cannot be parsed, such as an empty
        // one, throws J2cMissingValueException instead.
        if( !containsKey( J2C_FILE_SIZE_KEY ) )
        {
            return( -1L );
        }

        try
        {
            return( Long.parseLong( getValue( J2C_FILE_SIZE_KEY ) ) );
        }
        catch( NumberFormatException e )
        {
            throw new J2cMissingValueException( e.toString() );
        }
    }

}
