package MelvaVo;

/**
 * Deletes series found by a search of a session; it knows the session the series belong to.
 */
public abstract class SeriesDeleteCallback
{
    private final ViewerSession session;

    public SeriesDeleteCallback(ViewerSession session)
    {
        this.session = session;
    }

    /**
     * Static accessor; the session field stays private, with no instance getter.
     */
    public static ViewerSession getSession(SeriesDeleteCallback callback)
    {
        return callback.session;
    }
}
