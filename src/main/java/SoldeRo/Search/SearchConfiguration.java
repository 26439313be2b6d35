/*
 * Builds the search configuration for one language from a flat key/value map. The constructor runs
 * three steps: up to seven search fields from the keys SearchField1 to SearchField7, study and
 * series display columns from prefixed keys, and date filters from DateDisplayField keys. Keys
 * that share a prefix are sorted as strings before their values are parsed, and entries with empty
 * values are skipped. When a search field or a whole column set is missing, a protected hook is
 * called. Each hook throws ControlFileException unless a subclass overrides it to return a
 * substitute. The getters then expose fields by index or key, and columns and filters by index.
 */
package SoldeRo.Search;

import LandeNor.ControlFileException;

import StringUtilities.StringCheck;

import com.syrobex.table.lib.TableColumnProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Configuration of search fields, column headers, and date filters from externalized strings.
 */
public class SearchConfiguration {

    /**
     * SearchField.getKey(i) indexes a fixed list of seven keys, so a value above seven would make
     * the loop throw IndexOutOfBoundsException.
     */
    public static final int MAX_SEARCH_FIELDS = 7;

    private String mLanguage;
    /**
     * A LinkedHashMap keeps fields in field-number order, which is the order mSearchFieldList
     * copies for index lookups.
     */
    private Map /* String -> SearchField */ mSearchFields;
    private List mSearchFieldList;
    private List /* TableColumnProperties */ mStudyColumns;
    private List /* TableColumnProperties */ mSeriesColumns;
    private ArrayList /* DateFilter */ mDateFilters;

    public SearchConfiguration(String language, Map keyValueMap)
        throws ControlFileException {

        // Set before the init steps because handleSearchFieldNotFound puts the language into its
        // error message.
        mLanguage = language;
        initSearchFields(keyValueMap);
        initDisplayFields(keyValueMap);
        initDateFilters(keyValueMap);
    }

    private void initSearchFields(Map keyValueMap) throws ControlFileException {

        mSearchFields =  new LinkedHashMap();

        for (int i = 0; i < MAX_SEARCH_FIELDS; ++i) {

            // Config keys are 1-based while field keys are 0-based: for i = 0 this reads
            // "SearchField1" and pairs it with the patientId key.
            String fieldValue = (String) keyValueMap.get(SearchField.getConfigKey(i));

            SearchField searchField;

            if (!StringCheck.isStringEmpty(fieldValue)) {
                searchField = new SearchField(SearchField.getKey(i), fieldValue);
            } else {
                // An override may return null to drop the field. Later indices then shift: if
                // field 2 is dropped, getSearchField(1) returns the accessionNumber field.
                searchField = handleSearchFieldNotFound(i);
            }

            if (searchField != null) {
                mSearchFields.put(searchField.getKey(), searchField);
            }
        }

        // Built once from the map values so that getSearchField(int) can answer by position.
        mSearchFieldList = new ArrayList(mSearchFields.values());
    }

    private void initDisplayFields(Map keyValueMap) throws ControlFileException {

        mStudyColumns = getDisplayColumns(true, keyValueMap);
        mSeriesColumns = getDisplayColumns(false, keyValueMap);
    }

    private void initDateFilters(Map keyValueMap) {

        mDateFilters = new ArrayList();

        // Sorting is by string, so "DateDisplayField10" comes before "DateDisplayField2" and the
        // filters are added in that order.
        for (Iterator i = getKeysStartingWith(keyValueMap, "DateDisplayField").iterator(); i.hasNext();) {

            String datePattern = (String) keyValueMap.get((String) i.next());

            // An empty pattern is silently skipped here, whereas an empty search field value goes
            // to the not-found hook.
            if (!StringCheck.isStringEmpty(datePattern)) {
                mDateFilters.add(new DateFilter(datePattern));
            }
        }
    }

    private List getDisplayColumns(boolean studyColumns, Map keyValueMap) throws ControlFileException {

        String configKeyPrefix = DisplayFieldParameters.getConfigKeyPrefix(studyColumns);

        List columns = parseDisplayFieldParameters(configKeyPrefix, keyValueMap);

        // The fallback runs only when no non-empty entry parsed, so a single configured column
        // suppresses it.
        if (columns.isEmpty()) {
            columns = handleDisplayFieldsNotFound(studyColumns);
        }

        return columns;
    }

    private List parseDisplayFieldParameters(String prefix, Map keyValueMap) {

        List columns = new ArrayList();

        for (Iterator i = getKeysStartingWith(keyValueMap, prefix).iterator(); i.hasNext();) {

            String columnConfig = (String) keyValueMap.get((String) i.next());

            if (!StringCheck.isStringEmpty(columnConfig)) {
                TableColumnProperties column = new DisplayFieldParameters(columnConfig);
                // The customize hook is applied to every parsed column but not to columns returned
                // by handleDisplayFieldsNotFound.
                columns.add(customizeColumn(column));
            }
        }

        return columns;
    }

    private List getKeysStartingWith(Map keyValueMap, String prefix) {

        List keys = new ArrayList();

        for (Iterator i = keyValueMap.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }

        if (keys == null) {
            keys =  Collections.EMPTY_LIST;
        }

        // Sorting makes column order independent of the map's iteration order; it is plain string
        // order, not numeric.
        Collections.sort(keys);

        return keys;
    }

    private HashMap getColumnMap(List columnPropertiesList) {

        // A new LinkedHashMap on each call keeps column order, and changes callers make to it do
        // not reach the configuration.
        HashMap columnsByKey = new LinkedHashMap();

        for (Iterator i = columnPropertiesList.iterator(); i.hasNext();) {
            TableColumnProperties column = (TableColumnProperties) i.next();
            // If two columns share a key, the later one replaces the earlier but keeps the earlier
            // one's position.
            columnsByKey.put(column.getKey(), column);
        }

        return columnsByKey;
    }

    /**
     * Called when a search field key is missing from the configuration.
     * Throws unless a subclass overrides it.
     */
    protected SearchField handleSearchFieldNotFound(int searchFieldNumber)
        throws ControlFileException {

        throw new ControlFileException("Did not find configuration key '"
            + SearchField.getConfigKey(searchFieldNumber)
            + "' for language "
            + mLanguage);
    }

    /**
     * Called when no display field keys are found in the configuration.
     * Throws unless a subclass overrides it.
     */
    protected List handleDisplayFieldsNotFound(boolean isStudyColumns) throws ControlFileException {
        throw new ControlFileException("Did not find any display field keys (starting with "
            + DisplayFieldParameters.getConfigKeyPrefix(isStudyColumns)
            + ")");
    }

    /**
     * Hook for subclasses to modify a parsed column; returns the column unchanged by default.
     */
    protected TableColumnProperties customizeColumn(TableColumnProperties column) {
        return column;
    }

    public int getConfiguredFieldsCount() {
        return mSearchFields.size();
    }

    public SearchField getSearchField(int index) {
        // The index is a position among the configured fields, which equals the field number minus
        // one only when none were dropped.
        return (SearchField) mSearchFieldList.get(index);
    }

    public SearchField getSearchField(String key) {
        return (SearchField) mSearchFields.get(key);
    }

    public int getStudyColumnCount() {
        return mStudyColumns.size();
    }

    public TableColumnProperties getStudyColumn(int index) {
        return (TableColumnProperties) mStudyColumns.get(index);
    }

    public int getSeriesColumnCount() {
        return mSeriesColumns.size();
    }

    public TableColumnProperties getSeriesColumn(int index) {
        return (TableColumnProperties) mSeriesColumns.get(index);
    }

    public int getDateFilterCount() {
        return mDateFilters.size();
    }

    public DateFilter getDateFilter(int index) {
        return (DateFilter) mDateFilters.get(index);
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getPatientIdLabel() {
        // If no patientId field was configured, getSearchField returns null and this throws
        // NullPointerException.
        return getSearchField(SearchField.Key.PATIENT_ID).getLabel();
    }

    public String getAccessionNumberLabel() {
        return getSearchField(SearchField.Key.ACCESSION_NUMBER).getLabel();
    }

    public String getRequestedProcedureIdLabel() {
        return getSearchField(SearchField.Key.REQUESTED_PROCEDURE_ID).getLabel();
    }

    public Map getStudyDisplayFieldMap() {
        return getColumnMap(mStudyColumns);
    }

    public Map getSeriesDisplayFieldMap() {
        return getColumnMap(mSeriesColumns);
    }

    /**
     * Get the patient ID delimiter.
     *
     * @param useBackslash true to use a backslash, false to use a slash.
     *
     * @return the delimiter.
     */
    public static String getPatientIdDelimiter(boolean useBackslash) {
        // The Java literal "\\" is a single backslash character.
        return useBackslash ? "\\" : "/";
    }
}
