/*
 * Success handler for a batch of series loads. It reports the failed calls to the session, pulls
 * the successful results out of the result map, groups related models with the delete menu's
 * transformer, and passes the groups to the checked series delete for the search pane.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GroupedResultsCallback extends CallAdapter {

    private final DicomSearchPane studyCallback;
    private final SeriesDeleteCallback seriesCallback;

    public GroupedResultsCallback(
        final SeriesDeleteCallback seriesCallback,
        final DicomSearchPane studyCallback) {
        this.seriesCallback = seriesCallback;
        this.studyCallback = studyCallback;
    }


    public final void handleSuccess(final Object result) {
        SeriesLoadUtilities.reportFailures(
            SeriesDeleteCallback.getSession(seriesCallback),
            (Map) result);

        List models = AccumulatingCallListener.extractResults((Map) result);

        Map grouped = CollectionUtilities.groupRelated(models, CachedSeriesDeleteMenu.getTransformer(),
            CollectionUtilities.NULL_TRANSFORMER);

        // Only the groups are used from here on, so the grouping keys are dropped.
        ArrayList groupedSeries = new ArrayList(grouped.values());

        CachedSeriesDeleteMenu.deleteSeriesChecked(studyCallback, groupedSeries,
            SeriesDeleteCallback.getSession(seriesCallback));
    }
}
