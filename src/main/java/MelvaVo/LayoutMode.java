package MelvaVo;

/**
 * The three layout modes a view layout can be put in.
 */
public final class LayoutMode {
    public static final LayoutMode FIRST = new LayoutMode("First");
    public static final LayoutMode SECOND = new LayoutMode("Second");
    public static final LayoutMode THIRD = new LayoutMode("Third");

    private final String name;

    /**
     * The constructor is private, so the three constants are the only instances and can be
     * compared by identity.
     */
    private LayoutMode(final String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
