package MelvaVo;

import java.util.List;

/**
 * Looks up results of a series search in the series cache.  Everything
 * else is implemented in the base class.
 */

public final class SeriesSearch extends PrioritySortedSeries {

    public SeriesSearch(StudyDataManager context, List results) {
        super(context, results);
    }

    /**
     * The cached entries for seriesUid are ordered by data source priority. The "series" label and
     * the UID are passed on to the sort.
     */
    public List lookupList(String seriesUid) {
		List sortedForDs = seriesCache.getSeriesForSeriesUid(seriesUid);
        return sortByPriority(sortedForDs, dataSourcePriority, "series", seriesUid);
    }
}
