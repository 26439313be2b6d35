package MelvaVo;

import java.util.List;

/**
 * The per-session part of a viewer feature (what ViewAction.createMenu returns): its settings and
 * its say in loading series. The hooks do nothing unless a feature overrides them.
 */
public abstract class BasePreference
{
    /**
     * The session this feature belongs to, fixed when the feature is created.
     */
    public final ViewerSession session;

    public BasePreference(ViewerSession session)
    {
        this.session = session;
    }

    /**
     * A line describing the feature's pending work, listed when the user is asked to confirm a
     * change of session; null when there is none.
     */
    public String getDescription()
    {
        // Null by default, so a feature with no pending work adds no line to the confirmation.
        return null;
    }

    /**
     * Lets the feature ask its questions before series are loaded into window.
     */
    public QuestionResult handle(ViewerWindow window, List series, String alwaysAsk)
    {
        // By default the feature reports no questions of its own.
        return QuestionResult.NO_QUESTIONS;
    }

    /**
     * Called after the preferences were saved, so the feature can read them again.
     */
    public void refresh()
    {
    }
}
