/*
 * Single-instance dialog action that passes USER-PREFERENCES to its superclass. It opens the
 * session's report dialog, treats a showing report dialog as already open, and returns the text
 * shown in that case.
 */
package MelvaVo;

public final class UserPreferenceDialog
    extends SingleInstanceDialogAction
{

    public UserPreferenceDialog(BaseViewerFrame view)
    {
        super(view, "USER-PREFERENCES");
    }

    public final void openDialog(ViewerSession presentation)
    {
        presentation.showReportDialog();
    }

    public final boolean isSameDialog(ViewerSession presentation)
    {
        return presentation.isReportDialogShowing();
    }

    public final String getDialogTitle()
    {
        return "User Preference dialog is already opened.";
    }
}
