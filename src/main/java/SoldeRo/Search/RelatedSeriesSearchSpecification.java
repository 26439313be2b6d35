package SoldeRo.Search;

import StringUtilities.StringJoin;

import java.util.List;

/**
 * Represents a search for series related to specified series.
 */
public class RelatedSeriesSearchSpecification implements BaseSearchSpecification {

    String mSeriesUids;
    boolean mIncludeTeachingCasePr;

    /**
     *
     * @param uids list of the SeriesUIDs.
     * @param includeTeachingCasePr if true, load 'non-primary' teaching file presentation states, if any.
     */
    public RelatedSeriesSearchSpecification(List uids, boolean includeTeachingCasePr) {
        // The UIDs travel as one "|"-separated value, e.g. ["1.2", "3.4"] becomes "1.2|3.4".
        mSeriesUids = StringJoin.listJoin(uids, "|");
        mIncludeTeachingCasePr = includeTeachingCasePr;
    }

    public String getSearchParametersString() {
        // Unlike SearchSpecification, this string is not URL encoded, and the teaching-case flag
        // is sent only when true.
        return "&seriesUids=" + mSeriesUids
            + (mIncludeTeachingCasePr ? "&includeTeachingCasePr=1" : "");
    }

    public String getSearchAction() { return "relatedSeriesSearch"; }
}
