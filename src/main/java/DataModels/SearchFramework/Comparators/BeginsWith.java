package DataModels.SearchFramework.Comparators;

import ZentaLia.Pacs.DicomComparable;

/**
 * Gives the DICOM query value for a match of values that begin with the given one: the value followed by the DICOM wild card.
 */
public final class BeginsWith implements DicomComparable
{
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final BeginsWith INSTANCE = new BeginsWith();

    private BeginsWith()
    {
    }

    public static BeginsWith getInstance()
    {
        return INSTANCE;
    }

    public Object getDicomValue( final Object value )
    {
        // The value is turned into text with "*" appended, so "SMI" gives "SMI*".
        return value + "*";
    }
}
