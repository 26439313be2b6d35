package DataModels.SearchFramework.Comparators;

import ZentaLia.Pacs.DicomComparable;

/**
 * Gives the DICOM query value for an exact match: the value as it is.
 */
public final class Equals implements DicomComparable
{
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final Equals INSTANCE = new Equals();

    private Equals()
    {
    }

    public static Equals getInstance()
    {
        return INSTANCE;
    }

    public Object getDicomValue( final Object value )
    {
        // Returned unchanged, with no wild card or range mark added.
        return value;
    }
}
