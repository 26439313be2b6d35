package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

/**
 * Told when a series requested for loading has all its images (onResult) or could not be loaded
 * from its location (onError).
 */
public interface SeriesLoadListener
{
    public void onResult(DicomSeries series);

    /**
     * SeriesLoadCollector allows a null location here.
     */
    public void onError(SeriesLocation location, Throwable throwable);
}
