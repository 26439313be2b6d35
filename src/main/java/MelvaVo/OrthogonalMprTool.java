package MelvaVo;

import java.util.Iterator;

import javax.swing.JButton;

/**
 * The orthogonal MPR controls of a viewer window: the toolbar button and the menu items that show
 * the selected series reformatted into axial, sagittal, coronal and oblique planes. They are the
 * controls of the session's 3-D view (its reconstruction window).
 */
public final class OrthogonalMprTool
{
    public final JButton orthoButton;
    public final ToolMenuItem orthoMenuItem;
    public final ToolMenuItem orthoToolbarItem;

    public OrthogonalMprTool(ViewerWindow window)
    {
        // All three controls come from the one action.
        MprPerspectiveAction action = new MprPerspectiveAction(window, findViewType(window.session));
        this.orthoButton = action.getButton();
        this.orthoMenuItem = action.getMenuItem();
        this.orthoToolbarItem = action.getPopupMenuItem();
    }

    /** The session's 3-D view feature, whose controller holds the reconstruction window. */
    private static ThreeDViewType findViewType(ViewerSession session)
    {
        // The first ThreeDViewType among the site's features wins. If there is none, null is
        // passed to the action.
        for (Iterator i = session.siteConfiguration.features.iterator(); i.hasNext(); ) {
            Object feature = i.next();
            if (feature instanceof ThreeDViewType) {
                return (ThreeDViewType) feature;
            }
        }
        return null;
    }
}
