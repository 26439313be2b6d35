package MelvaVo;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.SeriesLocation;

import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Prefetches an order (-prefetchOrder): finds the series of the patient's study with the given
 * accession number at the data source and loads them, so they are in the local cache before
 * the order is opened. Nothing is shown.
 */
public final class Prefetcher
{
    /**
     * Static methods only.
     */
    private Prefetcher()
    {
    }

    public static void prefetch(DataSource dataSource, final ViewerSession session, final String patientId, final String accessionNumber)
    {
        // The search is limited to this one data source.
        Match match = SeriesGrouping.matchPatientAccession(accessionNumber, patientId);
        // Results arrive through this listener. prefetch itself starts nothing else, so it may
        // return before the series are loaded.
        SeriesGrouping.startSeriesSearch(match, Collections.singletonList(dataSource), new CallAdapter() {
            public void handleSuccess(Object result) {
                List series = (List) result;
                DebugLog.trace("Prefetching " + series.size() + " series of accession number " + accessionNumber);
                // Loaded series are only logged, and a series that fails is logged and skipped;
                // the user is never told.
                new ProcessingSeriesLoader(session.searchSession, session, new SeriesLoadListener() {
                    public void onResult(DicomSeries loaded) {
                        DebugLog.trace("Prefetched series " + loaded.seriesInstanceUid);
                    }

                    public void onError(SeriesLocation location, Throwable throwable) {
                        DebugLog.exception("Could not prefetch series " + location.getSeriesUid(), throwable);
                    }
                }).load(series);
            }

            public void handleException(Exception e) {
                DebugLog.exception("Prefetch search failed for patient " + patientId + ", accession number " + accessionNumber, e);
            }
        });
    }
}
