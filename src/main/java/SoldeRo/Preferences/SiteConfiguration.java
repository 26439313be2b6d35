/*
 * Reads a site ControlFile once, in the constructor, and caches what the search tool needs: the
 * available modalities, search fields and display columns, servlet paths, the searchable source
 * type and name, the patient ID delimiter and the patient name treatment. The getters only return
 * these cached values or delegate to the cached ModalityConfiguration and SearchConfiguration.
 * Missing or empty entries fall back to defaults and log a warning, so construction does not fail
 * on an incomplete file. The servlet paths are the exception: their default is null.
 */
package SoldeRo.Preferences;

import GuiUtilities.Util.LabelValuePair;

import SoldeRo.Gui.GlobalState;
import SoldeRo.Search.DisplayFieldParameters;
import SoldeRo.Search.ModalityConfiguration;
import SoldeRo.Search.SearchConfiguration;
import SoldeRo.Search.SearchField;

import LandeNor.ControlFile;
import LandeNor.ControlFileException;

import StringUtilities.StringCheck;

import com.syrobex.patientsearch.lib.PatientNameTreatment;
import com.syrobex.table.lib.TableColumnProperties;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SiteConfiguration {

    /**
     * Public so other code can name the section searched for search field and display field keys.
     */
    public static final String SEARCH_FORM_ENGLISH_SECTION = "SEARCH_FORM_ENGLISH";

    public static final String MODALITY_QUERY_SECTION = "MODALITY_QUERY";
    private static final String PATIENT_SEARCH_SECTION = "PATIENT_SEARCH";

    private static final String PATIENT_SEARCHABLE_SOURCE_SECTION = "PATIENT_SEARCHABLE_SOURCE";
    private static final String SEARCH_SERVLET = "SEARCH_SERVLET";
    private static final String SERIES_MOVER_SERVLET = "SERIES_MOVER_SERVLET";

    /**
     * Boolean key in the PATIENT_SEARCH section; missing or invalid values mean false.
     */
    private static final String BACKSLASH_PATIENT_ID_DELIMITER = "backslashPatientIdDelimiter";
    
    private static final String PATIENT_NAME_TREATMENT = "patientNameTreatment";

    private static final String SEARCHABLE_SOURCE_TYPE = "SEARCHABLE_SOURCE_TYPE";
    private static final String DICOM_SOURCE_NAME = "DICOM_SOURCE_NAME";
    
    /**
     * Display field keys; the default column tables below use them as their field names.
     */
    public static final String PATIENT_NAME_STUDY_DISPLAY_FIELD_KEY = "PName";
    public static final String PATIENT_ID_STUDY_DISPLAY_FIELD_KEY = "PatID";
    public static final String ACCESSION_NB_STUDY_DISPLAY_FIELD_KEY = "AccNum";
    public static final String DATE_STUDY_DISPLAY_FIELD_KEY = "StuDate";
    public static final String MODALITIES_STUDY_DISPLAY_FIELD_KEY = "Mod";
    public static final String SERIES_NUM_STUDY_DISPLAY_FIELD_KEY = "Ser%";
    public static final String DESCRIPTION_STUDY_DISPLAY_FIELD_KEY = "StuDes";
    
    public static final String DATE_SERIES_DISPLAY_FIELD_KEY = "SerDate";
    public static final String SERIES_NUM_SERIES_DISPLAY_FIELD_KEY = "SerNum";
    public static final String IMAGE_SERIES_DISPLAY_FIELD_KEY = "Image%";
    public static final String DESCRIPTION_SERIES_DISPLAY_FIELD_KEY = "SerDes";
    
    /**
     * Pixels per "character" of configured column width for the study and series tables
     */
    private static final int COLUMN_PIXELS_PER_CHAR = 12;

    /**
     * Six defaults, one for each search field index from 0 to 5; handleSearchFieldNotFound returns
     * entry index when the configured key is missing.
     */
    private static final SearchField[] DEFAULT_SEARCH_FIELDS = 
        new SearchField[] { 
            new SearchField("patientId", "Patient ID", "B", "StudyLevel.PatParent"),
            new SearchField("patientName", "Patient Name", "B", "StudyLevel.GroupName"),
            new SearchField("accessionNumber", "Requisition Number", "C", "StudyLevel.AccNum"),
            new SearchField("referringPhysician", "Referring Physican", "B", "StudyLevel.RefPhyNam"),
            new SearchField("studyDescription", "Study Description", "C", "StudyLevel.StuDes"),
            new SearchField("seriesDescription", "Series Description", "C", "SeriesLevel.SerDes")
        };
    
    /**
     * Used when no study display field keys are configured; in each entry the number is the column
     * width and the last value is the display field key.
     */
    private static final TableColumnProperties[] DEFAULT_STUDY_COLUMNS = new TableColumnProperties[]{ 
        new TableColumnProperties("Patient Name",20, PATIENT_NAME_STUDY_DISPLAY_FIELD_KEY),
        new TableColumnProperties("Patient ID",14, PATIENT_ID_STUDY_DISPLAY_FIELD_KEY),
        new TableColumnProperties("Acc. No.",12, ACCESSION_NB_STUDY_DISPLAY_FIELD_KEY),
        new TableColumnProperties("Study Date",18, DATE_STUDY_DISPLAY_FIELD_KEY),
        new TableColumnProperties("Mod",5, MODALITIES_STUDY_DISPLAY_FIELD_KEY),
        new TableColumnProperties("Series",7, SERIES_NUM_STUDY_DISPLAY_FIELD_KEY),
        new TableColumnProperties("Study Description",30, DESCRIPTION_STUDY_DISPLAY_FIELD_KEY)
    };

    /**
     * The series table reuses the study keys for patient name, patient ID and modality, and adds
     * series-specific keys for the other columns.
     */
    private static final TableColumnProperties[] DEFAULT_SERIES_COLUMNS = new TableColumnProperties[]{ 
        new TableColumnProperties("Patient Name",20, PATIENT_NAME_STUDY_DISPLAY_FIELD_KEY),
        new TableColumnProperties("Patient ID",14, PATIENT_ID_STUDY_DISPLAY_FIELD_KEY),
        new TableColumnProperties("Series Date",18, DATE_SERIES_DISPLAY_FIELD_KEY),
        new TableColumnProperties("Mod",5, MODALITIES_STUDY_DISPLAY_FIELD_KEY),
        new TableColumnProperties("Series #",8, SERIES_NUM_SERIES_DISPLAY_FIELD_KEY),
        new TableColumnProperties("Images",8, IMAGE_SERIES_DISPLAY_FIELD_KEY),
        new TableColumnProperties("Series Description",30, DESCRIPTION_SERIES_DISPLAY_FIELD_KEY)
    };
    
    /**
     * Compared with equals, so only this exact case-sensitive value turns DICOM search on.
     */
    private static final String DICOM_SEARCHABLE_SOURCE_TYPE = "DICOM";

    public static final int MAX_SEARCH_FIELDS = 6;

    private ControlFile mControlFile;
    private ModalityConfiguration mModalityConfiguration;
    private SearchConfiguration mSearchConfiguration;
    
    private String mDicomSourceName;
    private boolean mDicomSearchAvailable;
    private String mSearchServletPath;
    private String mSeriesMoverServletPath;
    private String mPacsSearchPatientIdDelimiter;
    private PatientNameTreatment mPatientNameTreatment;

    /**
     * Every value is read here, so controlFile must be non-null; later changes to the file are not
     * picked up by the cached fields.
     */
    public SiteConfiguration(ControlFile controlFile) {
        mControlFile = controlFile;
        updateAvailableModalities();
        initSearchConfiguration();
        updateServletPaths();
        updateSearchSource();
        initBackslashPatientIdDelimiter();
        initPatientNameTreatment();
    }

    public List getAvailableModalities() {
        return mModalityConfiguration.getAvailableModalityLabels();
    }

    public List getAvailableModalityLabelValues() {
        return mModalityConfiguration.getAvailableModalityLabelAndValues();
    }

    public SearchField getSearchField(int index) {
        return mSearchConfiguration.getSearchField(index);
    }

    public String getDicomSourceName() {
        return mDicomSourceName;
    }

    public boolean isDicomSearchAvailable() {
        return mDicomSearchAvailable;
    }

    public String getSearchServletPath() {
        return mSearchServletPath;
    }

    public String getSeriesMoverServletPath() {
        return mSeriesMoverServletPath;
    }
    
    public Map getStudyDisplayFieldMap() {
        return mSearchConfiguration.getStudyDisplayFieldMap();
    }
    
    public Map getSeriesDisplayFieldMap() {
        return mSearchConfiguration.getSeriesDisplayFieldMap();
    }
    
    public String getPacsSearchPatientIdDelimiter() {
        return mPacsSearchPatientIdDelimiter;
    }
    
    public PatientNameTreatment getPatientNameTreatment() {
        return mPatientNameTreatment;
    }

    private void updateAvailableModalities() {
        // A missing section yields null, and a ModalityConfiguration with its own defaults is used
        // instead.
        Map modalityMap = mControlFile.GetSectionOrdered(MODALITY_QUERY_SECTION);
        if (modalityMap == null) {
            mModalityConfiguration = new ModalityConfiguration();
            GlobalState.trace(MODALITY_QUERY_SECTION + " section not found. Setting default modalities.");
        } else {
            mModalityConfiguration = new ModalityConfiguration(modalityMap);
            GlobalState.trace("Found " + modalityMap.size() + " site default keys in section " + MODALITY_QUERY_SECTION + ":");
            // Traces each label the configuration kept, which can differ from the raw key count
            // logged above.
            for(Iterator it = mModalityConfiguration.getAvailableModalityLabelAndValues().iterator(); it.hasNext(); ) {
                LabelValuePair nextPair = (LabelValuePair) it.next();
                GlobalState.trace("Found key " + nextPair.getLabel());            
            }
        }
    }

    private void initSearchConfiguration() {
        try {
            Map searchFieldsMap = mControlFile.GetSectionOrdered(SEARCH_FORM_ENGLISH_SECTION);
            // The anonymous subclass supplies defaults through three hooks: missing search fields,
            // missing display fields and per-column adjustment.
            mSearchConfiguration = new SearchConfiguration("en", searchFieldsMap) {
                protected SearchField handleSearchFieldNotFound(int index) throws ControlFileException {
                    String key = SearchField.getConfigKey(index);
                    // For example, a missing key at index 2 returns the Requisition Number
                    // default, while index 6 has no default and returns null, which the warning
                    // says is ignored.
                    if (index < DEFAULT_SEARCH_FIELDS.length) {
                        GlobalState.warning("Did not find search field key '" + key + "' in section '" + SEARCH_FORM_ENGLISH_SECTION
                                + "'. Using default value.");
                        return DEFAULT_SEARCH_FIELDS[index];
                    } else {
                        GlobalState.warning("Did not find search field key '" + key + "' in section '"
                                + SEARCH_FORM_ENGLISH_SECTION + "'. We don't have a default value, so we will just "
                                + "ignore this field.");
                        return null;
                    }
                }

                protected List handleDisplayFieldsNotFound(boolean forStudies) throws ControlFileException {
                    String prefix = DisplayFieldParameters.getConfigKeyPrefix(forStudies);
                    GlobalState.warning("Did not find any display field keys (starting with " + prefix + ") in section '" + SEARCH_FORM_ENGLISH_SECTION + "'. Using default values.");
                    // Arrays.asList gives a fixed-size list backed by the shared static array.
                    return Arrays.asList(forStudies ? DEFAULT_STUDY_COLUMNS : DEFAULT_SERIES_COLUMNS);
                }

                protected TableColumnProperties customizeColumn(TableColumnProperties column) {
                    // Converts a width in characters to pixels: a configured width of 20 becomes
                    // 20 * 12 = 240. A new object is returned and the original column is left as
                    // it is.
                    return new TableColumnProperties(column.getKey(), column.getColumnWidth() * COLUMN_PIXELS_PER_CHAR, column.getFieldName());
                }
            };

        } catch (ControlFileException cfe) {
            // Turns the checked exception into an unchecked one, so the constructor declares no
            // checked exceptions.
            throw new IllegalStateException(
                "SearchFields initialization should never have thrown a ControlFileException since we catch missing fields and use default values!");
        }
    }


    private String getConfigKey(String section, String key, String defaultValue) {
        String value = mControlFile.GetStringValue(section, key);
        // An empty value is replaced by defaultValue after a warning; defaultValue may itself be
        // null, as for the servlet paths.
        if (StringCheck.isStringEmpty(value)) {
            GlobalState.warning("No value found for key " + key + " in [" + section + "] "
                    + "(using default value: " + defaultValue + ")");
            value = defaultValue;
        }
        return value;
    }
    
    private boolean getConfigKey(String section, String key, boolean defaultValue) {
        try {
            return mControlFile.GetBooleanValue(section, key);
        } catch (NumberFormatException nfe) {
            GlobalState.warning("Missing or invalid boolean value found for key " + key + " in [" + section + "] "
                    + "(using default value: " + defaultValue + ")");
            return defaultValue;
        }
    }

    private void updateServletPaths() {
        // With a null default, a missing servlet path leaves the field null after the warning.
        mSearchServletPath = getConfigKey(PATIENT_SEARCH_SECTION, SEARCH_SERVLET, null);
        mSeriesMoverServletPath = getConfigKey(PATIENT_SEARCH_SECTION, SERIES_MOVER_SERVLET, null);
    }

    private void updateSearchSource() {
        // A missing type becomes null, so DICOM search is unavailable; "DICOM" enables it, while
        // "dicom" does not.
        String searchSourceTyp = getConfigKey(PATIENT_SEARCHABLE_SOURCE_SECTION, SEARCHABLE_SOURCE_TYPE, null);
        mDicomSearchAvailable = DICOM_SEARCHABLE_SOURCE_TYPE.equals(searchSourceTyp);
        // Read even when DICOM search is unavailable, defaulting to "External PACS".
        mDicomSourceName = getConfigKey(PATIENT_SEARCHABLE_SOURCE_SECTION, DICOM_SOURCE_NAME, "External PACS");

    }
    
    private void initBackslashPatientIdDelimiter() {
        boolean useBackslashPatientIdDelimiter = getConfigKey(PATIENT_SEARCH_SECTION, BACKSLASH_PATIENT_ID_DELIMITER, false);
        // The actual delimiter string comes from SearchConfiguration; this class only supplies the
        // boolean.
        mPacsSearchPatientIdDelimiter = SearchConfiguration.getPatientIdDelimiter(useBackslashPatientIdDelimiter);
        GlobalState.trace("Using '" + mPacsSearchPatientIdDelimiter + "' as a patient ID delimiter in PACS searches.");
    }

    private void initPatientNameTreatment() {
        PatientNameTreatment defaultValue = PatientNameTreatment.DICOM_COMMA;
        // A missing key logs getConfigKey's warning first; if getInstance then yields null, a
        // second warning is logged and DICOM_COMMA is used.
        mPatientNameTreatment = PatientNameTreatment.getInstance(getConfigKey(PATIENT_SEARCH_SECTION, PATIENT_NAME_TREATMENT, null));
        if (mPatientNameTreatment == null) {
            GlobalState.warning("Did not find key " + PATIENT_NAME_TREATMENT + " in [" + PATIENT_SEARCH_SECTION + "], or the value is invalid.  Will use default.");
            mPatientNameTreatment = defaultValue;
        }
        GlobalState.trace("Using patient name treatment: " + mPatientNameTreatment.getName());
    }


    /**
     * Returns the same instance given to the constructor; the cached values are not refreshed from
     * it afterwards.
     */
    public ControlFile getControlFile() {
        return mControlFile;
    }

}
