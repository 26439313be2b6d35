package MelvaVo;

public final
class StatusKey extends NamedKey
{
    // Status bar

    public static final StatusKey STARTUP_TIME = new StatusKey( "startupTime" );
    public static final StatusKey CURRENT_TIME = new StatusKey( "currentTime" );
    public static final StatusKey DATABASE_REBUILD_STATUS = new StatusKey( "databaseRebuildStatus" );
    /**
     * CODE, COUNT, PACS_KEY and STUDY_INSTANCE_UID are set in the static block below.
     */
    public static StatusKey CODE;
    public static StatusKey COUNT;
    public static StatusKey PACS_KEY;
    public static final StatusKey SERIES_INSTANCE_UID;
    public static StatusKey STUDY_INSTANCE_UID;
    public static final StatusKey FILENAME;
    public static final StatusKey DICOM_SCP_SERVER_STATUS;

    /**
     * Keys are built here in order, so any registration done by NamedKey's constructor follows
     * this order.
     */
    static
    {
        // These keys are created and kept in their fields.
        CODE = new StatusKey( "code" );
        COUNT = new StatusKey( "count" );
        PACS_KEY = new StatusKey( "pacsKey"     );
        SERIES_INSTANCE_UID  = new StatusKey( "SeriesInstanceUid" );
        STUDY_INSTANCE_UID = new StatusKey( "studyInstanceUid"  );
        FILENAME             = new StatusKey( "Filename" );
        DICOM_SCP_SERVER_STATUS = new StatusKey( "DicomScpServerStatus" );
    }

    /**
     * Private constructor: the only instances are the ones made in this class.
     */
    private StatusKey( final String description )
    {
        super( description );

    }

} // end of StatusKey class
