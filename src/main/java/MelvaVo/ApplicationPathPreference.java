package MelvaVo;

import java.io.File;

/**
 * The path of a third-party application, kept in the session's preferences under the
 * application's launch node.
 */
public final class ApplicationPathPreference extends BasePreference
{
    private static final String PATH_KEY = "ApplicationPath";

    private final String launchPath;

    public ApplicationPathPreference(String launchPath, ViewerSession session)
    {
        super(session);
        this.launchPath = launchPath;
    }

    private PreferenceNode2 getSettings()
    {
        return session.preferenceStore.getNode(launchPath);
    }

    public final String getPath()
    {
        return getSettings().getString(PATH_KEY, "");
    }

    public final void setPath(String path)
    {
        // The path is trimmed and written only when it differs from the stored value; a null path
        // throws NullPointerException.
        getSettings().putStringIfChanged(PATH_KEY, path.trim(), getPath());
    }

    /**
     * True when a path is set and names an existing file.
     */
    public final boolean isPathValid()
    {
        String path = getPath();
        // The empty path is tested first, so no File is made for it.
        return path.length() > 0 && new File(path).isFile();
    }
}
