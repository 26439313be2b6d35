package MelvaVo;

import GuiUtilities.Event.EventDispatcher;

/**
 * The application-wide event dispatcher, for events that are not tied to one window (such as the
 * bookmark chosen in the bookmark list).
 */
public final class GlobalEvents extends EventDispatcher {

    /**
     * Created eagerly when the class loads, so every caller shares this one dispatcher.
     */
    private static final GlobalEvents INSTANCE = new GlobalEvents();

    private GlobalEvents() {
    }

    public static GlobalEvents getInstance() {
        return INSTANCE;
    }
}
