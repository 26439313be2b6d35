package MelvaVo;

/**
 * Keys of the map that describes one instance received by the local DICOM service, as read from
 * the local database (the column names of its image, series and study tables).
 */
public final class ReceivedInstanceKeys
{
    public static final String SOP_INSTANCE_UID_KEY = "SOPInstanceUID";
    public static final String SERIES_UID_KEY = "SeriesInstanceUID";
    public static final String STUDY_UID_KEY = "StudyInstanceUID";
    public static final String SOURCE_AE_TITLE_KEY = "SourceAETitle";

    /**
     * Only constants; the private constructor keeps the class from being instantiated.
     */
    private ReceivedInstanceKeys()
    {
    }
}
