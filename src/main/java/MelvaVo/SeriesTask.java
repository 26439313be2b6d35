package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

/**
 * A job that loads one series from its location (a DICOMDIR, local files, a DICOM server); run
 * by a worker thread, it reports to its own callback.
 */
public abstract class SeriesTask implements Runnable
{
    public final SeriesLocation location;

    public SeriesTask(SeriesLocation location)
    {
        this.location = location;
    }

    /** Reads the series; the series processor holds its header and images. */
    public abstract SeriesProcessor load() throws Exception;

    /**
     * Loads the series, and fails with an exception naming the series when the load gives
     * nothing.
     */
    public final SeriesProcessor fetch() throws Exception
    {
        // Exceptions thrown by load pass through unchanged; only a null result is turned into one
        // here.
        SeriesProcessor result = load();
        if (result == null) {
            throw new IllegalStateException("Series " + location.getSeriesUid() + " was not loaded");
        }
        return result;
    }
}
