package MelvaVo;

import javax.swing.JCheckBox;

/**
 * Preference page for the behaviour of a session's viewer windows: tooltips. On cleanup the value
 * is committed and the session's current window takes it up.
 */
public final class ViewerSettingsPanel extends FormPanel
{
    private final ViewerSession session;
    private JCheckBox tooltipBox;

    public ViewerSettingsPanel(final ModalityToolConfig page, final ViewerSession session)
    {
        super("Viewer", page);
        this.session = session;
    }

    public void onInitialize()
    {
        tooltipBox = new JCheckBox("", page.isTooltipEnabled());
        addLabeled("Show tooltips", tooltipBox);
    }

    public void onCleanup()
    {
        // The page takes the new value first, so the window reconfigured below sees it.
        page.setTooltipEnabled(tooltipBox.isSelected());
        final ViewerWindow window = session.getWindowAccess().getCurrent();
        // With no current window only the stored value changes; other open windows are not touched
        // here.
        if (window != null) {
            window.configureTooltips();
        }
    }
}
