package MelvaVo;

/**
 * The interaction state of a 3-D viewer window: the orientation of its oblique view, its scale
 * (never below the minimum that fits the volume) and whether it shows three views plus one.
 */
public final class ViewerInteractorHolder
{
    public final ViewerWindow viewer;
    public final ReconstructionController controller;
    /** Whether the window shows the three planes beside one large oblique view. */
    public boolean threePlusOne = true;

    private ViewOrientation orientation = ViewOrientation.AXIAL;
    private double minimumScale = 0.0;
    private double scale = 1.0;

    public ViewerInteractorHolder(ViewerWindow viewer, ReconstructionController controller, Object stateHolder,
                                  Object seriesSource)
    {
        this.viewer = viewer;
        this.controller = controller;
    }

    public ViewOrientation getOrientation()
    {
        return orientation;
    }

    public void setMinimumScale(double minimumScale)
    {
        // Raising the minimum pulls the scale up to it. Lowering the minimum leaves the scale
        // where it is.
        this.minimumScale = minimumScale;
        if (scale < minimumScale) {
            scale = minimumScale;
        }
    }

    /** The scale the oblique view starts at. */
    public void initScale(double scale)
    {
        setScale(scale);
    }

    public void setScale(double scale)
    {
        // Example: with a minimum of 0.5, setScale(0.2) stores 0.5. Until a minimum is set, it is
        // 0.0.
        this.scale = Math.max(scale, minimumScale);
    }

    /** Drops the window's reconstruction when the window is put away; showing a dataset makes it again. */
    public void release()
    {
        // This requires a controller, because the field is used without a null check.
        controller.clearReconstruction();
    }
}
