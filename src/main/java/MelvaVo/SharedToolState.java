package MelvaVo;

/**
 * The state that the tools of one viewer share: whether the 3-D cursor and the reference lines
 * are shown. reset() turns both off.
 */
public final class SharedToolState
{
    /**
     * Both start off, the same state that reset() leaves.
     */
    private boolean show3DCursorEnabled = false;
    private boolean referenceLinesEnabled = false;

    public void setShow3DCursorEnabled(boolean enabled)
    {
        this.show3DCursorEnabled = enabled;
    }

    public void setReferenceLinesEnabled(boolean enabled)
    {
        this.referenceLinesEnabled = enabled;
    }

    public void reset()
    {
        show3DCursorEnabled = false;
        referenceLinesEnabled = false;
    }
}
