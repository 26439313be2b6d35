/*
 * Parses one pipe-separated line into a display label and a value, replacing '%' with '#' in the
 * label.
 */
package SoldeRo.Search;

import StringUtilities.StringSplit;

import java.util.List;

public class DateFilter
{
    private String mLabel;
    private String mValue;


    /**
     * A null or empty split leaves both fields null; a non-empty split must hold at least two
     * fields, or get(1) throws.
     */
    DateFilter( String line )
    {
        List list = StringSplit.split( line, "|", false );
        if( ( list != null ) && ( list.size() > 0 ) )
        {
            String viewLabel = (String) list.get( 0 );
            mLabel = viewLabel.replace( '%', '#' );
            mValue = (String) list.get( 1 );
        }
    }

    public String getValue()
    {
        return mValue;
    }

    public String getLabel()
    {
        return mLabel;
    }
}
