package DataModels.SearchFramework.Comparators;

import ZentaLia.Pacs.DicomComparable;

/**
 * Gives the DICOM query value for a match of values from the given one on: an open DICOM range starting at the value.
 */
public final class GreaterThanEqual implements DicomComparable
{
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final GreaterThanEqual INSTANCE = new GreaterThanEqual();

    private GreaterThanEqual()
    {
    }

    public static GreaterThanEqual getInstance()
    {
        return INSTANCE;
    }

    public Object getDicomValue( final Object value )
    {
        // A trailing dash leaves the range open above, so "5" gives "5-".
        return value + "-";
    }
}
