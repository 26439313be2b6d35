package MelvaVo;

/**
 * The report (RIS) part of a logged-in session: started once the user is loaded and closed with
 * the session. Report windows look it up to know whether reports may still be fetched.
 */
public final class ReportSession
{
    private final ViewerSession session;
    /**
     * Volatile, so report windows on other threads see a close at once.
     */
    private volatile boolean open;

    public ReportSession(ViewerSession session)
    {
        this.session = session;
    }

    public final void start()
    {
        open = true;
        DebugLog.trace("Report session started for " + session.username + " on " + session.serverUrl);
    }

    public final void close()
    {
        // A second close, or a close before start, does nothing and logs nothing.
        if (open)
        {
            open = false;
            DebugLog.trace("Report session closed for " + session.username);
        }
    }
}
