package DataModels.SearchFramework.Comparators;

import ZentaLia.Pacs.DicomComparable;

/**
 * Gives the DICOM query value for a match of values up to the given one: an open DICOM range ending at the value.
 */
public final class LessThanEqual implements DicomComparable
{
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final LessThanEqual INSTANCE = new LessThanEqual();

    private LessThanEqual()
    {
    }

    public static LessThanEqual getInstance()
    {
        return INSTANCE;
    }

    public Object getDicomValue( final Object value )
    {
        // A leading dash leaves the range open below, so "5" gives "-5".
        return "-" + value;
    }
}
