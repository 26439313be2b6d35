/*
 * Action factory named "MedView" whose commands are MedViewLauncher instances built from the given
 * application path preference and viewer window.
 */
package MelvaVo;

public final class MedViewFactory extends ActionFactory
{
    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final String LAUNCH_VIEWER_NAME = "MedView";

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public MedViewFactory()
    {
        super(LAUNCH_VIEWER_NAME);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public ExternalViewerLauncher createCommand(final ApplicationPathPreference viewerSelector, final ViewerWindow viewer)
    {
        return new MedViewLauncher(viewerSelector, viewer);
    }

    public String getName()
    {
        // Same constant as the one passed to the superclass constructor, so both report one name.
        return LAUNCH_VIEWER_NAME;
    }
}
