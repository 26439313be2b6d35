package MelvaVo;

import java.util.prefs.Preferences;

/**
 * State of the viewer application kept per user of this machine, beside the viewer's system
 * settings: the list of the sessions open.
 */
public final class ApplicationState
{
    private static final String STATE_PATH = "Syrobex Medical Systems/Clinical Viewer/System/State";

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final ApplicationState instance = new ApplicationState();

    private final SessionStore sessionStore;

    private ApplicationState()
    {
        // The store lives in the current user's preferences tree under STATE_PATH.
        sessionStore = new SessionStore(Preferences.userRoot().node(STATE_PATH));
    }

    public static ApplicationState getInstance()
    {
        return instance;
    }

    public final SessionStore getSessionStore()
    {
        return sessionStore;
    }
}
