/*
 * Gathers the string constants used for preferences: node paths, each beginning with a slash, key
 * names for window geometry, divider location, search mode, servlet URLs and DICOM source
 * settings, and the pipe-separated search field descriptions. It also holds the list of modality
 * codes and a preference version number. Implementing the interface, as
 * PatientSearchPreferenceProvider does, makes these names available without qualification.
 */
package SoldeRo.Preferences;

public interface PreferencesConstants {

    /**
     * Node path strings for preference locations; the old and current tool paths are kept as
     * separate constants.
     */
    public static final String OLD_SYROBEX_PATIENT_SEARCH_TOOL = "/Syrobex Medical Systems/Patient Search Tool";
    public static final String PATIENT_SEARCH_TOOL = "/Patient Search Tool";
    public static final String SYROBEX_CLINICAL_VIEWER = "/Syrobex Medical Systems/Clinical Viewer";
    public static final String USERS = "/Users";
    public static final String SITE_USER_DEFAULT = "/Site User Default";
    public static final String GUI = "/Gui";
    
    public static final String MAIN_WINDOW_X_KEY = "Main Window X";
    public static final String MAIN_WINDOW_Y_KEY = "Main Window Y";
    public static final String MAIN_WINDOW_WIDTH_KEY = "Main Window Width";
    public static final String MAIN_WINDOW_HEIGHT_KEY = "Main Window Height";
    public static final String MAIN_WINDOW_MAXIMIZED_KEY = "Main Window Maximized";
    
    public static final String RESULT_PANE_DIVIDER_LOCATION = "Divider Location";

    /**
     * The two values below are the possible values stored under this key.
     */
    public static final String SEARCH_MODE_KEY = "Search Mode";
    public static final String ADVANCED_SEARCH = "Advanced";
    public static final String BASIC_SEARCH = "Basic";

    public static final String SEARCH_SERVLET_URL_KEY = "Search Servlet URL";
    public static final String SERIES_MOVER_SERVLET_URL_KEY = "Series Mover Servlet URL";

    public static final String DICOM_SEARCHABLE_SOURCE_KEY = "DICOM Searchable Source";
    public static final String DICOM_SOURCE_AETITLE_KEY = "DICOM Source AE Title";
    public static final String DICOM_SOURCE_NAME_KEY = "DICOM Source Name";
    
    
    /*Search Fields*/
    public static final String PATIENT_ID = "Patient ID|B|StudyLevel.PatParent";
    /**
     * Each value has three parts separated by '|': a display label, a one-letter code and a
     * level-qualified field name, the same layout as the last three arguments of
     * SiteConfiguration's default search fields.
     */
    public static final String PATIENT_NAME = "Patient Name|B|StudyLevel.GroupName";
    public static final String REQUISITION_NUMBER = "Requisition Number|C|StudyLevel.AccNum";
    public static final String REFERRAL_PHYSICAN = "Referral Physican|B|StudyLevel.RefPhyNam";
    public static final String STUDY_DESCRIPTION = "Study Description|C|StudyLevel.StuDes";
    public static final String SERIES_DESCRIPTION = "Series Description|C|SeriesLevel.SerDes";
    
    public static final String AVAILABLE_MODALITIES = "Available Modalities";
    
    /**
     * Twelve modality codes in a fixed order.
     */
    public static final String[] ALL_MODALITIES = new String[] {"CR", "CT", "DM", "DX", "ES", "LP", "MR", "MG", "NM", "RF", "US", "XA"};
    
    /**
     * Paired by name with PREFERENCES_VERSION_KEY below.
     */
    public static final int PATIENT_SEARCH_NODE_PREFERENCE_VERSION = 3;
    public static final String PREFERENCES_VERSION_KEY = "Version";

}
