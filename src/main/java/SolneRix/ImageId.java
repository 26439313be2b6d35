/*
 * Value object that identifies an image by a series header index, so it can serve as a map key or
 * set member: equality, hash code and string form all depend only on that one int.
 */
package SolneRix;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ImageId
{
    private final int mSeriesHeaderIndex;

    public ImageId( int seriesHeaderIndex )
    {
        mSeriesHeaderIndex = seriesHeaderIndex;
    }

    public int getSeriesHeaderIndex()
    {
        return( mSeriesHeaderIndex );
    }

    public boolean equals( Object imageIdObj )
    {
        // The instanceof test also returns false for null, before any cast.
        if( !(imageIdObj instanceof ImageId) )
        {
            return( false );
        }

        if( this == imageIdObj )
        {
            return( true );
        }

        ImageId otherImageId = (ImageId)imageIdObj;

        return( new EqualsBuilder().append( mSeriesHeaderIndex, otherImageId.mSeriesHeaderIndex ).isEquals() );
    }

    public int hashCode()
    {
        // Equal indexes give equal hash codes, matching equals.
        return( new HashCodeBuilder( 3423, 75 ).append( mSeriesHeaderIndex ).toHashCode() );
    }

    public String toString()
    {
        return( new ToStringBuilder( this ).append( "SeriesHeaderIndex", mSeriesHeaderIndex ).toString() );
    }
}
