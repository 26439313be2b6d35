package MelvaVo;

import java.awt.Rectangle;

/**
 * The per-session part of a feature that has a frame of its own: the settings node where the
 * frame's bounds are kept.
 */
public abstract class WindowFramePreferences extends BasePreference
{
    /**
     * These names are the stored keys; renaming one loses the bounds already saved.
     */
    private static final String X_KEY = "Frame X";
    private static final String Y_KEY = "Frame Y";
    private static final String WIDTH_KEY = "Frame Width";
    private static final String HEIGHT_KEY = "Frame Height";

    public final PreferenceNode2 settings;

    public WindowFramePreferences(ViewerSession session, PreferenceNode2 settings)
    {
        super(session);
        this.settings = settings;
    }

    /**
     * The stored bounds; 800 x 600 at 50,50 when none are stored.
     */
    public final Rectangle getFrameSize()
    {
        return new Rectangle(settings.getInt(X_KEY, 50), settings.getInt(Y_KEY, 50),
            settings.getInt(WIDTH_KEY, 800), settings.getInt(HEIGHT_KEY, 600));
    }

    public final void saveFrameSize(Rectangle bounds)
    {
        // The stored bounds are read first so that each put can compare against the stored value.
        // A missing key compares against its default.
        Rectangle old = getFrameSize();
        settings.putIntIfChanged(X_KEY, bounds.x, old.x);
        settings.putIntIfChanged(Y_KEY, bounds.y, old.y);
        settings.putIntIfChanged(WIDTH_KEY, bounds.width, old.width);
        settings.putIntIfChanged(HEIGHT_KEY, bounds.height, old.height);
    }
}
