package MelvaVo;

/**
 * What a series load job reports to: the series set the series is added to, the session that
 * gets messages about incomplete series, and the outcome of the load.
 */
public interface SeriesLoadHost
{
    /**
     * The series set that loaded series are added to.
     */
    public SeriesSet getSeriesStore();

    public ViewerSession getMessageTarget();

    /** The series was read; count is the number of series loaded by this job. */
    public void onSeriesLoaded(int count, SeriesProcessor series, DataModelSeriesLocation location);

    /**
     * Reported with a message when the series at the location could not be loaded.
     */
    public void onSeriesFailed(String message, DataModelSeriesLocation location);
}
