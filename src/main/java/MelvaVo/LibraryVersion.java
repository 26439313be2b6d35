package MelvaVo;

/**
 * The version of the viewer's libraries, which ship with the viewer and carry its version (major-minor-revision, as in 3-4-1-P107).
 */
public final class LibraryVersion extends Version
{
    /**
     * Three dash-separated numbers, as 3, 4 and 1 in 3-4-1-P107.
     */
    private static final String VERSION_PATTERN = "(\\d+)-(\\d+)-(\\d+)";

    public LibraryVersion() throws VersionException
    {
        super(ProductInfo.getVersion(), VERSION_PATTERN, false);
    }
}
