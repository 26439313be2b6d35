package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

/**
 * Told of each series a load of a session delivers, or of the error that stopped it. Loads of
 * whole series report the DicomSeries; a series task reports the processor it read.
 */
public interface LoadCallback
{
    void onResult(DicomSeries series);

    void onError(SeriesLocation location, Throwable throwable);

    /**
     * A series task reports here with the processor it read, instead of calling
     * onResult(DicomSeries).
     */
    void onResult(SeriesProcessor processor, SeriesLocation location);

    void onError(String message, SeriesLocation location);

    ViewerSession getSession();
}
