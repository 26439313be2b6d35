/*
 * Declares one interface that holds only String constants and no methods or state, grouped by the
 * text before each trailing number. Other classes read a constant by qualified name, or
 * unqualified if they implement the interface. Every value except DEFAULT is exactly its own field
 * name. Java forbids two fields with one name, so all values differ from one another, and the id
 * text can be read straight off the constant. Each field is a compile-time constant, so javac
 * copies its value into every class that uses it; a changed value reaches only classes compiled
 * again afterwards.
 */
package LoadBuild;

/**
 * Any field declared in an interface is implicitly public, static and final, so the modifiers
 * written on each constant below change nothing. With no methods declared, implementing this
 * interface only brings these names into a class's scope; it adds no behaviour and no obligations.
 */
public interface NotificationIds
{
    /**
     * DEFAULT is the only constant whose value is not its own name: it holds
     * "DEFAULT_NOTIFICATION_ID". That text matches no other field name, so it stays distinct from
     * every grouped id below. Code comparing against DEFAULT must use this value, not the word
     * DEFAULT.
     */
    public static final String DEFAULT = "DEFAULT_NOTIFICATION_ID";

    //Declare all unique notification ids here, folder/class name in caps followed by sequence number

    public static final String TEACHING_FILE_1 = "TEACHING_FILE_1";
    /**
     * Together with TEACHING_FILE_1 above, this group runs 1 to 3 with no gaps. Each value is the
     * name verbatim, so TEACHING_FILE_2 yields the string "TEACHING_FILE_2".
     */
    public static final String TEACHING_FILE_2 = "TEACHING_FILE_2";
    public static final String TEACHING_FILE_3 = "TEACHING_FILE_3";

    /**
     * Three ids, numbered 1 to 3, share the ROAMING_PROFILES_ prefix; the prefix itself contains
     * an underscore, so the number is the part after the last underscore, not the first.
     */
    public static final String ROAMING_PROFILES_1 = "ROAMING_PROFILES_1";
    public static final String ROAMING_PROFILES_2 = "ROAMING_PROFILES_2";
    public static final String ROAMING_PROFILES_3 = "ROAMING_PROFILES_3";

    /**
     * Two ids share the PB_ prefix, numbered 1 and 2.
     */
    public static final String PB_1 = "PB_1";
    public static final String PB_2 = "PB_2";

    /**
     * WEBLIB has a single id; its value, like the others, is the constant's name.
     */
    public static final String WEBLIB_1 = "WEBLIB_1";

    /**
     * This group has eleven constants: numbering runs 1 to 4 and then jumps to 6 through 12. A
     * case-sensitive startsWith("IB") would also match every IBRU_ and IBLDAP_ value below, while
     * startsWith("IB_") matches only this group.
     */
    public static final String IB_1 = "IB_1";
    public static final String IB_2 = "IB_2";
    public static final String IB_3 = "IB_3";
    public static final String IB_4 = "IB_4";
    public static final String IB_6 = "IB_6";
    public static final String IB_7 = "IB_7";
    public static final String IB_8 = "IB_8";
    public static final String IB_9 = "IB_9";
    public static final String IB_10 = "IB_10";
    public static final String IB_11 = "IB_11";
    public static final String IB_12 = "IB_12";

    /**
     * Three ids, 1 to 3, under IBRU_; they share the leading "IB" characters with the group above
     * but not the "IB_" prefix.
     */
    public static final String IBRU_1 = "IBRU_1";
    public static final String IBRU_2 = "IBRU_2";
    public static final String IBRU_3 = "IBRU_3";

    /**
     * IBLDAP has one id; as with IBRU, a test on "IB" alone would not separate it from the IB_
     * group.
     */
    public static final String IBLDAP_1 = "IBLDAP_1";

    /**
     * IMAGE_SERVICE_SERVLET_ has ids 1 and 2. The single IMAGE_SERVICE_1 below also begins with
     * "IMAGE_SERVICE_", so startsWith("IMAGE_SERVICE_") matches all three values; only equals
     * tells them apart.
     */
    public static final String IMAGE_SERVICE_SERVLET_1 = "IMAGE_SERVICE_SERVLET_1";
    public static final String IMAGE_SERVICE_SERVLET_2 = "IMAGE_SERVICE_SERVLET_2";

    public static final String IMAGE_SERVICE_1 = "IMAGE_SERVICE_1";

    /**
     * JPEG_SERVLET has one id.
     */
    public static final String JPEG_SERVLET_1 = "JPEG_SERVLET_1";

    /**
     * Three ids, 1 to 3, under EXTERNAL_DATA_SERVICE_.
     */
    public static final String EXTERNAL_DATA_SERVICE_1 = "EXTERNAL_DATA_SERVICE_1";
    public static final String EXTERNAL_DATA_SERVICE_2 = "EXTERNAL_DATA_SERVICE_2";
    public static final String EXTERNAL_DATA_SERVICE_3 = "EXTERNAL_DATA_SERVICE_3";

    /**
     * Three ids under DICOM_UPLOAD_. The text "DICOM_" also starts the DICOM_SCP_, DICOM_WORKFLOW_
     * and DICOM_ARCHIVE_ groups, but not DICOMPREFETCH_, which has no underscore after DICOM.
     */
    public static final String DICOM_UPLOAD_1 = "DICOM_UPLOAD_1";
    public static final String DICOM_UPLOAD_2 = "DICOM_UPLOAD_2";
    public static final String DICOM_UPLOAD_3 = "DICOM_UPLOAD_3";

    /**
     * Nine ids, 1 to 9 with no gaps, under WCEH_.
     */
    public static final String WCEH_1 = "WCEH_1";
    public static final String WCEH_2 = "WCEH_2";
    public static final String WCEH_3 = "WCEH_3";
    public static final String WCEH_4 = "WCEH_4";
    public static final String WCEH_5 = "WCEH_5";
    public static final String WCEH_6 = "WCEH_6";
    public static final String WCEH_7 = "WCEH_7";
    public static final String WCEH_8 = "WCEH_8";
    public static final String WCEH_9 = "WCEH_9";

    /**
     * This group and ValidationDbStudyLevelMonitor_ keep mixed case in both name and value.
     * String.equals is case-sensitive, so "WAVELETSERVER_1" would not equal WaveletServer_1. The
     * group runs 1 to 23 without gaps.
     */
    public static final String WaveletServer_1 = "WaveletServer_1";
    public static final String WaveletServer_2 = "WaveletServer_2";
    public static final String WaveletServer_3 = "WaveletServer_3";
    public static final String WaveletServer_4 = "WaveletServer_4";
    public static final String WaveletServer_5 = "WaveletServer_5";
    public static final String WaveletServer_6 = "WaveletServer_6";
    public static final String WaveletServer_7 = "WaveletServer_7";
    public static final String WaveletServer_8 = "WaveletServer_8";
    public static final String WaveletServer_9 = "WaveletServer_9";
    /**
     * From here the numbers have two digits, so plain String ordering puts "WaveletServer_10"
     * before "WaveletServer_2": the first differing character is '1' against '2'. Any sort of
     * these ids that needs numeric order has to parse the suffix.
     */
    public static final String WaveletServer_10 = "WaveletServer_10";
    public static final String WaveletServer_11 = "WaveletServer_11";
    public static final String WaveletServer_12 = "WaveletServer_12";
    public static final String WaveletServer_13 = "WaveletServer_13";
    public static final String WaveletServer_14 = "WaveletServer_14";
    public static final String WaveletServer_15 = "WaveletServer_15";
    public static final String WaveletServer_16 = "WaveletServer_16";
    public static final String WaveletServer_17 = "WaveletServer_17";
    public static final String WaveletServer_18 = "WaveletServer_18";
    public static final String WaveletServer_19 = "WaveletServer_19";
    public static final String WaveletServer_20 = "WaveletServer_20";
    public static final String WaveletServer_21 = "WaveletServer_21";
    public static final String WaveletServer_22 = "WaveletServer_22";
    public static final String WaveletServer_23 = "WaveletServer_23";

    /**
     * Eleven ids, 1 to 11, under DICOM_SCP_; see DICOM_UPLOAD_ above for the shared "DICOM_"
     * prefix.
     */
    public static final String DICOM_SCP_1 = "DICOM_SCP_1";
    public static final String DICOM_SCP_2 = "DICOM_SCP_2";
    public static final String DICOM_SCP_3 = "DICOM_SCP_3";
    public static final String DICOM_SCP_4 = "DICOM_SCP_4";
    public static final String DICOM_SCP_5 = "DICOM_SCP_5";
    public static final String DICOM_SCP_6 = "DICOM_SCP_6";
    public static final String DICOM_SCP_7 = "DICOM_SCP_7";
    public static final String DICOM_SCP_8 = "DICOM_SCP_8";
    public static final String DICOM_SCP_9 = "DICOM_SCP_9";
    public static final String DICOM_SCP_10 = "DICOM_SCP_10";
    public static final String DICOM_SCP_11 = "DICOM_SCP_11";

    /**
     * This group holds twenty-five constants: numbering goes 1, 2 and then jumps to 4, continuing
     * to 26 with no further break.
     */
    public static final String IV_1 = "IV_1";
    public static final String IV_2 = "IV_2";
    public static final String IV_4 = "IV_4";
    public static final String IV_5 = "IV_5";
    public static final String IV_6 = "IV_6";
    public static final String IV_7 = "IV_7";
    public static final String IV_8 = "IV_8";
    public static final String IV_9 = "IV_9";
    public static final String IV_10 = "IV_10";
    public static final String IV_11 = "IV_11";
    public static final String IV_12 = "IV_12";
    public static final String IV_13 = "IV_13";
    public static final String IV_14 = "IV_14";
    public static final String IV_15 = "IV_15";
    public static final String IV_16 = "IV_16";
    public static final String IV_17 = "IV_17";
    public static final String IV_18 = "IV_18";
    public static final String IV_19 = "IV_19";
    public static final String IV_20 = "IV_20";
    public static final String IV_21 = "IV_21";
    public static final String IV_22 = "IV_22";
    public static final String IV_23 = "IV_23";
    public static final String IV_24 = "IV_24";
    public static final String IV_25 = "IV_25";
    public static final String IV_26 = "IV_26";

    /**
     * Two ids under THREAD_MONITOR_, numbered 1 and 2.
     */
    public static final String THREAD_MONITOR_1 = "THREAD_MONITOR_1";
    public static final String THREAD_MONITOR_2 = "THREAD_MONITOR_2";

    /**
     * PROCESSLOCK has one id.
     */
    public static final String PROCESSLOCK_1 = "PROCESSLOCK_1";

    /**
     * Four ids under IPMON_RECEIVER_. Because they begin with "IPMON_", startsWith("IPMON_") would
     * match these as well as the IPMON_1 to IPMON_10 group below; the two groups differ only after
     * that prefix.
     */
    public static final String IPMON_RECEIVER_1 = "IPMON_RECEIVER_1";
    public static final String IPMON_RECEIVER_2 = "IPMON_RECEIVER_2";
    public static final String IPMON_RECEIVER_3 = "IPMON_RECEIVER_3";
    public static final String IPMON_RECEIVER_4 = "IPMON_RECEIVER_4";

    /**
     * Ten ids, 1 to 10, under IPMON_.
     */
    public static final String IPMON_1 = "IPMON_1";
    public static final String IPMON_2 = "IPMON_2";
    public static final String IPMON_3 = "IPMON_3";
    public static final String IPMON_4 = "IPMON_4";
    public static final String IPMON_5 = "IPMON_5";
    public static final String IPMON_6 = "IPMON_6";
    public static final String IPMON_7 = "IPMON_7";
    public static final String IPMON_8 = "IPMON_8";
    public static final String IPMON_9 = "IPMON_9";
    public static final String IPMON_10 = "IPMON_10";

    /**
     * Two ids under REPORTING_TOOL_.
     */
    public static final String REPORTING_TOOL_1 = "REPORTING_TOOL_1";
    public static final String REPORTING_TOOL_2 = "REPORTING_TOOL_2";

    /**
     * Four ids, 1 to 4, under UPLOAD_AUDIO_FILES_.
     */
    public static final String UPLOAD_AUDIO_FILES_1 = "UPLOAD_AUDIO_FILES_1";
    public static final String UPLOAD_AUDIO_FILES_2 = "UPLOAD_AUDIO_FILES_2";
    public static final String UPLOAD_AUDIO_FILES_3 = "UPLOAD_AUDIO_FILES_3";
    public static final String UPLOAD_AUDIO_FILES_4 = "UPLOAD_AUDIO_FILES_4";

    /**
     * Eleven ids, 1 to 11, under MODALITY_WORKLIST_.
     */
    public static final String MODALITY_WORKLIST_1 = "MODALITY_WORKLIST_1";
    public static final String MODALITY_WORKLIST_2 = "MODALITY_WORKLIST_2";
    public static final String MODALITY_WORKLIST_3 = "MODALITY_WORKLIST_3";
    public static final String MODALITY_WORKLIST_4 = "MODALITY_WORKLIST_4";
    public static final String MODALITY_WORKLIST_5 = "MODALITY_WORKLIST_5";
    public static final String MODALITY_WORKLIST_6 = "MODALITY_WORKLIST_6";
    public static final String MODALITY_WORKLIST_7 = "MODALITY_WORKLIST_7";
    public static final String MODALITY_WORKLIST_8 = "MODALITY_WORKLIST_8";
    public static final String MODALITY_WORKLIST_9 = "MODALITY_WORKLIST_9";
    public static final String MODALITY_WORKLIST_10 = "MODALITY_WORKLIST_10";
    public static final String MODALITY_WORKLIST_11 = "MODALITY_WORKLIST_11";

    /**
     * Five ids under AUTO_LINK_. A test on "AUTO" alone would also match the AUTOROUTE_ and
     * AUTOMOVE_ groups below; "AUTO_" with the underscore matches only this group.
     */
    public static final String AUTO_LINK_1 = "AUTO_LINK_1";
    public static final String AUTO_LINK_2 = "AUTO_LINK_2";
    public static final String AUTO_LINK_3 = "AUTO_LINK_3";
    public static final String AUTO_LINK_4 = "AUTO_LINK_4";
    public static final String AUTO_LINK_5 = "AUTO_LINK_5";

    /**
     * Twelve ids under VALIDATION_SERVLET_. startsWith("VALIDATION_") also matches
     * VALIDATION_CONTROLLER_ below, but not the mixed-case ValidationDbStudyLevelMonitor_ values,
     * since the comparison is case-sensitive.
     */
    public static final String VALIDATION_SERVLET_1 = "VALIDATION_SERVLET_1";
    public static final String VALIDATION_SERVLET_2 = "VALIDATION_SERVLET_2";
    public static final String VALIDATION_SERVLET_3 = "VALIDATION_SERVLET_3";
    public static final String VALIDATION_SERVLET_4 = "VALIDATION_SERVLET_4";
    public static final String VALIDATION_SERVLET_5 = "VALIDATION_SERVLET_5";
    public static final String VALIDATION_SERVLET_6 = "VALIDATION_SERVLET_6";
    public static final String VALIDATION_SERVLET_7 = "VALIDATION_SERVLET_7";
    public static final String VALIDATION_SERVLET_8 = "VALIDATION_SERVLET_8";
    public static final String VALIDATION_SERVLET_9 = "VALIDATION_SERVLET_9";
    public static final String VALIDATION_SERVLET_10 = "VALIDATION_SERVLET_10";
    public static final String VALIDATION_SERVLET_11 = "VALIDATION_SERVLET_11";
    public static final String VALIDATION_SERVLET_12 = "VALIDATION_SERVLET_12";

    /**
     * Eight ids, 1 to 8, under VALIDATION_CONTROLLER_.
     */
    public static final String VALIDATION_CONTROLLER_1 = "VALIDATION_CONTROLLER_1";
    public static final String VALIDATION_CONTROLLER_2 = "VALIDATION_CONTROLLER_2";
    public static final String VALIDATION_CONTROLLER_3 = "VALIDATION_CONTROLLER_3";
    public static final String VALIDATION_CONTROLLER_4 = "VALIDATION_CONTROLLER_4";
    public static final String VALIDATION_CONTROLLER_5 = "VALIDATION_CONTROLLER_5";
    public static final String VALIDATION_CONTROLLER_6 = "VALIDATION_CONTROLLER_6";
    public static final String VALIDATION_CONTROLLER_7 = "VALIDATION_CONTROLLER_7";
    public static final String VALIDATION_CONTROLLER_8 = "VALIDATION_CONTROLLER_8";

    /**
     * Seventeen ids, 1 to 17 without gaps, under STUDY_REPORT_STATUS_.
     */
    public static final String STUDY_REPORT_STATUS_1 = "STUDY_REPORT_STATUS_1";
    public static final String STUDY_REPORT_STATUS_2 = "STUDY_REPORT_STATUS_2";
    public static final String STUDY_REPORT_STATUS_3 = "STUDY_REPORT_STATUS_3";
    public static final String STUDY_REPORT_STATUS_4 = "STUDY_REPORT_STATUS_4";
    public static final String STUDY_REPORT_STATUS_5 = "STUDY_REPORT_STATUS_5";
    public static final String STUDY_REPORT_STATUS_6 = "STUDY_REPORT_STATUS_6";
    public static final String STUDY_REPORT_STATUS_7 = "STUDY_REPORT_STATUS_7";
    public static final String STUDY_REPORT_STATUS_8 = "STUDY_REPORT_STATUS_8";
    public static final String STUDY_REPORT_STATUS_9 = "STUDY_REPORT_STATUS_9";
    public static final String STUDY_REPORT_STATUS_10 = "STUDY_REPORT_STATUS_10";
    public static final String STUDY_REPORT_STATUS_11 = "STUDY_REPORT_STATUS_11";
    public static final String STUDY_REPORT_STATUS_12 = "STUDY_REPORT_STATUS_12";
    public static final String STUDY_REPORT_STATUS_13 = "STUDY_REPORT_STATUS_13";
    public static final String STUDY_REPORT_STATUS_14 = "STUDY_REPORT_STATUS_14";
    public static final String STUDY_REPORT_STATUS_15 = "STUDY_REPORT_STATUS_15";
    public static final String STUDY_REPORT_STATUS_16 = "STUDY_REPORT_STATUS_16";
    public static final String STUDY_REPORT_STATUS_17 = "STUDY_REPORT_STATUS_17";

    /**
     * Nine ids in mixed case, 1 to 9; the value keeps exactly the capitalisation of the name, for
     * example "ValidationDbStudyLevelMonitor_4".
     */
    public static final String ValidationDbStudyLevelMonitor_1 = "ValidationDbStudyLevelMonitor_1";
    public static final String ValidationDbStudyLevelMonitor_2 = "ValidationDbStudyLevelMonitor_2";
    public static final String ValidationDbStudyLevelMonitor_3 = "ValidationDbStudyLevelMonitor_3";
    public static final String ValidationDbStudyLevelMonitor_4 = "ValidationDbStudyLevelMonitor_4";
    public static final String ValidationDbStudyLevelMonitor_5 = "ValidationDbStudyLevelMonitor_5";
    public static final String ValidationDbStudyLevelMonitor_6 = "ValidationDbStudyLevelMonitor_6";
    public static final String ValidationDbStudyLevelMonitor_7 = "ValidationDbStudyLevelMonitor_7";
    public static final String ValidationDbStudyLevelMonitor_8 = "ValidationDbStudyLevelMonitor_8";
    public static final String ValidationDbStudyLevelMonitor_9 = "ValidationDbStudyLevelMonitor_9";

    /**
     * Four ids, 1 to 4, under RISPFD_.
     */
    public static final String RISPFD_1 = "RISPFD_1";
    public static final String RISPFD_2 = "RISPFD_2";
    public static final String RISPFD_3 = "RISPFD_3";
    public static final String RISPFD_4 = "RISPFD_4";

    /**
     * RIS_PREFETCHING_1 and the RIS_PREFETCH_SERVLET_ ids below both start with "RIS_PREFETCH", so
     * that prefix alone cannot tell the two apart.
     */
    public static final String RIS_PREFETCHING_1 = "RIS_PREFETCHING_1";

    /**
     * Seven ids under PREFETCH_QUEUE_BUILDER_. contains("PREFETCH") would match this group and
     * also RIS_PREFETCHING_1, RIS_PREFETCH_SERVLET_ and DICOMPREFETCH_ values.
     */
    public static final String PREFETCH_QUEUE_BUILDER_1 = "PREFETCH_QUEUE_BUILDER_1";
    public static final String PREFETCH_QUEUE_BUILDER_2 = "PREFETCH_QUEUE_BUILDER_2";
    public static final String PREFETCH_QUEUE_BUILDER_3 = "PREFETCH_QUEUE_BUILDER_3";
    public static final String PREFETCH_QUEUE_BUILDER_4 = "PREFETCH_QUEUE_BUILDER_4";
    public static final String PREFETCH_QUEUE_BUILDER_5 = "PREFETCH_QUEUE_BUILDER_5";
    public static final String PREFETCH_QUEUE_BUILDER_6 = "PREFETCH_QUEUE_BUILDER_6";
    public static final String PREFETCH_QUEUE_BUILDER_7 = "PREFETCH_QUEUE_BUILDER_7";

    /**
     * Two ids under RIS_PREFETCH_SERVLET_.
     */
    public static final String RIS_PREFETCH_SERVLET_1 = "RIS_PREFETCH_SERVLET_1";
    public static final String RIS_PREFETCH_SERVLET_2 = "RIS_PREFETCH_SERVLET_2";

    /**
     * Five ids, 1 to 5, under OET_.
     */
    public static final String OET_1 = "OET_1";
    public static final String OET_2 = "OET_2";
    public static final String OET_3 = "OET_3";
    public static final String OET_4 = "OET_4";
    public static final String OET_5 = "OET_5";

    /**
     * Fifteen constants: numbering runs 1 to 7, jumps to 9, and continues to 16. Splitting an id
     * at its last underscore gives the group and the number. "HL7_GATEWAY_SERVER_16" yields
     * "HL7_GATEWAY_SERVER" and "16"; splitting at the first underscore would yield only "HL7".
     */
    public static final String HL7_GATEWAY_SERVER_1 = "HL7_GATEWAY_SERVER_1";
    public static final String HL7_GATEWAY_SERVER_2 = "HL7_GATEWAY_SERVER_2";
    public static final String HL7_GATEWAY_SERVER_3 = "HL7_GATEWAY_SERVER_3";
    public static final String HL7_GATEWAY_SERVER_4 = "HL7_GATEWAY_SERVER_4";
    public static final String HL7_GATEWAY_SERVER_5 = "HL7_GATEWAY_SERVER_5";
    public static final String HL7_GATEWAY_SERVER_6 = "HL7_GATEWAY_SERVER_6";
    public static final String HL7_GATEWAY_SERVER_7 = "HL7_GATEWAY_SERVER_7";
    public static final String HL7_GATEWAY_SERVER_9 = "HL7_GATEWAY_SERVER_9";
    public static final String HL7_GATEWAY_SERVER_10 = "HL7_GATEWAY_SERVER_10";
    public static final String HL7_GATEWAY_SERVER_11 = "HL7_GATEWAY_SERVER_11";
    public static final String HL7_GATEWAY_SERVER_12 = "HL7_GATEWAY_SERVER_12";
    public static final String HL7_GATEWAY_SERVER_13 = "HL7_GATEWAY_SERVER_13";
    public static final String HL7_GATEWAY_SERVER_14 = "HL7_GATEWAY_SERVER_14";
    public static final String HL7_GATEWAY_SERVER_15 = "HL7_GATEWAY_SERVER_15";
    public static final String HL7_GATEWAY_SERVER_16 = "HL7_GATEWAY_SERVER_16";

    /**
     * Two ids under HL7_GATEWAY_LIBRARY_. They share "HL7_GATEWAY_" with the server group above,
     * and "HL7_" with HL7_FILE_SENDER_ below.
     */
    public static final String HL7_GATEWAY_LIBRARY_1 = "HL7_GATEWAY_LIBRARY_1";
    public static final String HL7_GATEWAY_LIBRARY_2 = "HL7_GATEWAY_LIBRARY_2";

    /**
     * Six ids, 1 to 6, under HL7_FILE_SENDER_.
     */
    public static final String HL7_FILE_SENDER_1 = "HL7_FILE_SENDER_1";
    public static final String HL7_FILE_SENDER_2 = "HL7_FILE_SENDER_2";
    public static final String HL7_FILE_SENDER_3 = "HL7_FILE_SENDER_3";
    public static final String HL7_FILE_SENDER_4 = "HL7_FILE_SENDER_4";
    public static final String HL7_FILE_SENDER_5 = "HL7_FILE_SENDER_5";
    public static final String HL7_FILE_SENDER_6 = "HL7_FILE_SENDER_6";

    /**
     * Four ids, 1 to 4, under EIT_.
     */
    public static final String EIT_1 = "EIT_1";
    public static final String EIT_2 = "EIT_2";
    public static final String EIT_3 = "EIT_3";
    public static final String EIT_4 = "EIT_4";

    /**
     * Eight ids, 1 to 8, under XML_DATA_SERVLET_.
     */
    public static final String XML_DATA_SERVLET_1 = "XML_DATA_SERVLET_1";
    public static final String XML_DATA_SERVLET_2 = "XML_DATA_SERVLET_2";
    public static final String XML_DATA_SERVLET_3 = "XML_DATA_SERVLET_3";
    public static final String XML_DATA_SERVLET_4 = "XML_DATA_SERVLET_4";
    public static final String XML_DATA_SERVLET_5 = "XML_DATA_SERVLET_5";
    public static final String XML_DATA_SERVLET_6 = "XML_DATA_SERVLET_6";
    public static final String XML_DATA_SERVLET_7 = "XML_DATA_SERVLET_7";
    public static final String XML_DATA_SERVLET_8 = "XML_DATA_SERVLET_8";

    /**
     * Eight ids, 1 to 8, under SERIES_MOVER_.
     */
    public static final String SERIES_MOVER_1 = "SERIES_MOVER_1";
    public static final String SERIES_MOVER_2 = "SERIES_MOVER_2";
    public static final String SERIES_MOVER_3 = "SERIES_MOVER_3";
    public static final String SERIES_MOVER_4 = "SERIES_MOVER_4";
    public static final String SERIES_MOVER_5 = "SERIES_MOVER_5";
    public static final String SERIES_MOVER_6 = "SERIES_MOVER_6";
    public static final String SERIES_MOVER_7 = "SERIES_MOVER_7";
    public static final String SERIES_MOVER_8 = "SERIES_MOVER_8";

    /**
     * Sixteen ids, 1 to 16 without gaps, under SCEH_.
     */
    public static final String SCEH_1 = "SCEH_1";
    public static final String SCEH_2 = "SCEH_2";
    public static final String SCEH_3 = "SCEH_3";
    public static final String SCEH_4 = "SCEH_4";
    public static final String SCEH_5 = "SCEH_5";
    public static final String SCEH_6 = "SCEH_6";
    public static final String SCEH_7 = "SCEH_7";
    public static final String SCEH_8 = "SCEH_8";
    public static final String SCEH_9 = "SCEH_9";
    public static final String SCEH_10 = "SCEH_10";
    public static final String SCEH_11 = "SCEH_11";
    public static final String SCEH_12 = "SCEH_12";
    public static final String SCEH_13 = "SCEH_13";
    public static final String SCEH_14 = "SCEH_14";
    public static final String SCEH_15 = "SCEH_15";
    public static final String SCEH_16 = "SCEH_16";

    /**
     * Thirteen ids, 1 to 13, under PCEH_.
     */
    public static final String PCEH_1 = "PCEH_1";
    public static final String PCEH_2 = "PCEH_2";
    public static final String PCEH_3 = "PCEH_3";
    public static final String PCEH_4 = "PCEH_4";
    public static final String PCEH_5 = "PCEH_5";
    public static final String PCEH_6 = "PCEH_6";
    public static final String PCEH_7 = "PCEH_7";
    public static final String PCEH_8 = "PCEH_8";
    public static final String PCEH_9 = "PCEH_9";
    public static final String PCEH_10 = "PCEH_10";
    public static final String PCEH_11 = "PCEH_11";
    public static final String PCEH_12 = "PCEH_12";
    public static final String PCEH_13 = "PCEH_13";

    /**
     * Four ids, 1 to 4, under ORPHAN_STUDY_CREATOR_.
     */
    public static final String ORPHAN_STUDY_CREATOR_1 = "ORPHAN_STUDY_CREATOR_1";
    public static final String ORPHAN_STUDY_CREATOR_2 = "ORPHAN_STUDY_CREATOR_2";
    public static final String ORPHAN_STUDY_CREATOR_3 = "ORPHAN_STUDY_CREATOR_3";
    public static final String ORPHAN_STUDY_CREATOR_4 = "ORPHAN_STUDY_CREATOR_4";

    /**
     * Twenty ids, 1 to 20, under PACS_LIBRARY_.
     */
    public static final String PACS_LIBRARY_1 = "PACS_LIBRARY_1";
    public static final String PACS_LIBRARY_2 = "PACS_LIBRARY_2";
    public static final String PACS_LIBRARY_3 = "PACS_LIBRARY_3";
    public static final String PACS_LIBRARY_4 = "PACS_LIBRARY_4";
    public static final String PACS_LIBRARY_5 = "PACS_LIBRARY_5";
    public static final String PACS_LIBRARY_6 = "PACS_LIBRARY_6";
    public static final String PACS_LIBRARY_7 = "PACS_LIBRARY_7";
    public static final String PACS_LIBRARY_8 = "PACS_LIBRARY_8";
    public static final String PACS_LIBRARY_9 = "PACS_LIBRARY_9";
    public static final String PACS_LIBRARY_10 = "PACS_LIBRARY_10";
    public static final String PACS_LIBRARY_11 = "PACS_LIBRARY_11";
    public static final String PACS_LIBRARY_12 = "PACS_LIBRARY_12";
    public static final String PACS_LIBRARY_13 = "PACS_LIBRARY_13";
    public static final String PACS_LIBRARY_14 = "PACS_LIBRARY_14";
    public static final String PACS_LIBRARY_15 = "PACS_LIBRARY_15";
    public static final String PACS_LIBRARY_16 = "PACS_LIBRARY_16";
    public static final String PACS_LIBRARY_17 = "PACS_LIBRARY_17";
    public static final String PACS_LIBRARY_18 = "PACS_LIBRARY_18";
    public static final String PACS_LIBRARY_19 = "PACS_LIBRARY_19";
    public static final String PACS_LIBRARY_20 = "PACS_LIBRARY_20";

    /**
     * Seventeen ids, 1 to 17, under UPDATE_MASTER_DB_.
     */
    public static final String UPDATE_MASTER_DB_1 = "UPDATE_MASTER_DB_1";
    public static final String UPDATE_MASTER_DB_2 = "UPDATE_MASTER_DB_2";
    public static final String UPDATE_MASTER_DB_3 = "UPDATE_MASTER_DB_3";
    public static final String UPDATE_MASTER_DB_4 = "UPDATE_MASTER_DB_4";
    public static final String UPDATE_MASTER_DB_5 = "UPDATE_MASTER_DB_5";
    public static final String UPDATE_MASTER_DB_6 = "UPDATE_MASTER_DB_6";
    public static final String UPDATE_MASTER_DB_7 = "UPDATE_MASTER_DB_7";
    public static final String UPDATE_MASTER_DB_8 = "UPDATE_MASTER_DB_8";
    public static final String UPDATE_MASTER_DB_9 = "UPDATE_MASTER_DB_9";
    public static final String UPDATE_MASTER_DB_10 = "UPDATE_MASTER_DB_10";
    public static final String UPDATE_MASTER_DB_11 = "UPDATE_MASTER_DB_11";
    public static final String UPDATE_MASTER_DB_12 = "UPDATE_MASTER_DB_12";
    public static final String UPDATE_MASTER_DB_13 = "UPDATE_MASTER_DB_13";
    public static final String UPDATE_MASTER_DB_14 = "UPDATE_MASTER_DB_14";
    public static final String UPDATE_MASTER_DB_15 = "UPDATE_MASTER_DB_15";
    public static final String UPDATE_MASTER_DB_16 = "UPDATE_MASTER_DB_16";
    public static final String UPDATE_MASTER_DB_17 = "UPDATE_MASTER_DB_17";

    /**
     * Four ids under DICOM_WORKFLOW_, another group starting with "DICOM_".
     */
    public static final String DICOM_WORKFLOW_1 = "DICOM_WORKFLOW_1";
    public static final String DICOM_WORKFLOW_2 = "DICOM_WORKFLOW_2";
    public static final String DICOM_WORKFLOW_3 = "DICOM_WORKFLOW_3";
    public static final String DICOM_WORKFLOW_4 = "DICOM_WORKFLOW_4";

    /**
     * Eleven ids under DICOMPREFETCH_. With no underscore after DICOM, a check for "DICOM_" skips
     * this group, while a check for "DICOM" catches it together with the four DICOM_ groups.
     */
    public static final String DICOMPREFETCH_1 = "DICOMPREFETCH_1";
    public static final String DICOMPREFETCH_2 = "DICOMPREFETCH_2";
    public static final String DICOMPREFETCH_3 = "DICOMPREFETCH_3";
    public static final String DICOMPREFETCH_4 = "DICOMPREFETCH_4";
    public static final String DICOMPREFETCH_5 = "DICOMPREFETCH_5";
    public static final String DICOMPREFETCH_6 = "DICOMPREFETCH_6";
    public static final String DICOMPREFETCH_7 = "DICOMPREFETCH_7";
    public static final String DICOMPREFETCH_8 = "DICOMPREFETCH_8";
    public static final String DICOMPREFETCH_9 = "DICOMPREFETCH_9";
    public static final String DICOMPREFETCH_10 = "DICOMPREFETCH_10";
    public static final String DICOMPREFETCH_11 = "DICOMPREFETCH_11";

    /**
     * Nine ids under AUTOROUTE_. "DOAUTOROUTE_1" contains "AUTOROUTE_1", so contains or endsWith
     * on that text matches both; only equals or startsWith separates AUTOROUTE_1 from
     * DOAUTOROUTE_1.
     */
    public static final String AUTOROUTE_1 = "AUTOROUTE_1";
    public static final String AUTOROUTE_2 = "AUTOROUTE_2";
    public static final String AUTOROUTE_3 = "AUTOROUTE_3";
    public static final String AUTOROUTE_4 = "AUTOROUTE_4";
    public static final String AUTOROUTE_5 = "AUTOROUTE_5";
    public static final String AUTOROUTE_6 = "AUTOROUTE_6";
    public static final String AUTOROUTE_7 = "AUTOROUTE_7";
    public static final String AUTOROUTE_8 = "AUTOROUTE_8";
    public static final String AUTOROUTE_9 = "AUTOROUTE_9";

    /**
     * Nine ids, 1 to 9, under AUTOMOVE_.
     */
    public static final String AUTOMOVE_1 = "AUTOMOVE_1";
    public static final String AUTOMOVE_2 = "AUTOMOVE_2";
    public static final String AUTOMOVE_3 = "AUTOMOVE_3";
    public static final String AUTOMOVE_4 = "AUTOMOVE_4";
    public static final String AUTOMOVE_5 = "AUTOMOVE_5";
    public static final String AUTOMOVE_6 = "AUTOMOVE_6";
    public static final String AUTOMOVE_7 = "AUTOMOVE_7";
    public static final String AUTOMOVE_8 = "AUTOMOVE_8";
    public static final String AUTOMOVE_9 = "AUTOMOVE_9";

    /**
     * DOAUTOROUTE has one id; see AUTOROUTE_ above for the overlap in text.
     */
    public static final String DOAUTOROUTE_1 = "DOAUTOROUTE_1";

    /**
     * Six constants here: numbers 1 to 4, then 6, then 15. The sequence number is part of the name
     * only, so none of these values encodes a position or count.
     */
    public static final String STORAGE_COMMITMENT_HANDLER_1 = "STORAGE_COMMITMENT_HANDLER_1";
    public static final String STORAGE_COMMITMENT_HANDLER_2 = "STORAGE_COMMITMENT_HANDLER_2";
    public static final String STORAGE_COMMITMENT_HANDLER_3 = "STORAGE_COMMITMENT_HANDLER_3";
    public static final String STORAGE_COMMITMENT_HANDLER_4 = "STORAGE_COMMITMENT_HANDLER_4";
    public static final String STORAGE_COMMITMENT_HANDLER_6 = "STORAGE_COMMITMENT_HANDLER_6";
    public static final String STORAGE_COMMITMENT_HANDLER_15 = "STORAGE_COMMITMENT_HANDLER_15";

    /**
     * The digit inside TRANSFER2SSDB belongs to the group name. Splitting at the last underscore
     * still gives group "TRANSFER2SSDB" and number "1", while reading the first digit in the
     * string would give 2.
     */
    public static final String TRANSFER2SSDB_1 = "TRANSFER2SSDB_1";

    /**
     * Twenty-four ids, 1 to 24 without gaps, under DICOM_ARCHIVE_, the largest of the DICOM_
     * groups.
     */
    public static final String DICOM_ARCHIVE_1 = "DICOM_ARCHIVE_1";
    public static final String DICOM_ARCHIVE_2 = "DICOM_ARCHIVE_2";
    public static final String DICOM_ARCHIVE_3 = "DICOM_ARCHIVE_3";
    public static final String DICOM_ARCHIVE_4 = "DICOM_ARCHIVE_4";
    public static final String DICOM_ARCHIVE_5 = "DICOM_ARCHIVE_5";
    public static final String DICOM_ARCHIVE_6 = "DICOM_ARCHIVE_6";
    public static final String DICOM_ARCHIVE_7 = "DICOM_ARCHIVE_7";
    public static final String DICOM_ARCHIVE_8 = "DICOM_ARCHIVE_8";
    public static final String DICOM_ARCHIVE_9 = "DICOM_ARCHIVE_9";
    public static final String DICOM_ARCHIVE_10 = "DICOM_ARCHIVE_10";
    public static final String DICOM_ARCHIVE_11 = "DICOM_ARCHIVE_11";
    public static final String DICOM_ARCHIVE_12 = "DICOM_ARCHIVE_12";
    public static final String DICOM_ARCHIVE_13 = "DICOM_ARCHIVE_13";
    public static final String DICOM_ARCHIVE_14 = "DICOM_ARCHIVE_14";
    public static final String DICOM_ARCHIVE_15 = "DICOM_ARCHIVE_15";
    public static final String DICOM_ARCHIVE_16 = "DICOM_ARCHIVE_16";
    public static final String DICOM_ARCHIVE_17 = "DICOM_ARCHIVE_17";
    public static final String DICOM_ARCHIVE_18 = "DICOM_ARCHIVE_18";
    public static final String DICOM_ARCHIVE_19 = "DICOM_ARCHIVE_19";
    public static final String DICOM_ARCHIVE_20 = "DICOM_ARCHIVE_20";
    public static final String DICOM_ARCHIVE_21 = "DICOM_ARCHIVE_21";
    public static final String DICOM_ARCHIVE_22 = "DICOM_ARCHIVE_22";
    public static final String DICOM_ARCHIVE_23 = "DICOM_ARCHIVE_23";
    public static final String DICOM_ARCHIVE_24 = "DICOM_ARCHIVE_24";

    /**
     * Three ids, 1 to 3, under CTNFACILITIES_.
     */
    public static final String CTNFACILITIES_1 = "CTNFACILITIES_1";
    public static final String CTNFACILITIES_2 = "CTNFACILITIES_2";
    public static final String CTNFACILITIES_3 = "CTNFACILITIES_3";

    /**
     * Thirty-nine numbered ids, 1 to 39, under IMAGE_SERVER_, plus IMAGE_SERVER_TEST_1.
     * startsWith("IMAGE_SERVER_") matches all forty but none of the IMAGE_SERVICE_ values above,
     * which differ at "SERVER" against "SERVICE".
     */
    public static final String IMAGE_SERVER_1 = "IMAGE_SERVER_1";
    public static final String IMAGE_SERVER_2 = "IMAGE_SERVER_2";
    public static final String IMAGE_SERVER_3 = "IMAGE_SERVER_3";
    public static final String IMAGE_SERVER_4 = "IMAGE_SERVER_4";
    public static final String IMAGE_SERVER_5 = "IMAGE_SERVER_5";
    public static final String IMAGE_SERVER_6 = "IMAGE_SERVER_6";
    public static final String IMAGE_SERVER_7 = "IMAGE_SERVER_7";
    public static final String IMAGE_SERVER_8 = "IMAGE_SERVER_8";
    public static final String IMAGE_SERVER_9 = "IMAGE_SERVER_9";
    public static final String IMAGE_SERVER_10 = "IMAGE_SERVER_10";
    public static final String IMAGE_SERVER_11 = "IMAGE_SERVER_11";
    public static final String IMAGE_SERVER_12 = "IMAGE_SERVER_12";
    public static final String IMAGE_SERVER_13 = "IMAGE_SERVER_13";
    public static final String IMAGE_SERVER_14 = "IMAGE_SERVER_14";
    public static final String IMAGE_SERVER_15 = "IMAGE_SERVER_15";
    public static final String IMAGE_SERVER_16 = "IMAGE_SERVER_16";
    public static final String IMAGE_SERVER_17 = "IMAGE_SERVER_17";
    public static final String IMAGE_SERVER_18 = "IMAGE_SERVER_18";
    public static final String IMAGE_SERVER_19 = "IMAGE_SERVER_19";
    public static final String IMAGE_SERVER_20 = "IMAGE_SERVER_20";
    public static final String IMAGE_SERVER_21 = "IMAGE_SERVER_21";
    public static final String IMAGE_SERVER_22 = "IMAGE_SERVER_22";
    public static final String IMAGE_SERVER_23 = "IMAGE_SERVER_23";
    public static final String IMAGE_SERVER_24 = "IMAGE_SERVER_24";
    public static final String IMAGE_SERVER_25 = "IMAGE_SERVER_25";
    public static final String IMAGE_SERVER_26 = "IMAGE_SERVER_26";
    public static final String IMAGE_SERVER_27 = "IMAGE_SERVER_27";
    public static final String IMAGE_SERVER_28 = "IMAGE_SERVER_28";
    public static final String IMAGE_SERVER_29 = "IMAGE_SERVER_29";
    public static final String IMAGE_SERVER_30 = "IMAGE_SERVER_30";
    public static final String IMAGE_SERVER_31 = "IMAGE_SERVER_31";
    public static final String IMAGE_SERVER_32 = "IMAGE_SERVER_32";
    public static final String IMAGE_SERVER_33 = "IMAGE_SERVER_33";
    public static final String IMAGE_SERVER_34 = "IMAGE_SERVER_34";
    public static final String IMAGE_SERVER_35 = "IMAGE_SERVER_35";
    public static final String IMAGE_SERVER_36 = "IMAGE_SERVER_36";
    public static final String IMAGE_SERVER_37 = "IMAGE_SERVER_37";
    /**
     * IMAGE_SERVER_TEST_1 sits between 37 and 38. Order of fields in an interface does not affect
     * their values. Splitting at the last underscore gives group "IMAGE_SERVER_TEST", so it does
     * not fall into the numbered IMAGE_SERVER_ sequence.
     */
    public static final String IMAGE_SERVER_TEST_1 = "IMAGE_SERVER_TEST_1";
    public static final String IMAGE_SERVER_38 = "IMAGE_SERVER_38";
    public static final String IMAGE_SERVER_39 = "IMAGE_SERVER_39";

    /**
     * NOTIFIER_1 and the two NOTIFIER_TEST_ ids share the "NOTIFIER_" prefix. A last-underscore
     * split still separates them into groups "NOTIFIER" and "NOTIFIER_TEST".
     */
    public static final String NOTIFIER_1 = "NOTIFIER_1";
    public static final String NOTIFIER_TEST_1 = "NOTIFIER_TEST_1";
    public static final String NOTIFIER_TEST_2 = "NOTIFIER_TEST_2";

    /**
     * This group starts at 2 and runs to 8, seven ids in all. Both NOTIFY_TRANSFER_ and NOTIFIER_
     * begin with "NOTIF", so a prefix shorter than "NOTIFY" or "NOTIFIER" matches both.
     */
    public static final String NOTIFY_TRANSFER_2 = "NOTIFY_TRANSFER_2";
    public static final String NOTIFY_TRANSFER_3 = "NOTIFY_TRANSFER_3";
    public static final String NOTIFY_TRANSFER_4 = "NOTIFY_TRANSFER_4";
    public static final String NOTIFY_TRANSFER_5 = "NOTIFY_TRANSFER_5";
    public static final String NOTIFY_TRANSFER_6 = "NOTIFY_TRANSFER_6";
    public static final String NOTIFY_TRANSFER_7 = "NOTIFY_TRANSFER_7";
    public static final String NOTIFY_TRANSFER_8 = "NOTIFY_TRANSFER_8";

    /**
     * MIRROR_SRS has one id.
     */
    public static final String MIRROR_SRS_1 = "MIRROR_SRS_1";

    /**
     * Nine ids, 1 to 9, under REPLICATE_USERSDB_.
     */
    public static final String REPLICATE_USERSDB_1 = "REPLICATE_USERSDB_1";
    public static final String REPLICATE_USERSDB_2 = "REPLICATE_USERSDB_2";
    public static final String REPLICATE_USERSDB_3 = "REPLICATE_USERSDB_3";
    public static final String REPLICATE_USERSDB_4 = "REPLICATE_USERSDB_4";
    public static final String REPLICATE_USERSDB_5 = "REPLICATE_USERSDB_5";
    public static final String REPLICATE_USERSDB_6 = "REPLICATE_USERSDB_6";
    public static final String REPLICATE_USERSDB_7 = "REPLICATE_USERSDB_7";
    public static final String REPLICATE_USERSDB_8 = "REPLICATE_USERSDB_8";
    public static final String REPLICATE_USERSDB_9 = "REPLICATE_USERSDB_9";

    /**
     * DATABASE_UTILITIES has one id.
     */
    public static final String DATABASE_UTILITIES_1 = "DATABASE_UTILITIES_1";

    /**
     * Three ids, 1 to 3, under CPOOL_.
     */
    public static final String CPOOL_1 = "CPOOL_1";
    public static final String CPOOL_2 = "CPOOL_2";
    public static final String CPOOL_3 = "CPOOL_3";

    /**
     * The last group, with eight constants: numbering runs 1 to 5 and then jumps to 8 through 10.
     */
    public static final String AUDITING_1 = "AUDITING_1";
    public static final String AUDITING_2 = "AUDITING_2";
    public static final String AUDITING_3 = "AUDITING_3";
    public static final String AUDITING_4 = "AUDITING_4";
    public static final String AUDITING_5 = "AUDITING_5";
    public static final String AUDITING_8 = "AUDITING_8";
    public static final String AUDITING_9 = "AUDITING_9";
    public static final String AUDITING_10 = "AUDITING_10";
}
