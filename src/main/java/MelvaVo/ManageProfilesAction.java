/*
 * A dialog action for profile management: isSameDialog checks whether the settings dialog is
 * already showing, openDialog shows it, and getDialogTitle gives the already-open message.
 */
package MelvaVo;

public final class ManageProfilesAction extends SingleInstanceDialogAction
{
    public ManageProfilesAction(BaseViewerFrame parent)
    {
        super(parent, "MANAGE-PROFILES");
    }

    public boolean isSameDialog(ViewerSession context)
    {
        return context.isSettingsDialogShowing();
    }

    public String getDialogTitle()
    {
        return "Profile Management dialog is already opened.";
    }

    public void openDialog(ViewerSession context)
    {
        context.showSettingsDialog();
    }
}
