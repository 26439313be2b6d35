package SolneRix;

/**
 * A convenience extension to NullSeriesHeader that also returns the patient ID
 * and accession number.
 */
public class EmptyOrderSeriesHeader extends NullSeriesHeader
{
    private final String mPatientId;
    private final String mAccessionNumber;

    /**
     * Callers get a generic error text. The patient ID and accession number still come through
     * getElementValue.
     */
    public EmptyOrderSeriesHeader( String patientId, String accessionNumber )
    {
        // Send a generic error message
        super( "Error" );
        mPatientId = patientId;
        mAccessionNumber = accessionNumber;
    }

    /**
     * Only the element number is compared, so these values are returned for that element under any
     * group.
     */
    public Object getElementValue( int group, int element )
    {
        if( element == 148 )
            return mPatientId;
        else if( element == 77 )
            return mAccessionNumber;
        else
            return super.getElementValue( group, element );
    }

}
