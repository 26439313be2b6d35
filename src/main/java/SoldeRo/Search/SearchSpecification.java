/*
 * Holds a mutable study search made of terms, modalities, a date selection with an optional range,
 * a site code and two flags. getSearchParametersString serializes it as "&name=value" pairs with
 * URL-encoded values, to be sent under the action "appletsearch". Terms and modalities keep the
 * order in which they were added. The copy constructor copies the lists and dates, so an edited
 * copy leaves the source unchanged.
 */
package SoldeRo.Search;

import SoldeRo.Gui.GlobalState;

import StringUtilities.StringEncoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SearchSpecification implements BaseSearchSpecification {

    public static class ServletSearchFields {

        public static final String DATE_SELECTION = "DateSelect";
        public static final String FROM_DATE = "FromStr";
        public static final String TO_DATE = "ToStr";
        public static final String MODALITY = "Modality";
        public static final String SITE_FILTER = "SiteFilter";
        public static final String SEARCH_DICOM_SOURCE = "searchDicomSource";
        public static final String NO_EXTEND_SESSION = "noExtendSession";
    }

    /**
     * Sent as the DateSelect number; only CUSTOM makes the from and to dates part of the
     * parameters.
     */
    public static class DateFilterValues {
        public static final int CUSTOM = -2;
        public static final int ALL_DATES = -1;
        public static final int TODAY = 0;
        public static final int YESTERDAY = 1;
        public static final int LAST_2_DAYS = 2;
        public static final int LAST_7_DAYS = 7;
        public static final int LAST_31_DAYS = 31;
    }

    /**
     * Writes a four-digit year, two-digit month and two-digit day with no separators.
     */
    public static SimpleDateFormat mDateFilterFormat =
            new SimpleDateFormat("yyyyMMdd");

    private List mSearchTermList = new ArrayList();
    private List mModalityList = new ArrayList();
    /**
     * Starts at 0, which equals DateFilterValues.TODAY.
     */
    private int mDateSelection = 0;
    /**
     * Both dates default to the moment the specification is created.
     */
    private Date mFromDate = new Date();
    private Date mToDate = new Date();
    private String mSiteCode = "";

    private boolean mSearchDicomSource = false;

    /**
     *  If true, do not extend the session when processing the search request on the server.
     *  The default is  false, i.e. to extend the session.
     */
    private boolean mNoExtendSession;

    public SearchSpecification(SearchSpecification spec) {
        // The lists are new, but the SearchTerm elements are shared; SearchTerm has no setters.
        mSearchTermList = new ArrayList(spec.mSearchTermList);
        mModalityList = new ArrayList(spec.mModalityList);
        mDateSelection = spec.mDateSelection;
        // Cloned so that changing a Date obtained through getFromDate or getToDate on one
        // specification does not change the other.
        mFromDate = (Date) spec.mFromDate.clone();
        mToDate = (Date) spec.mToDate.clone();
        mSiteCode = spec.mSiteCode;
        mSearchDicomSource = spec.mSearchDicomSource;
        mNoExtendSession = spec.mNoExtendSession;
    }

    public SearchSpecification() {
    }

    public void addSearchTerm(SearchTerm searchTerm) {
        mSearchTermList.add(searchTerm);
    }

    public List getModalityList() {
        // Returns the live list, so callers can change the modalities without calling addModality.
        return mModalityList;
    }

    public void addModality(String modality) {
        mModalityList.add(modality);
    }

    public int getDateSelection() {
        return mDateSelection;
    }

    public void setDateSelection(int dateSelection) {
        mDateSelection = dateSelection;
    }

    public Date getFromDate() {
        return mFromDate;
    }

    public void setFromDate(Date fromDate) {
        mFromDate = fromDate;
    }

    public Date getToDate() {
        return mToDate;
    }

    public void setToDate(Date toDate) {
        mToDate = toDate;
    }

    public String getSiteCode() {
        return mSiteCode;
    }

    public void setSiteCode(String siteCode) {
        mSiteCode = siteCode;
    }

    public boolean isSearchDicomSource() {
        return mSearchDicomSource;
    }

    public void setSearchDicomSource(boolean searchDicomSource) {
        mSearchDicomSource = searchDicomSource;
    }

    /**
     * Return a String of form &parm1=value1&parm2=... to be used by the client for HTTP GET.
     * The parameter values are URL encoded.
     */
    public String getSearchParametersString() {

        StringBuffer builder = new StringBuffer();

        // Each term produces two parameters, its value under the field name and its operator under
        // the comparator name.
        for (Iterator i = mSearchTermList.iterator(); i.hasNext();) {

            SearchTerm term = (SearchTerm) i.next();

            String fieldParameter = term.getServletFieldParameterName();
            String comparatorParameter = term.getServletComparatorParameterName();

            String fieldValue = term.getValue();
            String operator = term.getOperator();

            appendParameter(builder, fieldParameter, fieldValue);

            appendParameter(builder, comparatorParameter, operator);
        }

        for (Iterator i = mModalityList.iterator(); i.hasNext();) {
            // The modality is part of the parameter name: "CT" yields "&ModalityCT=1".
            appendParameter(builder, ServletSearchFields.MODALITY + ((String) i.next()), "1");
        }

        // DateSelect is always sent, even at its default.
        appendParameter(builder, ServletSearchFields.DATE_SELECTION, mDateSelection + "");

        // from and to dates only needed for custom

        if (mDateSelection == DateFilterValues.CUSTOM) {

            appendParameter(builder, ServletSearchFields.FROM_DATE, mDateFilterFormat.format(mFromDate));
            appendParameter(builder, ServletSearchFields.TO_DATE, mDateFilterFormat.format(mToDate));
        }

        // SiteFilter is always sent, so an empty site code yields "&SiteFilter=".
        appendParameter(builder, ServletSearchFields.SITE_FILTER, mSiteCode);

        // Both flags are added only when true; a false flag leaves no parameter.
        if (mSearchDicomSource) {
            appendParameter(builder, ServletSearchFields.SEARCH_DICOM_SOURCE, "1");
        }

        if (mNoExtendSession) {
            appendParameter(builder, ServletSearchFields.NO_EXTEND_SESSION, "1");
        }

        return builder.toString();
    }

    private void appendParameter(StringBuffer builder, String parameterName, String parameterValue) {
        // Only the value is URL-encoded, as ISO-8859-1; the name is appended as given.
        builder.append("&").append(parameterName).append("=").append(
            StringEncoder.urlEncodeISO_8859_1(parameterValue, GlobalState.getDebug()));
    }

    public String getSearchAction() {
        return "appletsearch";
    }

    public void setNoExtendSession(boolean noExtendSession) {
        mNoExtendSession = noExtendSession;
    }

    public boolean isNoExtendSession() {
        return mNoExtendSession;
    }
}
