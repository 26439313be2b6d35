package MelvaVo;

/**
 * Base of the integrations of other applications into the viewer. An integration is a feature:
 * for each session it makes a binding (kept as the session's result for it) and for each frame
 * an extender that shows its actions.
 */
public abstract class ApplicationIntegration extends ViewAction
{
    /** The integration's key; its settings are stored under it. */
    public final String title;

    public ApplicationIntegration(String title)
    {
        this.title = title;
    }

    /**
     * The title doubles as the feature id.
     */
    public String getId()
    {
        return title;
    }

    public abstract BasePreference createBinding(ViewerSession session);

    public abstract ViewerExtension createExtender(SessionFrame frame);

    /**
     * Every integration is active unless a subclass overrides this.
     */
    public boolean isActive()
    {
        return true;
    }

    /**
     * createMenu and createComponent only forward, so a subclass supplies createBinding and
     * createExtender.
     */
    public BasePreference createMenu(ViewerSession session)
    {
        return createBinding(session);
    }

    public ViewerExtension createComponent(SessionFrame frame)
    {
        return createExtender(frame);
    }
}
