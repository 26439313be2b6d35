package MelvaVo;

/**
 * A kind of view layout, made for one layout mode.
 */
public abstract class ViewLayoutKindBase {
    protected final LayoutMode mode;
    protected final Object source;

    /**
     * Mode and source are fixed for the object's lifetime.
     */
    protected ViewLayoutKindBase(final LayoutMode mode, final Object source) {
        this.mode = mode;
        this.source = source;
    }
}
