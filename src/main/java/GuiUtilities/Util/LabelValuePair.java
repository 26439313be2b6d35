package GuiUtilities.Util;

/**
 * Utility class to hold an objects that has a bijected label/value pair.
 * A label/value pair usually is a pair of object where one is a common
 * token that can be set to a JButton or a MenuItem (e.g. country name),
 * and where the value is a database string (e.g. a country abbreviation or
 * enum) that can be set to a String object. A use of this class would be in
 * a JComboBox, where each token label would be displayed, and where the
 * value is used when serializing the values into a database.
 * 
 */

public class LabelValuePair
{

    private String mLabel;
    private Object mValue;

    public LabelValuePair( Object value, String label )
    {
        mLabel = label;
        mValue = value;
    }

    public String getLabel( )
    {
        return mLabel;
    }

    public Object getValue( )
    {
        return mValue;
    }

    /**
     * @return true if two LabelValuPairs are equal. This should only occur
     *         if 2 different objects actually have the same value.
     */
    public boolean equals( Object obj )
    {
        // Equality rests on the value only; labels are ignored.
        if( !( obj instanceof LabelValuePair ))
            return false;
        
        // A null value is never equal to anything, not even to itself.
        if( getValue( ) == null )
            return false;

        // This value is non-null here; a pair whose value is null passed as obj yields false.
        return getValue( ).equals((( LabelValuePair )obj ).getValue( ));
    }

    public int hashCode( )
    {
        // Keeps hashCode consistent with equals: null values fall back to identity hashing, others
        // hash by value.
        if( getValue( ) == null )
            return super.hashCode( );
        else
            return getValue( ).hashCode( );
    }

    /**
     * @return String representation of this object, in the format:
     *         {value=<i>value</i>, label=<i>label</i>}
     */
    public String toString( )
    {
        StringBuffer buff = new StringBuffer( );

        buff.append( "{value=" ).append( getValue( ));
        buff.append( ", label=" ).append( getLabel( )).append( "}" );

        return buff.toString( );
    }

}
