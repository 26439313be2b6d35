package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

/**
 * Told of each series a load of a session delivers, or of the error that stopped it.
 */
public interface LoadCallback
{
    void onResult(DicomSeries series);

    void onError(SeriesLocation location, Throwable throwable);

    ViewerSession getSession();
}
