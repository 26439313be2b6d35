/*
 * Holds the string constants that name the entries of the series header, one constant per key,
 * with no methods or state. Each value is the constant's name in upper case with its underscores
 * dropped, so REQUESTED_PROCEDURE_ID reads "REQUESTEDPROCEDUREID"; the few values that break this
 * pattern are noted where they occur. Because the fields sit in an interface they are implicitly
 * public, static and final, and a class that implements the interface can use them without
 * qualification.
 */
package SolneRix;

/**
 * Keys to be used for writing and parsing the series header resource.
 */
public interface XmlSeriesHeaderKeys
{
    /**
     * Root key of the header; it and the five keys after it form the first group in the listing.
     */
    public static final String SERIES_HEADER = "SERIESHEADER";
    
    public static final String SYROBEX = "SYROBEX";
    public static final String HEADER_VERSION = "HEADERVERSION";
    public static final String COMPANY_NAME = "COMPANYNAME";
    public static final String PACS_VERSION = "PACSVERSION";
    public static final String APPLICATION_VERSION = "APPLICATIONVERSION";

    /**
     * DATE, TIME, DESCRIPTION and ID below are generic one-word values with no STUDY prefix, so
     * the key string alone does not say which group it belongs to.
     */
    public static final String STUDY = "STUDY";
    public static final String INSTANCE_UID = "INSTANCEUID";
    public static final String DATE = "DATE";
    public static final String TIME = "TIME";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String ID = "ID";
    public static final String REQUESTED_PROCEDURE_ID = "REQUESTEDPROCEDUREID";
    public static final String SCHEDULED_PROCEDURE_STEP_ID = "SCHEDULEDPROCEDURESTEPID";
    public static final String PERFORMED_PROCEDURE_STEP_ID = "PERFORMEDPROCEDURESTEPID";
    public static final String PERFORMED_PROCEDURE_STEP_DESCRIPTION = "PERFORMEDPROCEDURESTEPDESCRIPTION";
    public static final String REFERRING_PHYSICIANS_NAME = "REFERRINGPHYSICIANSNAME";
    public static final String PLACER_ORDER_NUMBER = "PLACERORDERNUMBER";
    public static final String NAMES_OF_PHYSICIANS_READING_STUDY = "NAMESOFPHYSICIANSREADINGSTUDY";

    /**
     * NUMBER, MODALITY and MANUFACTURER below likewise carry no series prefix in their values.
     */
    public static final String SERIES = "SERIES";

    public static final String NUMBER = "NUMBER";
    public static final String MODALITY = "MODALITY";
    public static final String MANUFACTURER = "MANUFACTURER";

    public static final String ACCESSION_NUMBER = "ACCESSIONNUMBER";
    public static final String INSTITUTION_NAME = "INSTITUTIONNAME";

    /**
     * These two keep the IMS prefix in their values, giving "IMSINSTITUTIONCODE" and
     * "IMSSOURCEAETITLE".
     */
    public static final String IMS_INSTITUTION_CODE = "IMSINSTITUTIONCODE";
    public static final String IMS_SOURCE_AE_TITLE = "IMSSOURCEAETITLE";

    public static final String BODY_PART_EXAMINED = "BODYPARTEXAMINED";
    public static final String PATIENT_POSITION = "PATIENTPOSITION";
    public static final String RADIOPHARMACEUTICAL = "RADIOPHARMACEUTICAL";
    public static final String OPERATORS_NAME = "OPERATORSNAME";
    public static final String PROTOCOL_NAME = "PROTOCOLNAME";
    public static final String SERIES_LATERALITY = "SERIESLATERALITY";

    public static final String POSITION_REFERENCE_INDICATOR = "POSITIONREFERENCEINDICATOR";

    public static final String ACQUISITION = "ACQUISITION";

    /**
     * NAME, BIRTHDATE, SEX and AGE below use bare words, so "NAME" is the same string whichever
     * group reads it.
     */
    public static final String PATIENT = "PATIENT";
    public static final String NAME = "NAME";
    public static final String BIRTHDATE = "BIRTHDATE";
    public static final String SEX = "SEX";
    public static final String AGE = "AGE";
    public static final String OTHER_PATIENT_IDS = "OTHERPATIENTIDS";
    public static final String PATIENTS_WEIGHT = "PATIENTSWEIGHT";
    /**
     * Breaks the naming pattern: the value is "ADDITIONALHISTORY", without the PATIENT word in the
     * constant name, so it cannot be derived from the name by dropping underscores.
     */
    public static final String ADDITIONAL_PATIENT_HISTORY = "ADDITIONALHISTORY";
    public static final String PATIENT_COMMENTS = "PATIENTCOMMENTS";

    /**
     * COMMONIMAGE and IMAGE are two separate keys; one is not a prefix-stripped form of the other.
     */
    public static final String COMMON_IMAGE = "COMMONIMAGE";

    public static final String PHOTOMETRIC_INTERPRETATION = "PHOTOMETRICINTERPRETATION";

    public static final String IMAGE = "IMAGE";

    public static final String SOP_CLASS_UID = "SOPCLASSUID";
    
    /**
     * The value keeps the digit from the name, "J2CFILENAME".
     */
    public static final String J2C_FILE_NAME = "J2CFILENAME";

    public static final String INSTANCE_NUMBER = "INSTANCENUMBER";
    public static final String ECHO_NUMBER = "ECHONUMBER";
    public static final String FRAME_NUMBER = "FRAMENUMBER";
    public static final String NUMBER_OF_FRAMES = "NUMBEROFFRAMES";
    
    public static final String PIXEL_MINIMUM = "PIXELMINIMUM";
    public static final String PIXEL_MAXIMUM = "PIXELMAXIMUM";

    public static final String PIXEL_VALUE_SHIFT = "PIXELVALUESHIFT";
    
    public static final String FRAME_OF_REFERENCE_UID = "FRAMEOFREFERENCEUID";
    
    //position vector
    public static final String POSITION = "POSITION";
    public static final String X = "X";
    public static final String Y = "Y";
    public static final String Z = "Z";

    //orientation vectors
    public static final String ORIENTATION = "ORIENTATION";
    public static final String ROW_VECTOR = "ROWVECTOR";
    public static final String COLUMN_VECTOR = "COLUMNVECTOR";

    /**
     * ROWS and COLUMNS differ from ROW and COLUMN by a single letter, and ROWVECTOR above differs
     * again, so each of these is its own key.
     */
    public static final String ROWS = "ROWS";
    public static final String COLUMNS = "COLUMNS";
    public static final String ROW = "ROW";
    public static final String COLUMN = "COLUMN";

    public static final String PIXEL_SPACING = "PIXELSPACING";
    
    public static final String PERCENTILES = "PERCENTILES";
    public static final String WINDOW_LEVEL = "WINDOWLEVEL";
    /**
     * Uses the spelling "CENTRE", while CENTER_OF_CIRCULAR_SHUTTER below uses "CENTER"; each must
     * be written exactly as its value reads.
     */
    public static final String CENTRE = "CENTRE";
    public static final String WIDTH = "WIDTH";
    public static final String RESCALE = "RESCALE";
    public static final String INTERCEPT = "INTERCEPT";
    public static final String SLOPE = "SLOPE";

    public static final String PATIENT_ORIENTATION = "PATIENTORIENTATION";
    
    public static final String ECHO_TIME = "ECHOTIME";
    public static final String INVERSION_TIME = "INVERSIONTIME";
    public static final String FLIP_ANGLE = "FLIPANGLE";
    public static final String SLICE_THICKNESS = "SLICETHICKNESS";
    public static final String SPACING_BETWEEN_SLICES = "SPACINGBETWEENSLICES";
    public static final String KVP = "KVP";
    public static final String XRAY_TUBE_CURRENT = "XRAYTUBECURRENT";
    public static final String EXPOSURE_TIME = "EXPOSURETIME";
    /**
     * EXPOSURE and EXPOSURE_TIME are distinct keys with values "EXPOSURE" and "EXPOSURETIME".
     */
    public static final String EXPOSURE = "EXPOSURE";
    public static final String GANTRY_DETECTOR_TILT = "GANTRYDETECTORTILT";
    public static final String ECHO_TRAIN_LENGTH = "ECHOTRAINLENGTH";
    public static final String ACTUAL_FRAME_DURATION = "ACTUALFRAMEDURATION";
    public static final String COUNTS_ACCUMULATED = "COUNTSACCUMULATED";
    public static final String COUNT_RATE = "COUNTRATE";
    public static final String DERIVATION_DESCRIPTION = "DERIVATIONDESCRIPTION";
    /**
     * The constant name runs MAGNETIC and FIELD together, yet the value still follows the pattern:
     * "MAGNETICFIELDSTRENGTH".
     */
    public static final String MAGNETICFIELD_STRENGTH = "MAGNETICFIELDSTRENGTH";
    public static final String DISTANCE_SOURCE_TO_DETECTOR = "DISTANCESOURCETODETECTOR";
    public static final String DISTANCE_SOURCE_TO_PATIENT = "DISTANCESOURCETOPATIENT";
    public static final String POSITIONER_PRIMARY_ANGLE = "POSITIONERPRIMARYANGLE";
    public static final String POSITIONER_SECONDARY_ANGLE = "POSITIONERSECONDARYANGLE";
    public static final String SHUTTER = "SHUTTER";
    /**
     * The shutter sub-keys drop the SHUTTER prefix from their values, so SHUTTER_SHAPE is "SHAPE"
     * and SHUTTER_LEFT_VERTICAL_EDGE is "LEFTVERTICALEDGE", while the circular and polygonal
     * shutter keys below keep all their words.
     */
    public static final String SHUTTER_SHAPE = "SHAPE";
    public static final String SHUTTER_LEFT_VERTICAL_EDGE = "LEFTVERTICALEDGE";
    public static final String SHUTTER_RIGHT_VERTICAL_EDGE = "RIGHTVERTICALEDGE";
    public static final String SHUTTER_UPPER_HORIZONTAL_EDGE = "UPPERHORIZONTALEDGE";
    public static final String SHUTTER_LOWER_HORIZONTAL_EDGE = "LOWERHORIZONTALEDGE";
    public static final String CENTER_OF_CIRCULAR_SHUTTER = "CENTEROFCIRCULARSHUTTER";
    public static final String RADIUS_OF_CIRCULAR_SHUTTER = "RADIUSOFCIRCULARSHUTTER";
    public static final String VERTICES_OF_POLYGONAL_SHUTTER = "VERTICESOFPOLYGONALSHUTTER";
    public static final String COORD = "COORD";
    public static final String PRESENTATION_VALUE = "PRESENTATIONVALUE";
    public static final String IMAGE_LATERALITY = "IMAGELATERALITY";
    public static final String VIEW_POSITION = "VIEWPOSITION";
    public static final String RECEIVE_COIL_NAME = "RECEIVECOILNAME";
    public static final String PIXEL_BANDWIDTH = "PIXELBANDWIDTH";
    public static final String RELATIVE_XRAY_EXPOSURE = "RELATIVEXRAYEXPOSURE";
    public static final String SENSITIVITY = "SENSITIVITY";
    public static final String SCAN_OPTIONS = "SCANOPTIONS";
    public static final String NUMBER_OF_AVERAGES = "NUMBEROFAVERAGES";
    public static final String PERCENT_SAMPLING = "PERCENTSAMPLING";
    public static final String PERCENT_PHASE_FIELD_OF_VIEW = "PERCENTPHASEFIELDOFVIEW";
    public static final String NUMBER_OF_TEMPORAL_POSITIONS = "NUMBEROFTEMPORALPOSITIONS";
    public static final String TEMPORAL_POSITION_IDENTIFIER = "TEMPORALPOSITIONIDENTIFIER";
    public static final String ACQUISITION_MATRIX = "ACQUISITIONMATRIX";
    public static final String FREQUENCY_ROWS = "FREQUENCYROWS";
    public static final String FREQUENCY_COLUMNS = "FREQUENCYCOLUMNS";
    public static final String PHASE_ROWS = "PHASEROWS";
    public static final String PHASE_COLUMNS = "PHASECOLUMNS";
    public static final String RECONSTRUCTION_DIAMETER = "RECONSTRUCTIONDIAMETER";
    public static final String SLICE_LOCATION = "SLICELOCATION";
    public static final String CONTRAST_BOLUS_AGENT = "CONTRASTBOLUSAGENT";
    public static final String IMAGE_COMMENTS = "IMAGECOMMENTS";
    public static final String REPETITION_TIME = "REPETITIONTIME";
    public static final String PIXEL_ASPECT_RATIO = "PIXELASPECTRATIO";

    /**
     * VERTICAL and HORIZONTAL are bare direction words with no prefix in their values.
     */
    public static final String VERTICAL = "VERTICAL";
    public static final String HORIZONTAL = "HORIZONTAL";

    public static final String PARAM = "PARAM";

    /**
     * MATERIAL is its own value, separate from "ANODETARGETMATERIAL" and the plural
     * "FILTERMATERIALS" below.
     */
    public static final String MATERIAL = "MATERIAL";
    public static final String ANODE_TARGET_MATERIAL = "ANODETARGETMATERIAL";
    public static final String BODY_PART_THICKNESS = "BODYPARTTHICKNESS";
    public static final String COMPRESSION_FORCE = "COMPRESSIONFORCE";
    public static final String FILTER_MATERIALS = "FILTERMATERIALS";
    public static final String SEQUENCE_NAME = "SEQUENCENAME";
    public static final String LOSSY_IMAGE_COMPRESSION = "LOSSYIMAGECOMPRESSION";
    public static final String RECOMMENDED_DISPLAY_FRAME_RATE = "RECOMMENDEDDISPLAYFRAMERATE";
    public static final String CINE_RATE = "CINERATE";
    public static final String PLATE_ID = "PLATEID";
    public static final String FRAME_TIME = "FRAMETIME";

    /**
     * Last key; a new one should follow the upper-case, underscore-free value pattern and should
     * not reuse a value already listed, or two constants would name the same key.
     */
    public static final String REQUESTING_SERVICE = "REQUESTINGSERVICE";
}
