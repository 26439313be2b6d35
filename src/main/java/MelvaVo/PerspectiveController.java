package MelvaVo;

/**
 * The session's part of the 3D view: the 3D viewer window, made when it is first asked for, and
 * the layout and orientation its reconstruction was last shown with.
 */
public final class PerspectiveController extends BasePreference
{
    private View3DTool tool = null;
    /**
     * A new session starts with the 3+1 layout on and no orientation set.
     */
    public boolean threePlusOne = true;
    public ViewOrientation orientation = null;
    /** What keeps the 3D state (layout and orientation) between reconstructions: this object. */
    public final Object stateHolder = this;

    public PerspectiveController(ViewerSession session)
    {
        super(session);
    }

    private View3DTool getTool()
    {
        // The 3D tool is made on first use by getWindow or getPresentationHandler. This check is
        // not synchronized.
        if (tool == null) {
            tool = View3DTool.create(this);
        }
        return tool;
    }

    /** The series the reconstructions are made from: the session's series. */
    public SeriesSet getSeriesSource()
    {
        return session.stateTracker;
    }

    public ViewerWindow getWindow()
    {
        // Asking for the window creates the 3D tool if it does not exist yet.
        return ReconstructionController.getView(getTool().view3D);
    }

    /** The reconstruction shown in the 3D window. */
    public ReconstructionController getPresentationHandler()
    {
        return getTool().view3D;
    }

    public void setThreePlusOne(boolean threePlusOne)
    {
        this.threePlusOne = threePlusOne;
    }

    public void setOrientation(ViewOrientation orientation)
    {
        this.orientation = orientation;
    }
}
