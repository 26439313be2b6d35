package MelvaVo;

/**
 * The display shutter tool of one viewer frame: made with the frame's controller and released
 * when the controller is disposed.
 */
public final class ShutterTool
{
    /**
     * Not final so that release can clear it; after release the field is null.
     */
    private BaseViewerFrame viewer;

    public ShutterTool(BaseViewerFrame viewer)
    {
        this.viewer = viewer;
    }

    /** Drops the frame, so a disposed frame is not kept alive by its tool. */
    public final void release()
    {
        this.viewer = null;
    }
}
