package MelvaVo;

import DrariNix.Export.ExportConfiguration;
import DrariNix.Export.ExportConfiguration.HeaderFieldType;
import DrariNix.Export.ExportConfiguration.InvalidHeaderFieldTypeException;

import LandeNor.ControlFile;
import LandeNor.ControlFileException;

import StringUtilities.StringCheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads report export configuration parameters.
 */
public final class ReportExportConfigReader {

    /**
     * The margin keys are read as floats; their units are whatever ExportConfiguration expects.
     */
    private static final String LEFT_MARGIN_KEY = "leftMargin",
                                RIGHT_MARGIN_KEY = "rightMargin",
                                TOP_MARGIN_KEY = "topMargin",
                                BOTTOM_MARGIN_KEY = "bottomMargin",
                                FOOTER_MARGIN_KEY = "footerMargin";

    private static final String INCLUDE_LOGO_KEY = "includeLogo",
                                INCLUDE_HEADER_KEY = "includeHeader",
                                REPEAT_HEADER_KEY = "repeatHeader",
                                REPORT_TITLE_KEY = "reportTitle",
                                INCLUDE_HEADER_SEPARATOR_KEY = "includeHeaderSeparator";

    private static final String PROMINENT_FIELD_KEY = "prominentField",
                                  COLUMN_1_LABEL_LIST_KEY = "column1LabelList",
                                  COLUMN_2_LABEL_LIST_KEY = "column2LabelList",
                                  COLUMN_1_FIELD_LIST_KEY = "column1FieldList",
                                  COLUMN_2_FIELD_LIST_KEY = "column2FieldList";

    /**
     * Stateless apart from these constants, so one shared instance serves all callers.
     */
    private static final ReportExportConfigReader INSTANCE = new ReportExportConfigReader();
    private static final String SECTION_NAME = "ReportViewerExport";

    private ReportExportConfigReader() {
    }

    /**
     * Gets the singleton instance of this class.
     * @return ReportExportConfigReader
     */
    public static ReportExportConfigReader getInstance() {
        return INSTANCE;
    }

    /**
     * Reads and returns report export configuration parameters.
     * @return ExportConfiguration
     */
    public final ExportConfiguration readConfiguration(final ControlFile cf) {
        final ExportConfiguration config = new ExportConfiguration();
        // A missing control file returns the defaults built into ExportConfiguration, not the
        // defaults passed below.
        if (cf == null) {
            return config;
        }

        try {
            // If the section is missing, every setting below is skipped and the defaults from
            // ExportConfiguration remain.
            cf.requireSection(SECTION_NAME);
            config.setLeftMargin(readFloat(cf, LEFT_MARGIN_KEY, 0.5f));
            config.setRightMargin(readFloat(cf, RIGHT_MARGIN_KEY, 0.25f));
            config.setTopMargin(readFloat(cf, TOP_MARGIN_KEY, 0.5f));
            config.setBottomMargin(readFloat(cf, BOTTOM_MARGIN_KEY, 0.5f));
            config.setFooterMargin(readFloat(cf, FOOTER_MARGIN_KEY, 0.25f));

            config.setIncludeLogo(readBoolean(cf, INCLUDE_LOGO_KEY, true));
            config.setIncludeHeader(readBoolean(cf, INCLUDE_HEADER_KEY, true));
            config.setIncludeLineSeparator(readBoolean(cf, INCLUDE_HEADER_SEPARATOR_KEY, false));
            config.setRepeatHeader(readBoolean(cf, REPEAT_HEADER_KEY, true));
            config.setReportTitle(readString(cf, REPORT_TITLE_KEY, ""));

            // Fields are parsed before labels because each label is matched to a field by its
            // position.
            final List column1Fields = parseColumn1Fields(
                                           cf.GetStringValue(SECTION_NAME, COLUMN_1_FIELD_LIST_KEY));
            config.setHeaderFields(column1Fields, ExportConfiguration.HeaderColumnType.FIRST_COLUMN);
            final List column2Fields = parseColumn2Fields(
                                           cf.GetStringValue(SECTION_NAME, COLUMN_2_FIELD_LIST_KEY));
            config.setHeaderFields(column2Fields, ExportConfiguration.HeaderColumnType.SECOND_COLUMN);

            final String labelsOne = readString(cf, COLUMN_1_LABEL_LIST_KEY, "");
            // Both columns call setHeaderFieldLabels; whether the second call adds to or replaces
            // the first depends on ExportConfiguration.
            config.setHeaderFieldLabels(buildLabelMap(labelsOne, column1Fields));

            final String labelsTwo = readString(cf, COLUMN_2_LABEL_LIST_KEY, "");
            config.setHeaderFieldLabels(buildLabelMap(labelsTwo, column2Fields));

            // A null default means a blank or missing value leaves the configuration's own
            // prominent field in place.
            final String prominentFieldValue = readString(cf, PROMINENT_FIELD_KEY, null);
            if (prominentFieldValue != null) {
                HeaderFieldType prominentField = parseFieldType(prominentFieldValue);
                // Only a value that is present but unrecognised falls back to the default field.
                if (prominentField == null) {
                    DebugLog.warn("Using default prominent field since [" + prominentFieldValue
                                  + "] does not exist.");
                    prominentField = ExportConfiguration.DEFAULT_PROMINENT_FIELD;
                }
                config.setProminentHeaderField(prominentField);
            }
        } catch (final ControlFileException cfe) {
            DebugLog.warn("Unable to find section ["
                          + SECTION_NAME
                          + "]. Using default values for exported reports.");
            DebugLog.debug("Error details: " + cfe.toString());
        }
        return config;
    }

    /**
     * Parses a pipe delimited string of labels and returns a Map of {@link HeaderFieldType}
     * and label String values.
     * @param labels the pipe delimited labels to parse
     * @param fields the HeaderFieldTypes
     * @return Map
     */
    private static Map buildLabelMap(final String labels, final List fields) {
        final Map returnMap = new HashMap();
        // Labels pair with fields by index. For example, "A||C" with three fields labels the first
        // and third fields; extra labels are ignored.
        final String[] labelArray = labels.split("\\|");
        for (int i = 0; i < labelArray.length; i++) {
            final String label = labelArray[i].trim();
            // A blank label leaves that field without an entry, so it keeps its default label.
            if (!label.equals("") && i < fields.size()) {
                returnMap.put(fields.get(i), label);
            }
        }
        return returnMap;
    }

    /**
     * According to the provision in the RPE Control File, column 1 fields will be shown.
     * Get the column 1 fields into a list for later use.
     * @param column1Fields the column 1 fields
     * @return List
     */
    private List parseColumn1Fields(final String column1Fields) {
        if (column1Fields == null) {
            DebugLog.warn("[" + COLUMN_1_FIELD_LIST_KEY
                          + "] not defined in [" + SECTION_NAME + "] section."
                          + "Using using default fields for column 1.");
            // Only a missing key falls back to the default fields; an empty value gives an empty
            // list.
            return Arrays.asList(ExportConfiguration.DEFAULT_COLUMN_1_FIELDS);
        } else {
            return parseFieldList(column1Fields);
        }
    }

    /**
     * According to the provision in the RPE Control File, column 2 fields will be shown.
     * Get the column 2 fields into a list for later use.
     * @param column2Fields the column 2 fields
     * @return List
     */
    private List parseColumn2Fields(final String column2Fields) {
        if (column2Fields == null) {
            DebugLog.warn("[" + COLUMN_2_FIELD_LIST_KEY
                          + "] not defined in [" + SECTION_NAME + "] section."
                          + "Using using default fields for column 2");
            // Same rule as for column 1: only a missing key falls back to the defaults.
            return Arrays.asList(ExportConfiguration.DEFAULT_COLUMN_2_FIELDS);
        } else {
            return parseFieldList(column2Fields);
        }
    }
    /**
     * Process the pipe symbol seperated fields and put into a list.
     * @param columnList column1FieldList or column2FieldList string seperated with pipe
     * @return each field put into a list
     */
    private static List parseFieldList(final String columnList) {
        final List returnList = new ArrayList();
        final String[] fieldArray = columnList.split("\\|");
        // if the CF entry was empty string then split will give us an array of size 1
        // containing an empty string
        if (fieldArray.length == 1 && fieldArray[0].length() == 0) {
            // The shared empty list is immutable, so callers must not add to it.
            return Collections.EMPTY_LIST;
        } else {
            for (int i = 0; i < fieldArray.length; i++) {
                // Unknown names are dropped, which shifts the positions used by buildLabelMap. For
                // example, in "X|bad|Y", Y becomes index 1.
                final HeaderFieldType field = parseFieldType(fieldArray[i].trim());
                if (field != null) {
                    returnList.add(field);
                }
            }
        }
        return returnList;

    }
    /**
     * Read a string header field value as a {@link HeaderFieldType}.
     * @param type the string to parse as a header field
     * @return HeaderFieldType
     */
    private static HeaderFieldType parseFieldType(final String type) {
        // Callers may pass a null value from the control file.
        if (type == null) {
            return null;
        }
        try {
            return HeaderFieldType.getInstance(type);
        } catch (InvalidHeaderFieldTypeException ihfte) {
            DebugLog.warn("Error parsing report export configuration: ignoring ["
                          + type + "] header field");
            return null;
        }
    }

    /**
     * Reads the float value of an RPE Control File section/key combination.  If an
     * error occurs while parsing the value, the specified default value is returned.
     * @param cf the control file being read
     * @param key the key which holds the float value
     * @param defaultValue the default value to return if an error occurs reading the value.
     * @return float
     */
    private static float readFloat(final ControlFile cf, final String key, final float defaultValue) {
        float value;
        try {
            // The double is narrowed to float, so very precise values lose precision.
            value = (float) cf.requireDouble(SECTION_NAME, key);
        } catch (final ControlFileException cfe) {
            DebugLog.warn("Missing or invalid float value found for key " + key + " in ["
                          + SECTION_NAME + "]"
                          + " (using default value: " + defaultValue + ")");
            value = defaultValue;
        }
        return value;
    }

    /**
     * Reads the boolean value of an RPE Control File section/key combination.  If an
     * error occurs while parsing the value, the specified default value is returned.
     * @param cf the control file being read
     * @param key the key which holds the boolean value
     * @param defaultValue the default value to return if an error occurs reading the value.
     * @return boolean
     */
    private static boolean readBoolean(final ControlFile cf, final String key, final boolean defaultValue) {
        boolean value;
        try {
            value = cf.requireBoolean(SECTION_NAME, key);
        } catch (final ControlFileException cfe) {
            DebugLog.warn("Missing or invalid boolean value found for key " + key + " in ["
                          + SECTION_NAME + "]"
                          + " (using default value: " + defaultValue + ")");
            value = defaultValue;
        }
        return value;
    }

    /**
     * Reads the String value of an RPE Control File section/key combination.  If the
     * returned string is blank, the specified default value is returned.
     * @param cf the control file being read
     * @param key the key which holds the String value
     * @param defaultValue the default value to return if the value is blank.
     * @return String
     */
    private static String readString(final ControlFile cf, final String key, final String defaultValue) {
        final String value = cf.GetStringValue(SECTION_NAME, key);
        // Whitespace-only values count as blank and get the default, which may itself be null.
        return (StringCheck.isStringBlank(value) ? defaultValue : value);
    }

}
